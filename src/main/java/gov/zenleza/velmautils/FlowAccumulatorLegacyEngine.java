/*
 * Computes multiple-direction flow accumulation for a delineated set of cells by repeated sweeps
 * over the grid interior, with no reach or catchment limits. Each sweep processes a pending cell
 * only once all of its higher neighbours are processed, so the order of dlnCells does not affect
 * the result. The shorter overloads fall back to the grid's outlet and
 * DelineatorEngine.createDelineation for the cell list. Sweeps stop once one finds nothing
 * pending, or after 1000 sweeps, and Load copies a file's grid values onto the topography.
 */
package gov.zenleza.velmautils;

import java.io.File;
import java.util.List;

public class FlowAccumulatorLegacyEngine {
    public static double[] createFacc(ITopographicData topo) {
        return createFacc(topo, topo.getOutletI());
    }

    // this is for when we don't have a set of reach-related outlets
    public static double[] createFacc(ITopographicData topo, int iOutlet) {
        List<Integer> dlnCells =
                DelineatorEngine.createDelineation(topo, iOutlet);

        return createFacc(topo, dlnCells);
    }

    public static double[] createFacc(ITopographicData topo,
            List<Integer> dlnCells) {
        int colCount = topo.getColCount();
        int rowCount = topo.getRowCount();
        int cellCount = topo.getCellCount();

        // The sweeps skip one row and one column on each edge; delineated cells there stay
        // NOT_PROCESSED and keep 1.0.
        final int xOffset = 1;
        final int yOffset = 1;

        final int NOT_PROCESSED = -1;
        final int PROCESSED = 1;

        DdValue ddVelma = new DdValue(topo.getCellSize());

        // Cells outside dlnCells stay PROCESSED, so as higher neighbours they never hold a cell
        // back, and they pass on 1.0.
        int[] flag = new int[topo.getCellCount()];
        double[] vfacc = new double[cellCount];
        // Every cell starts as processed, with a flow-accumulation of 1.
        for (int iCell = 0; iCell < cellCount; iCell++) {
            flag[iCell] = PROCESSED;
            vfacc[iCell] = 1.0;
        }

        for (int iDlnCell : dlnCells) {
            /* E.g.:
             * Intent: "Bring the status of iDlnCell to NOT-PROCESSED status."
             */
            flag[iDlnCell] = NOT_PROCESSED;
        }

        // If some cells can never have all higher neighbours processed, the loop ends after 1000
        // sweeps and those cells keep 1.0.
        for (int fi = 0; fi < 1000; fi++) {
            int allcount = 0; // counts cells still unprocessed in this pass

            for (int yCell = yOffset; yCell < rowCount - yOffset; yCell++) {
                for (int xCell = xOffset; xCell < colCount - xOffset; xCell++) {
                    int iCell = topo.getCellIndex(xCell, yCell);

                    if (flag[iCell] == NOT_PROCESSED) {
                        allcount++;
                        int fc1 = 0; // counts how many neighbours are higher
                                     // than the cell; fc2 counts how many of
                                     // those have been processed already
                        int fc2 = 0;

                        for (int k = 1; k <= 8; k++) {
                            int iAdjacentCell =
                                    topo.getAdjacentCellIndex(iCell, k);

                            if (topo.getDemAt(iAdjacentCell) > topo
                                    .getDemAt(iCell)) {
                                fc1++;

                                if (flag[iAdjacentCell] == PROCESSED) {
                                    fc2++;
                                }
                            }
                        }

                        // A cell with no higher neighbour receives nothing from upslope.
                        if (fc1 == 0) {
                            vfacc[iCell] = 1.0;
                            flag[iCell] = PROCESSED;
                        } else if (fc1 > 0 && fc1 == fc2)
                        {
                            // A cell with some higher neighbour still pending waits for a later
                            // sweep; here every higher neighbour is final, so their values can be
                            // summed.
                            for (int kAdjacent = 1; kAdjacent <= 8; kAdjacent++) {
                                int iAdjacent =
                                        topo.getAdjacentCellIndex(iCell,
                                                kAdjacent);

                                // aw is the adjacent cell's total outflow weight over its lower
                                // interior neighbours, each term being cl(k) times the drop over
                                // dd(k).
                                double aw = 0.0;

                                if (topo.getDemAt(iAdjacent) > topo.getDemAt(iCell)) {
                                    for (int kReducer = 1; kReducer <= 8; kReducer++) {
                                        int iReducer =
                                                topo.getAdjacentCellIndex(iAdjacent, kReducer);
                                        // Only count reducer cells that lie
                                        // inside the one-cell grid border.

                                        int xReducer = topo.getColIndex(iReducer);
                                        int yReducer = topo.getRowIndex(iReducer);

                                        if (xReducer >= xOffset
                                                && xReducer < colCount - xOffset
                                                && yReducer >= yOffset
                                                && yReducer < rowCount - yOffset) {
                                            if (topo.getDemAt(iAdjacent) > topo.getDemAt(iReducer)) {
                                                aw += topo.cl(kReducer)
                                                        * ((topo.getDemAt(iAdjacent) - topo.getDemAt(iReducer))
                                                                / ddVelma.dd(kReducer));
                                            }
                                        }
                                    }

                                    if (aw > 0)
                                    {
                                        double faccContribution =
                                                vfacc[iAdjacent];

                                        // iCell takes the fraction of the adjacent value that its
                                        // own weighted slope makes up of aw: a term of 2 towards
                                        // iCell and 2 elsewhere give aw = 4, so a value of 5 adds
                                        // 2.5.
                                        vfacc[iCell] += faccContribution
                                                * topo.cl(kAdjacent)
                                                * ((topo.getDemAt(iAdjacent) - topo.getDemAt(iCell)) / ddVelma.dd(kAdjacent))
                                                / aw;
                                    }
                                }
                            }

                            flag[iCell] = PROCESSED;
                        }
                    }
                }
            }

            // A pass that processes the last pending cells has still counted them, so the return
            // comes on the next pass, which finds none.
            if (allcount == 0) {
                /*
                 * If this is a monotonic method (always adding to its facc
                 * values) and nothing needed processing, then we can safely
                 * stop iterating.
                 */
                return vfacc;
            }
        }

        // Reached only when cells were still pending after all 1000 sweeps.
        return vfacc;
    }

    /**
     * Copies the loaded file grid into topo by index, so topo must have at least as many cells.
     */
    public static void Load(File flowAccumulationFile, ITopographicData topo)
            throws Exception {
        AscGrid facc = new AscGrid();
        facc.load(flowAccumulationFile);

        for (int iCell = 0; iCell < facc.getCellCount(); iCell++) {
            topo.setFaccAt(iCell, facc.getValueAt(iCell));
        }
    }
}
