/*
 * Checks both accumulation methods against stored reference grids. The multiple-direction test
 * runs createFaccGrid twice over one visiting order: first with a reach map built from several
 * reach outlets, then with one built from the grid outlet alone. Each run is compared cell by cell
 * to its reference array within DBL_DELTA. The single-direction test compares against the
 * accumulation values held by its reference topography, and both helpers turn an exception from
 * their loop into a failed assertion.
 */
package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertThat;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Assert;
import org.junit.Test;

public class FlowAccumulatorEngineTest {
    private static final double DBL_DELTA = 1E-12;

    @Test
    public void testCreateFaccGrid() {
        List<Integer> iOutlets = Reference_MD_RhodeRiver_WS109_map2.initialReachOutlets;
        ITopographicData topo = new Reference_MD_RhodeRiver_WS109_map2_Topo(FlowAccumulatorEngine.FaccMode.VELMA);

        ReachMapEngine.ReachMapResults rmr = ReachMapEngine.doReachMapping(topo, iOutlets);
        List<Integer> sid = DelineatorEngine.createSid(topo, topo.getOutletI());
        // Passing null makes the engine use a source that reports no dependencies.
        double[] actual = FlowAccumulatorEngine.createFaccGrid(topo, sid, rmr.iCellToReachMap, null);
        confirmEqualElements("MULTI_MODE", actual, (i) -> Reference_MD_RhodeRiver_WS109_map2.vfaccMulti[i]);

        // The same sid list is reused, so only the catchment limits differ between the two runs.
        rmr = ReachMapEngine.doReachMapping(topo, Arrays.asList(topo.getOutletI()));
        actual = FlowAccumulatorEngine.createFaccGrid(topo, sid, rmr.iCellToReachMap, null);
        confirmEqualElements("SOLO_MODE", actual, (i) -> Reference_MD_RhodeRiver_WS109_map2.vfaccSolo[i]);
    }

    @Test
    public void testCreatePdemFaccGrid() {
        ITopographicData topo = new Reference_WA_Longfellow_10mTinyFake_Topo(FlowAccumulatorEngine.FaccMode.PDEM);
        int[] actual = FlowAccumulatorEngine.createPdemFaccGrid(topo);
        // Expected values are the grid's stored accumulation, truncated to int.
        confirmEqualElements(actual, (i) -> (int) topo.getFaccAt(i));
    }

    private void confirmEqualElements(String prefix, double[] actual, Function<Integer, Double> expectAccessor) {
        Exception eCaught = null;

        // Assertion failures are Errors, not Exceptions, so they pass straight through the catch
        // and end the test with their own message.
        try {
            for (int i = 0; i < actual.length; i++) {
                double expect = expectAccessor.apply(i);

                String msg = new StringBuilder(prefix).append(" i=").append(i)
                        .append(" expect=").append(expect)
                        .append(" actual=").append(actual[i])
                        .append(" DBL_DELTA=").append(DBL_DELTA)
                        .toString();
                Assert.assertEquals(msg, actual[i], expect, DBL_DELTA);
            }
        }
        catch (Exception e) {
            eCaught = e;
        }

        Assert.assertNull("Should NOT throw exception", eCaught);
    }

    private void confirmEqualElements(int[] actual, Function<Integer, Integer> expectAccessor) {
        Exception eCaught = null;

        try {
            for (int i = 0; i < actual.length; i++) {
                int expect = expectAccessor.apply(i);

                String msg = new StringBuilder("i=").append(i)
                        .append(" expect=").append(expect)
                        .append(" actual=").append(actual[i])
                        .toString();
                assertThat(msg, actual[i], equalTo(expect));
            }
        }
        catch (Exception e) {
            eCaught = e;
        }

        Assert.assertNull("Should NOT throw exception", eCaught);
    }

}
