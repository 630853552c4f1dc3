package gov.zenleza.jpdem;

import gov.zenleza.velmautils.GridUtils;
import gov.zenleza.velmautils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * This class implements the alternate delineator, including a parallel block delineation.
 */
public class DelineatorEngine implements IDelineator {
    public static final String SHORT_DESCRIPTION_TEXT = "Alternate Delineator";
    public static final String HTML_DESCRIPTION_TEXT = "<html>This is a port of Alex Morgan's PDEM1 delineator code<br>" +
            "For small maps, its running time is comparable to the PDEM 1 delineator, but for large maps<br>" +
            "it may run faster or slower, depending upon the DEM topography.<br>" +
            "Results for this code should exactly match results from PDEM 1</html>";

    /**
     * This is the alternative delineator entry point
     * It traverses all cells in the data model
     * Each non-NODATA cell (flow direction > no-flow), we follow the flow
     * If we find an adjacent cell that is already in the delineated set,
     * then we store that cell plus current cell, then break out of that walk.
     * @param pds the PdemState holding the DEM and Flow Direction data
     */
    public static void doDelineate(PdemState pds) {
        // The outlet is taken from the state, so the result covers only the watershed of that
        // single outlet.
        Set<Integer> delineatedCells = doDelineate(pds, pds.getOutletX(), pds.getOutletY());

        // Set the PDEM state to show the calculated result.
        final int totalCells = pds.getCellCount();
        // Every cell is rewritten, 1 for in the watershed and 0 otherwise, so earlier marks never
        // survive.
        for (int iCell=0; iCell < totalCells; iCell++) {
            pds.setFidAt(iCell, (delineatedCells.contains(iCell)) ? 1 : 0);
        }
        pds.setDelineatedCellCount(delineatedCells.size());

        System.out.println("doDelineated: wa="+pds.getDelineatedCellCount());
    }


    /**
     * This is the alternative delineator entry point
     * It traverses all cells in the data model
     * Each non-NODATA cell (flow direction > no-flow), we follow the flow
     * If we find an adjacent cell that is already in the delineated set,
     * then we store that cell plus current cell, then break out of that walk.
     * @param pds the PdemState holding the DEM and Flow Direction data
     * @param outletX the `x` value where the outlet is located
     * @param outletY the `y` value where the outlet is located
     * @return a set of cell indices for all the delineated cells, including the outlet
     */
    public static Set<Integer> doDelineate(PdemState pds, int outletX, int outletY) {
        final Set<Integer> delineatedCells = new HashSet<Integer>();
        final int totalCells = pds.getCellCount();
        final int ncol = pds.getColCount();

        // Row-major index, e.g. x=3, y=2 with ncol=10 gives 23; no bounds check is made on the
        // outlet.
        int iOutlet = (outletY*ncol + outletX);
        delineatedCells.add(iOutlet);
        try {
            // One ascending pass: a walk only joins the set if it reaches a cell already marked,
            // so cells marked later in the pass do not go back and pick up earlier starts.
            for (int iCell=0; iCell<totalCells; iCell++) {
                final int yCell = iCell / ncol;
                final int xCell = iCell - yCell*ncol;
                if (pds.getFdirAt(iCell) > 0
                        && !delineatedCells.contains(iCell)
                        && pds.getDmAt(iCell) == 1) {

                    int xCurrent=xCell;
                    int yCurrent=yCell;
                    // Bounded by the cell count so a circular flow direction path cannot loop
                    // forever.
                    for (int k=0; k<totalCells; k++) {
                        final int flowDirection = pds.getFdirAt(yCurrent*ncol + xCurrent);
                        if (flowDirection <= 0) { break; }

                        // An edge cell pointing off-grid ends the walk without adding anything.
                        final int xAdjacent = xCurrent + GridUtils.tx(flowDirection);
                        final int yAdjacent = yCurrent + GridUtils.ty(flowDirection);
                        final int iAdjacent = pds.getCellIndex(xAdjacent, yAdjacent);
                        if (iAdjacent == -1) { break; }
                        // A mask value of 0 or less ends the walk without adding anything.
                        if (pds.getDmAt(iAdjacent) <= 0) { break; }

                        if (delineatedCells.contains(iAdjacent)) {
                            // store both the starting cell and the last cell of the walk
                            delineatedCells.add(iCell);
                            // Only the start and the last cell before the marked one are added;
                            // intermediate cells on the path stay unmarked.
                            delineatedCells.add(yCurrent*ncol + xCurrent);
                            break;
                        }
                        xCurrent = xAdjacent;
                        yCurrent = yAdjacent;
                    }
                }
            }
            return delineatedCells;
        } catch (Exception ex) {
            System.out.println("Alternate Delineator: CAUGHT AN EXCEPTION");
            ex.printStackTrace();
            System.out.println("delineatedCells state was: " + Utils.makeString(delineatedCells));
        }
        throw new IllegalStateException("Alternate Delineator did not complete");
    }


