package gov.zenleza.velmautils;

import static org.junit.Assert.assertEquals;

import gov.zenleza.jpdem.PdemState;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VelmaFaccWrapperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A chute (column 2) falls north to the outlet (2,1) between walls that drain to the border.
     * Cut into two reaches at (2,3), the outlet still gathers all four chute cells: the upper reach
     * passes its flow on where its outlet drains (D8) into the lower reach, and no wall counts.
     */
    @Test
    public void testReachesPassTheirFlowDownstream() throws Exception {
        File demFile = tmp.newFile("chute.asc");
        Files.write(demFile.toPath(), Arrays.asList("ncols 5", "nrows 7", "xllcorner 0", "yllcorner 0",
                "cellsize 10", "NODATA_value -9999", "9 9 9 9 9", "9 99 10 99 9", "9 99 20 99 9",
                "9 99 30 99 9", "9 99 40 99 9", "9 99 99 99 9", "9 9 9 9 9"));
        PdemState pds = new PdemState();
        pds.load(demFile);
        pds.doSetComputationDomain();
        pds.setOutletX(2);
        pds.setOutletY(1);
        FlowDirectionEngine.setFdirGrid(pds);

        ReachMapEngine.ReachMapResults rmr = ReachMapEngine.doReachMapping(pds, Arrays.asList(7, 17));
        assertEquals(4.0, new VelmaFaccWrapper(pds, rmr.iCellToReachMap, null).getFaccAt(7), 1E-12);
    }
}
