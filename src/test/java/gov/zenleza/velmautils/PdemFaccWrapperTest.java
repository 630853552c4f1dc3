/*
 * Checks, cell by cell, that wrapping VELMA-mode reference topography in PdemFaccWrapper yields
 * the reference jfacc grid.
 */
package gov.zenleza.velmautils;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Test;

/**
 * gov.zenleza.velmautils.PdemFaccWrapperTest
 */
public class PdemFaccWrapperTest {

    public PdemFaccWrapperTest() {
    }

    /**
     * Compares the PdemFaccWrapper facc values of VELMA-mode topographic
     * data against the reference facc grid.
     */
    @Test
    public void testGetFaccAt() {

        ITopographicData vTopo = new Reference_MD_RhodeRiver_WS109_map2_Topo(FlowAccumulatorEngine.FaccMode.VELMA);
        PdemFaccWrapper topoFromGs = new PdemFaccWrapper(vTopo);
        double expect;
        double actual;
        String msg;

        // The loop bound comes from the wrapper, which delegates to vTopo, so jfacc must have at
        // least that many entries.
        for (int iCell = 0; iCell < topoFromGs.getCellCount(); ++iCell) {
            expect = Reference_MD_RhodeRiver_WS109_map2.jfacc[iCell];
            actual = topoFromGs.getFaccAt(iCell);
            msg = String.format("facc value check: iCell=%1$s expect=%2$s actual=%3$s", iCell, expect, actual);
            // equalTo compares the doubles exactly, with no tolerance.
            Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));
        }

    }

}
