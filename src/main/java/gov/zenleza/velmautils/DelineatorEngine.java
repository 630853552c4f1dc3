package gov.zenleza.velmautils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

/**
* Delineates upslope areas on a topographic (terrain) data set.
*/
public class DelineatorEngine {

    public DelineatorEngine() {
    }

    /**
     * Creates FID (Flat Index of Delineated) data which can be added to a  topo object
     * @param topo
     * @param iOutlet
     * @return A list of {@code Integer}[] containing the indices of delineated cells of an {@code ITopographicData}  data set, for a given outlet.
     */
    public static List<Integer> createDelineation(ITopographicData topo, int iOutlet) {
    	
    	// This implementation acts like a sonar ping -- it starts at the outlet and 
    	// pings the adjacent and pings all adjacent cells, including those just outside 
    	// the delineation. For those cells which are really within the delineation, a ping is sent out in all directions to cells from the current current again,
    	// but only those within. Cells just outside the delineation do not add to the queue because their adjacent cells are also outside. Once the queue is empty,
    	// we have the full list of indices of delineated cells.

        List<Integer> watershed = new ArrayList<Integer>(); // grows as found
        // FIFO order makes this a breadth-first walk outward from the outlet; a cell is queued
        // only by the one neighbour it drains into, so no cell is queued twice unless the flow
        // directions form a loop.
        Queue<Integer> toProcess = new LinkedList<Integer>(); // add here with current cell is within

        toProcess.add(iOutlet);

        while (!toProcess.isEmpty()) {
            // Cells are added in visiting order, outlet first, so the returned list is not sorted
            // by index.
            int iCell = toProcess.remove();

            watershed.add(iCell);

            // Check if adjacent pixels should be added to queue
            for (int k = 1; k <= 8; k++) {

                // Check current adjacent pixel direction
                int iAdjacent = topo.getAdjacentCellIndex(iCell, k);
                // -1 means the direction leads off the grid, so edge cells simply have fewer
                // neighbours.
                if (iAdjacent == -1) {
                    continue;
                }

                // Get where that adjacent cell flows into
                int dir = topo.getFdirAt(iAdjacent);
                // A direction of zero or less is treated as "no outflow", so such a cell and
                // everything draining only into it are left out.
                if (dir <= 0) {
                    continue;
                }

                // Get the index of the cell that flows into...                
                int fdirCell = topo.getAdjacentCellIndex(iAdjacent, dir);

                // Check if current cell and this adjacent flow into each other
                if (fdirCell == iCell) {
                    // This adjacent belongs to the watershed, so repeat
                    toProcess.add(iAdjacent);
                }

            }

        }

        // Never empty: the outlet itself is always the first element, even when nothing drains
        // into it.
        return watershed;
    }

    
    /**
     * Creates an array of integers with delineated cells set to 1 and not delineated cells set to -1
     * @param topo topo data set with DEM data
     * @param iOutlet outlet of delineation
     * @return int array of size topo.getCellCount() with delineated cells set to 1 and not delineated cells set to -1
     */   
    public static int[] createFidGrid(ITopographicData topo, int iOutlet){
    	// A new int array starts at 0, but setFidGrid overwrites every entry, so no 0 remains in
    	// the result.
    	int[] fidGrid = new int[topo.getCellCount()];
    	setFidGrid(fidGrid, createDelineation(topo, iOutlet));
    	return fidGrid;
    }
    
    /**
     * Resets the whole grid to -1 before marking, so entries from an earlier delineation never
     * leak through. An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public static void setFidGrid(int[] fidGrid, List<Integer> delineatedCells) {
    	for (int iCell = 0; iCell < fidGrid.length; iCell++) {
    		fidGrid[iCell] = -1;
    	}
    	for (int iCell : delineatedCells) {
    		fidGrid[iCell] = 1;
    	}
    }
    
    /**
     * Same -1 then 1 order as the array version, but writes through setFidAt; read-only topo
     * objects throw on the first call.
     */
    public static void setFidGrid(ITopographicData topo, List<Integer> delineatedCells) {
        for (int iCell = 0; iCell < topo.getCellCount(); iCell++) {
            topo.setFidAt(iCell, -1);
        }
    	for (int iCell : delineatedCells) {
            topo.setFidAt(iCell, 1);
        }
    }
    
    public static List<Integer> createSid(ITopographicData topo, int iOutlet) {
    	return createSid(topo, createDelineation(topo, iOutlet));
    }
    
    // uses getDemAt()
    public static List<Integer> createSid(ITopographicData topo, List<Integer> delineatedCells) {
    	// Highest elevation first, ties by descending index, so the order is fully determined for
    	// equal DEM values.
    	Comparator<Integer> elCompare = new DemComparator(topo);
    	// Sorts a copy, leaving the caller's list in its breadth-first order.
    	List<Integer> sid = new ArrayList<Integer>(delineatedCells);
    	Collections.sort(sid, elCompare);
    	return sid;
    }

    public static List<Integer> getCellsWithinDelineation(ITopographicData topo, int iOutlet, Iterable<Integer> iCandidates) {
    	// A TreeSet makes each contains() check logarithmic instead of a linear scan of the list.
    	Set<Integer> iDelineation = new TreeSet<Integer>(createDelineation(topo, iOutlet));
    	List<Integer> iWithinDeli = new ArrayList<Integer>();
        
        // Candidate order and duplicates are kept; only candidates outside the delineation are
        // dropped.
        for (int iCell : iCandidates) {
            if (iDelineation.contains(iCell)) {
            	iWithinDeli.add(iCell);
            }
    	}

    	return iWithinDeli;
    }

}
