package gov.zenleza.velmautils;

import java.util.stream.IntStream;

/**
 * Flow directions for any ITopographicData, not only a PdemState.
 */
public class FlowDirectionEngine {

    /**
     * Sets the steepest-descent flow direction of every cell, as ProcessDemExperimental
     * .setFlowDirection does for a PdemState. Edge cells (a neighbour off the grid) and no-data
     * cells lie outside the domain and get 0; a cell with no lower neighbour is flat and gets -1.
     */
    public static void setFdirGrid(ITopographicData topo) {
        for (int iCell = 0; iCell < topo.getCellCount(); iCell++) {
            int fdir = 0;

            // Any -1 neighbour means the cell is on the grid edge.
            if (topo.getDemAt(iCell) != topo.getNoDataValue()
                    && IntStream.of(topo.getAdjacentCellIndices(iCell)).noneMatch(i -> i == -1)) {
                // Starting from -MAX_VALUE, the first neighbour always sets the maximum. Ties keep
                // the lower direction k because the comparison is strict.
                double maxSlope = -Double.MAX_VALUE;
                int maxFlowDirection = -1;
                for (int k = 1; k <= 8; k++) {
                    // Drop over distance: with dd(1) = 1 and dd(2) = 1.414, a drop of 2 to the
                    // east (slope 2) beats 2.5 to the SE (1.77).
                    double slope = (topo.getDemAt(iCell) - topo.getDemAt(topo.getAdjacentCellIndex(iCell, k)))
                            / topo.dd(k);
                    if (slope > maxSlope) {
                        maxSlope = slope;
                        maxFlowDirection = k;
                    }
                }
                // A zero slope counts as flat, the same as uphill on all sides.
                fdir = (maxSlope > 0.0) ? maxFlowDirection : -1;
            }
            topo.setFdirAt(iCell, fdir);
        }
    }
}
