package gov.zenleza.jpdem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 *  This is an alternate flow accumulation algorithm;
 *  it visits cells in descending elevation order.
 */
public class FlowAccumulatorAlternate {
    public static final String SHORT_DESCRIPTION_TEXT = "Alternate Flow Accumulator";
    public static final String HTML_DESCRIPTION_TEXT =
            "<html>This implements Jordan Lee's flow accumulation algorithm.<br>" +
            "The code's behavior is based on the flow accumulation description in Alex Morgan's paper.<br>" +
            "In tests this code is consistently faster than the standard algorithm<br>" +
            "while consistently matching the standard algorithm's results.</html>";


    /**
     * Alternate, order-based FlowAccumulator implementation.
     * Every cell starts with an accumulation of 1, then the accumulation is computed.
     *
     * @param pds the PdemState holding the DEM, data mask and Flow Direction data;
     *            receives the Flow-Accumulation values
     */
    public static void flowAccumulate(PdemState pds) {
        // Every cell, masked or not, starts at 1 before the ordered pass overwrites it.
        for (int iCell=0; iCell < pds.getCellCount(); iCell++) {
            pds.setFaccAt(iCell, 1);
        }
        doSfaccNew(pds);
    }


    /**
     * Groups cells by DEM value and processes them from highest to lowest,
     * adding the accumulation of every valid neighbour that flows into the cell.
     */
    static public void doSfaccNew(PdemState pds) {
        final int cellCount = pds.getCellCount();
        // Reverse order gives highest elevation first, so upstream cells are final before lower
        // cells read them; equal elevations share a list in ascending index order.
        final Map<Double, List<Integer>> demMap = new TreeMap<Double, List<Integer>>(Collections.reverseOrder());
        for (int i=0; i<cellCount; i++) {
            if (!demMap.containsKey(pds.getDemAt(i))) {
                demMap.put(pds.getDemAt(i), new ArrayList<Integer>());
            }
            demMap.get(pds.getDemAt(i)).add(i);
        }

        for (Map.Entry<Double, List<Integer>> entry : demMap.entrySet()) {
            for (int i=0; i<entry.getValue().size(); i++) {
                // Reset to 1 here, so masked-out cells also end with accumulation 1.
                double facc = 1;
                final int iCell = entry.getValue().get(i);
                if (pds.getDmAt(iCell)==1) {
                    // Now search out all eight directions...
                    for (int k=1; k<=8; k++) {
                        // The neighbour lookup is trusted to return a valid index even at the grid
                        // edge.
                        int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
                        if (pds.getDmAt(iAdjacent)==1) {
                            int dir = pds.getFdirAt(iAdjacent);
                            // the neighbour flows back towards this cell (opposite direction)
                            if ( dir > 0 && (dir == k-4 || dir == k+4) ) {
                                // A neighbour at the same elevation adds its value only if it was
                                // processed earlier in this list.
                                facc += pds.getFaccAt(iAdjacent);
                            }
                        }
                    }
                }
                pds.setFaccAt(iCell, facc);
            }
        }

        // Derived min, max and log statistics become stale unless refreshed after the values
        // change.
        pds.refreshMinMaxLogFacc();
    }

}
