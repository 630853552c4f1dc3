/*
 * Computes flow-accumulation values for a topographic grid and stores them on it, either as
 * weighted multiple-direction sums over a delineated set of cells or as single-direction counts
 * driven by stored flow directions. The setFaccGrid overloads chain from the grid's own outlet, to
 * a cell list from DelineatorEngine.createSid, to createFaccGrid, and then write every result back
 * with setFaccAt. createFaccGrid reads neighbours' values from the same array it is filling, so
 * the list order decides which upslope values are final when a cell is visited. createPdemFaccGrid
 * orders the cells itself, by descending elevation.
 */
package gov.zenleza.velmautils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FlowAccumulatorEngine {

    public enum FaccMode {
        PDEM, VELMA;
    }

    public static void setFaccGrid(ITopographicData topo,
            Map<Integer, Integer> iCellToReachMap,
            IDependencyData dependencyDataSource) {
        setFaccGrid(topo, topo.getOutletI(), iCellToReachMap, dependencyDataSource);
    }

    /**
     * The cell list returned by createSid becomes the visiting order for the accumulation.
     */
    public static void setFaccGrid(ITopographicData topo, int iOutlet,
            Map<Integer, Integer> iCellToReachMap,
            IDependencyData dependencyDataSource) {
        List<Integer> sidCells = DelineatorEngine.createSid(topo, iOutlet);
        setFaccGrid(topo, sidCells, iCellToReachMap, dependencyDataSource);
    }

    /**
     * Every cell of topo is written, so cells outside sidCells end up with 1.0.
     */
    public static void setFaccGrid(ITopographicData topo,
            List<Integer> sidCells,
            Map<Integer, Integer> iCellToReachMap,
            IDependencyData dependencyDataSource) {
        double[] facc =
                createFaccGrid(topo, sidCells, iCellToReachMap, dependencyDataSource);
        for (int iCell = 0; iCell < topo.getCellCount(); iCell++) {
            topo.setFaccAt(iCell, facc[iCell]);
        }
    }

    /**
     * Computes VELMA-style multiple-flow-direction accumulation for the cells
     * in sidCells, visited in list order. Each higher neighbour in the same
     * catchment contributes its accumulation weighted by its share of the
     * downslope gradient.
     * 
     * When dependencyDataSource is null, a dependency source that never
     * reports a dependency is used.
     */
    public static double[] createFaccGrid(ITopographicData topo,
            List<Integer> sidCells,
            Map<Integer, Integer> iCellToReachMap,
            IDependencyData dependencyDataSource) {
        // Every cell starts at 1.0, so a cell outside sidCells, or a higher neighbour not yet
        // visited, contributes 1.0 rather than zero.
        double[] faccCells = new double[topo.getCellCount()];
        DdValue ddVelma = new DdValue(topo.getCellSize());

        for (int i = 0; i < topo.getCellCount(); i++) {
            faccCells[i] = 1.0;
        }

        IDependencyData dependencyData;
        if (dependencyDataSource == null) {
            dependencyData = new IDependencyData() {

                @Override
                public boolean isDependentUpon(int iOutlet) {
                    return false;
                }

                @Override
                public double GetFacc(int iContributor) {
                    return 1.0;
                }
            };
        } else {
            dependencyData = dependencyDataSource;
        }

        // A cell sees the final value of a higher neighbour only if that neighbour came earlier in
        // sidCells.
        for (int iCell : sidCells) {
            double facc = 1.0;

            for (int kAdjacent = 1; kAdjacent <= 8; kAdjacent++) {
                int iAdjacent = topo.getAdjacentCellIndex(iCell, kAdjacent);
                if (iAdjacent != -1) {
                    // aw collects the adjacent cell's total outflow weight: for each lower
                    // same-catchment neighbour of iAdjacent, cl(k) times the drop divided by
                    // dd(k).
                    double aw = 0.0;

                    // Only a higher neighbour in the same catchment can drain into iCell.
                    if (topo.getDemAt(iAdjacent) > topo.getDemAt(iCell)
                            && TopoUtils.areCellsInSameCatchment(topo, iCellToReachMap, iCell, iAdjacent, kAdjacent)) {

                        for (int kContributor = 1; kContributor <= 8; kContributor++) {
                            int iContributor = topo.getAdjacentCellIndex(iAdjacent, kContributor);
                            if (iContributor != -1
                                    && topo.getDemAt(iAdjacent) > topo.getDemAt(iContributor)
                                    && TopoUtils.areCellsInSameCatchment(topo, iCellToReachMap, iAdjacent, iContributor,
                                            kContributor)) {

                                aw += topo.cl(kContributor)
                                        * ((topo.getDemAt(iAdjacent) - topo.getDemAt(iContributor))
                                                / ddVelma.dd(kContributor));
                            }
                        }
                        // The guard avoids a division by zero when iAdjacent has no lower
                        // neighbour that counts.
                        if (aw > 0) {
                            // A cell reported by the dependency source takes its value from there
                            // instead of from this grid.
                            double faccContribution =
                                    dependencyData.isDependentUpon(iAdjacent)
                                            ? dependencyData.GetFacc(iAdjacent)
                                            : faccCells[iAdjacent];

                            // iCell receives the share of iAdjacent's value that its own weighted
                            // slope makes up of aw: with a term of 3 towards iCell and 1
                            // elsewhere, aw is 4, and a contribution of 8 adds 8 × 3 / 4 = 6.
                            facc += faccContribution * topo.cl(kAdjacent)
                                    * ((topo.getDemAt(iAdjacent) - topo.getDemAt(iCell)) / ddVelma.dd(kAdjacent)) / aw;
                        }
                    }
                }
            }
            faccCells[iCell] = facc;
        }

        return faccCells;
    }

    /**
     * Computes single-flow-direction (PDEM) accumulation by visiting cells in
     * descending elevation order and adding the accumulation of every
     * neighbour whose flow direction points back at the visited cell.
     */
    public static int[] createPdemFaccGrid(ITopographicData topo) {
        int cellCount = topo.getCellCount();
        int[] pdemFacc = new int[cellCount];
        Arrays.fill(pdemFacc, 1);

        // Descending-order map of elevation to the cell indexes at that
        // elevation, defining the visiting order.
        Map<Double, List<Integer>> demMap =
                new TreeMap<>(Collections.reverseOrder());
        // Cells with equal elevation share one list, in ascending index order.
        for (int iCell = 0; iCell < cellCount; iCell++) {
            if (!demMap.containsKey(topo.getDemAt(iCell))) {
                demMap.put(topo.getDemAt(iCell), new ArrayList<>());
            }
            demMap.get(topo.getDemAt(iCell)).add(iCell);
        }

        // Visiting from highest to lowest makes every strictly higher cell final before a lower
        // cell reads it.
        for (Map.Entry<Double, List<Integer>> entry : demMap.entrySet()) {
            for (int i = 0; i < entry.getValue().size(); i++) {
                int facc = 1;
                int iCell = entry.getValue().get(i);

                // A cell with no positive flow direction keeps 1 and collects nothing.
                if (topo.getFdirAt(iCell) > 0) {
                    for (int k = 1; k <= 8; k++) {
                        int iAdjacent = topo.getAdjacentCellIndex(iCell, k);

                        if (iAdjacent != -1) {
                            int dir = topo.getFdirAt(iAdjacent);

                            // The check treats direction codes as using the same 1..8 numbering as
                            // k, so a neighbour drains here when its code is four apart from k:
                            // the neighbour at k = 2 when its code is 6, the one at k = 7 when its
                            // code is 3.
                            if (dir > 0 && (dir == k - 4 || dir == k + 4)) {
                                facc += pdemFacc[iAdjacent];
                            }
                        }
                    }

                    pdemFacc[iCell] = facc;
                }
            }
        }

        return pdemFacc;
    }

    /**
     * Copies the loaded file grid into gS cell by cell, by index, so gS must have at least as many
     * cells as the file grid.
     */
    public static void Load(File flowAccumulationFile, ITopographicData gS)
            throws Exception {
        AscGrid facc = new AscGrid();
        facc.load(flowAccumulationFile);

        for (int iCell = 0; iCell < facc.getCellCount(); iCell++) {
            gS.setFaccAt(iCell, facc.getValueAt(iCell));
        }
    }

}