    /**
     *  Parallel Delineate.
     * For each outlet in area, run a delineator and store cell count
     */
    public static Map<Integer, Integer> doDelineate(PdemState pds, int upperLeftX, int upperLeftY, int lowerRightX,
            int lowerRightY) {
        final Map<Integer, Integer> delineatedCells = new TreeMap<Integer, Integer>();
        try {
            // Corners may be given in either order; min/max normalise them to an inclusive
            // rectangle.
            final int ulx = Math.min(upperLeftX, lowerRightX);
            final int lrx = Math.max(upperLeftX, lowerRightX);
            final int uly = Math.min(upperLeftY, lowerRightY);
            final int lry = Math.max(upperLeftY, lowerRightY);

            final int cores = Runtime.getRuntime().availableProcessors(); // # cores
            final ExecutorService executor = Executors.newFixedThreadPool(cores);

            final List<DelineateRunner> runners = new ArrayList<DelineateRunner>();
            for (int y=uly; y<=lry; y++) {
                for (int x=ulx; x<=lrx; x++) {
                    // One runner per cell in the rectangle, e.g. a 10x10 area gives 100 full
                    // delineations.
                    runners.add(new DelineateRunner(pds, x, y));
                }
            }

            for (DelineateRunner drun : runners) { executor.execute(drun); }
            executor.shutdown();
            // Effectively waits with no limit until all queued runners have finished.
            executor.awaitTermination(365, TimeUnit.DAYS);
            for (DelineateRunner drun : runners) {
                // A runner whose run() threw leaves getCells() null, so this line throws
                // NullPointerException and is not caught.
                delineatedCells.put(drun.getOutletIndex(), drun.getCells().size());
            }
            return delineatedCells;
        } catch (InterruptedException e) {
            // On interruption no partial counts are returned.
            delineatedCells.clear();
            System.out.println("Alternate Delineator: Parallel delineations failed with exception:");
            e.printStackTrace();
        }

        return delineatedCells;
    }


    /**
     * Runs the parallel delineation over the area and prints
     * one line per outlet: cell index, x, y and delineated cell count
     */
    public static void printAreaDelineationReport(PdemState pds, int upperLeftX, int upperLeftY, int lowerRightX,
            int lowerRightY) {
        final int ncol = pds.getColCount();
        final Map<Integer, Integer> delineatedCells = doDelineate(pds, upperLeftX, upperLeftY, lowerRightX, lowerRightY);

        // TreeMap keys come out in ascending cell index, so output is row by row.
        for (int iCell : delineatedCells.keySet()) {
            final int yCell = iCell / ncol;
            final int xCell = iCell - yCell*ncol;
            final int delineatedCount = delineatedCells.get(iCell);
            StringBuilder sb = new StringBuilder();
            sb.append(iCell); // cell index
            sb.append(","+xCell); // x
            sb.append(","+yCell); // y
            sb.append(","+delineatedCount);
            System.out.println(sb.toString());
        }
    }

    @Override
    public void delineate(PdemState pds) {
        doDelineate(pds);
    }

    @Override
    public String getHtmlDescription() {
        return HTML_DESCRIPTION_TEXT;
    }

    @Override
    public String getShortDescription() {
        return SHORT_DESCRIPTION_TEXT;
    }
}
