package gov.zenleza.jpdem;

import gov.zenleza.velmautils.GridUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Experimental delineator design
 */
public class DelineatorEngineExperimental implements IDelineator {
    public static final String SHORT_DESCRIPTION_TEXT = "Experimental Delineator";
    public static final String HTML_DESCRIPTION_TEXT = "<html>This is Jordan Lee's delineator method.<br>" +
            "It is based on the delineation algorithm in Alex Morgan's paper, but its implementation differs<br>" +
            "from the other PDEM (Standard and Alternate) methods.<br>" +
            "This method is VERY FAST relative to all the other available JPDEM delineator options.<br>" +
            "Results for this are still being validated, but they should exactly match results from PDEM 1.</html>";

    /**
     * This is the experimental delineator entry point;
     * it externally reports the same interface
     * as the other Delineators, but uses a different implementation:
     * we start from the outlet and work back up.
     * @param pds the PdemState holding the DEM and Flow Direction data
     */
    public static void doDelineate(PdemState pds) {
        // Outlet index is resolved through the state rather than computed inline as in the other
        // engines.
        int iOutlet = pds.getCellIndex(pds.getOutletX(), pds.getOutletY());
        List<Integer> delineatedCells = doDelineate(pds,iOutlet);

        // Set the PDEM state to show the calculated result.
        final int totalCells = pds.getCellCount();
        for (int iCell=0; iCell < totalCells; iCell++) {
            pds.setFidAt(iCell, 0);
        }
        for (int i=0;i<delineatedCells.size();i++)
        {
            pds.setFidAt(delineatedCells.get(i), 1);
        }
        pds.setDelineatedCellCount(delineatedCells.size());

        System.out.println("Experimental Delineator: wa="+pds.getDelineatedCellCount());
    }

    /**
     * Breadth-first search up the flow graph from the outlet: each cell is queued by the single
     * neighbour cell it drains into.
     */
    public static List<Integer> doDelineate(PdemState pds, int iOutlet) {
        final List<Integer> watershed = new ArrayList<Integer>();
        final Queue<Integer> toProcess = new LinkedList<Integer>();
        final boolean[] visited = new boolean[pds.getCellCount()];
        toProcess.add(iOutlet);
        visited[iOutlet] = true;
        while (!toProcess.isEmpty()) {
            // A visited flag is kept so that a flow cycle cannot enqueue the same cell twice.
            int iCell = toProcess.remove();
            watershed.add(iCell);

            int yCell = iCell / pds.getColCount();
            int xCell = iCell - yCell * pds.getColCount();

            for (int k = 1; k <= 8; k++) {
                int xAdjacent = xCell + GridUtils.tx(k);
                int yAdjacent = yCell + GridUtils.ty(k);
                // Neighbours outside the grid are skipped, so edge cells are handled without
                // masks.
                if (xAdjacent >= 0 && xAdjacent < pds.getColCount() &&
                        yAdjacent >= 0 && yAdjacent < pds.getRowCount()) {
                    int iAdjacent = yAdjacent * pds.getColCount() + xAdjacent;
                    int dir = pds.getFdirAt(iAdjacent);
                    // Only directions 1 to 8 are followed; no-flow and other codes are ignored.
                    if (dir > 0 && dir < 9) {
                        // queue the neighbour if it flows into the current cell
                        int x2 = xAdjacent + GridUtils.tx(dir);
                        int y2 = yAdjacent + GridUtils.ty(dir);
                        int fdirCell = y2 * pds.getColCount() + x2;
                        // Compare by index: a neighbour whose flow target equals the current cell
                        // is upstream of it.
                        if (fdirCell == iCell && !visited[iAdjacent]) {
                            visited[iAdjacent] = true;
                            toProcess.add(iAdjacent);
                        }
                    }

                }
            }
        }
        return watershed;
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
