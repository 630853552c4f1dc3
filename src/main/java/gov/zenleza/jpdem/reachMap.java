package gov.zenleza.jpdem;

import gov.zenleza.velmautils.DdValue;
import gov.zenleza.velmautils.FlowAccumulatorLegacyEngine;
import gov.zenleza.velmautils.GridUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Builds reach maps and flow accumulation from the fdir and dem grids of a PdemState.
 */
public class reachMap {
	/**
	 * Overwrites the dem grid with reach ids found by a breadth-first walk upstream from the
	 * outlet. Cells not reached get 0, the same id as the outlet reach. Outlets are appended to
	 * pds.outlets, never cleared here.
	 */
	public static void setPdemAsReachMap(PdemState pds, int xOutlet,
			int yOutlet) {
		// Flow accumulation of each cell, used to decide where reaches
		// continue and where new reaches start
		int outlet = pds.getCellIndex(xOutlet, yOutlet);
		double[] vfacc = FlowAccumulatorLegacyEngine.createFacc(pds, outlet);

		double threshold = 4;// Threshold for log(flow accumulation)

		double diffThreshold = 1;// Threshold for the difference in
									// log(flow accumulation) between two cells

		double faccThreshold = 10;// Threshold for flow contribution area to a
									// cell

		// Here we are creating a map between index and Reach id for that index.

		Map<Integer, Integer> iCellToReachMap = new HashMap<Integer, Integer>();

		// To store cells to be iterated
		LinkedList<Integer> neighbors = new LinkedList<Integer>();

		// Initialise reach id as zero

		int reach = 0;

		// Add the outlet cell as the first outlet
		pds.outlets.add(outlet);

		// AT OUTLET : Add index outlet and its reach id in the map
		iCellToReachMap.put(outlet, reach);

		// Push outlet in the list of neighbours to be iterated
		neighbors.push(outlet);

		// Iterate till list is not empty
		while (!neighbors.isEmpty()) {

			// List of Adjacent cells containing channel
			List<Integer> adjacentChannelCells = new ArrayList<Integer>();

			// Get Current index on which we are
			int front = neighbors.removeFirst();

			// Get reach id of the current cell
			int parentReach = iCellToReachMap.get(front);

			// Iterate for all the adjacent cells.
			for (int k = 1; k <= 8; k++) {

				// Find out the adjacent cell
				int iAdjacent = pds.getAdjacentCellIndex(front, k);

				// If adjacent cell drains into the current cell, queue it
				int dir = pds.getFdirAt(iAdjacent);
				if (dir > 0 && (dir == k - 4 || dir == k + 4)) {
					// A neighbour whose fdir is k-4 or k+4 points back at front, i.e. drains into
					// it. Every such cell is queued, channel or not, so the whole upstream area is
					// walked. Each cell has one fdir, so only one cell queues it, and no visited
					// set is kept.
					neighbors.add(iAdjacent);

					// Not a channel cell when log of flow accumulation is at most 4
					if (((Math.log(vfacc[iAdjacent]) <= threshold)
							// or when log flow accumulation of the two cells
							// differs by more than 1
							|| (Math.abs(Math.log(vfacc[front])
									- Math.log(vfacc[iAdjacent])) > diffThreshold)
							// or when the flow contribution area is
							// less than 10
							|| (pds.getFaccAt(iAdjacent) < faccThreshold))) {
						// Non-channel cells inherit the parent reach.
						iCellToReachMap.put(iAdjacent, parentReach);
					}
		
					// channel cell: collect it to decide on a fork below
					else {
						adjacentChannelCells.add(iAdjacent);
					}
				}
			}

			// Single channel cell: it continues the same reach
			if (adjacentChannelCells.size() == 1) {
				// A single upstream channel continues the parent reach.
				iCellToReachMap.put(adjacentChannelCells.get(0), parentReach);
			}
			
			// Several channel cells: each starts a new reach
			else if (adjacentChannelCells.size() != 0) {
				// Hold new reach ids strictly larger than the parent's reach id.
				List<Integer> children = new ArrayList<Integer>();
				for (int i = 0; i < adjacentChannelCells.size(); i++) {
					Integer integer = adjacentChannelCells.get(i);
					// Ids come from one running counter, so every fork branch gets an id unused
					// anywhere else.
					reach++;
					iCellToReachMap.put(integer, reach);
					children.add(reach);
					// the start of each new reach is an outlet
					pds.outlets.add(adjacentChannelCells.get(i));
				}

			}

		}

		System.out.println("ReachMap: Added " + pds.outlets.size() + " outlets.");
		// For each cell, add its reach id

		for (int iCell = 0; iCell < pds.getCellCount(); iCell++) {
			// Cells outside the walk default to 0.
			double reachId = 0;
			// If iCell present in map then get its reachId
			if (iCellToReachMap.containsKey(iCell)) {
				reachId = iCellToReachMap.get(iCell);
			}
			// set the iCell of dem as the reachId
			pds.setDemAt(iCell, reachId);

		}

	}

	/**
	 * Cells draining into iOutlet, found breadth-first; the outlet is first in the list. An index
	 * splits row-major, e.g. colCount 10 and iCell 23 give row 2, column 3.
	 */
	public static List<Integer> delineationPixels(PdemState pds, int iOutlet) {
		List<Integer> watershed = new ArrayList<Integer>();
		Queue<Integer> toProcess = new LinkedList<Integer>();
		toProcess.add(iOutlet);
		while (!toProcess.isEmpty()) {
			int iCell = toProcess.remove();
			watershed.add(iCell);
			int yCell = iCell / pds.getColCount();
			int xCell = iCell - (yCell * pds.getColCount());
			for (int k = 1; k <= 8; k++) {
				int xAdjacent = xCell + GridUtils.tx(k);
				int yAdjacent = yCell + GridUtils.ty(k);
				if (xAdjacent < 0 || xAdjacent >= pds.getColCount()
						|| yAdjacent < 0 || yAdjacent >= pds.getRowCount()) {
					continue;
				}
				int iAdjacent = (yAdjacent * pds.getColCount()) + xAdjacent;
				int dir = pds.getFdirAt(iAdjacent);
				// An fdir of -1 means the cell has no flow direction, so it cannot drain into
				// iCell.
				if (dir == -1) {
					continue;
				}
				// Follow the neighbour's fdir one step; if that lands on iCell, the neighbour is
				// upstream of it.
				int x2 = xAdjacent + GridUtils.tx(dir);
				int y2 = yAdjacent + GridUtils.ty(dir);
				int fdirCell = (y2 * pds.getColCount()) + x2;
				if (fdirCell == iCell) {
					toProcess.add(iAdjacent);
				}
			}
		}

		return watershed;
	}

	/**
	 * Computes the flow accumulation for the cells delineated from the outlet.
	 * 
	 * @param outlet
	 *            index of the outlet of the grid
	 */
	public static double[] cfacc(PdemState pds, int outlet) {
		int cellCount = pds.getCellCount();
		int colCount = pds.getColCount();
		int rowCount = pds.getRowCount();

		int NOT_PROCESSED = -1;
		int PROCESSED = 1;

		// neighbour distances used for slopes
		DdValue ddVelma = new DdValue(pds.getCellSize());
		double[] facc = new double[cellCount];
		int[] flag = new int[cellCount];
		List<Integer> pixels = gov.zenleza.velmautils.DelineatorEngine.createDelineation(pds, outlet);
		// Every cell starts as processed with facc 1. Only delineated cells are reset to -1 and
		// computed.
		for (int i = 0; i < pds.getCellCount(); i++) {
			flag[i] = PROCESSED;
			facc[i] = 1;
		}
		for (int i = 0; i < pixels.size(); i++) {
			flag[pixels.get(i)] = NOT_PROCESSED;
		}

		/*
		 * Initialization done, lets move on.
		 * 
		 * repeat passes while cells remain which are not processed for flow
		 * accumulation (at most 1000 passes)
		 */

		for (int fi = 0; fi < 1000; fi++) {
			int allcount = 0;
			// Border rows and columns are skipped, so every neighbour of a processed cell lies
			// inside the grid.
			for (int iRow = 1; iRow < rowCount - 1; iRow++) {
				for (int iCol = 1; iCol < colCount - 1; iCol++) {
					// process each cell
					int iCell = pds.getCellIndex(iCol, iRow);
					if (flag[iCell] == NOT_PROCESSED) {

						// Counts cells still pending in this pass; a pass with none ends the loop.
						// Cells still pending after 1000 passes keep partial sums.
						allcount = allcount + 1;

						// count number of neighboring dems higher than current
						// dem
						int fc1 = 0;
						int fc2 = 0;
						for (int kAdjacent = 1; kAdjacent <= 8; kAdjacent++) {
							int iAdjacent = pds.getAdjacentCellIndex(iCell,
									kAdjacent);
							// fc1 counts upslope neighbours and fc2 those already finished. A cell
							// is summed only when they are equal, so it reads final upslope
							// values.
							if (pds.getDemAt(iAdjacent) > pds.getDemAt(iCell)) {
								fc1 = fc1 + 1;
								if (flag[iAdjacent] == PROCESSED) {
									fc2 = fc2 + 1;
								}
							}
						}

						// if there are no cells higher than current cell in the
						// neighborhood, use current cell as starting point
						if (fc1 == 0) {
							facc[iCell] = 1.0;
							flag[iCell] = PROCESSED;
						}

						// if all cells higher than current cell in the
						// neighborhood are done, continue to current cell
						else if (fc1 > 0 && fc1 == fc2) {
							for (int kAdjacent = 1; kAdjacent <= 8; kAdjacent++) {
								int iAdjacent = pds.getAdjacentCellIndex(iCell,
										kAdjacent);
								double aw = 0;
								// Find the proportion of flow
								if (pds.getDemAt(iAdjacent) > pds
										.getDemAt(iCell)) {
									for (int kReducer = 1; kReducer <= 8; kReducer++) {
										int iReducer = pds
												.getAdjacentCellIndex(
														iAdjacent, kReducer);
										int xReducer = pds
												.getColIndex(iAdjacent);
										int yReducer = pds
												.getRowIndex(iAdjacent);
										// The upslope cell's split is counted only when that cell
										// is off the border.
										if ((xReducer >= 1
												&& xReducer < (colCount - 1)
												&& yReducer >= 1
												&& yReducer < (rowCount - 1))
												&& pds.getDemAt(iAdjacent) > pds
														.getDemAt(iReducer)) {
											// aw sums cl times drop over dd for every downslope
											// neighbour of the upslope cell. This cell receives
											// its own term divided by aw. E.g. terms 0.3 and 0.1
											// pass 75% of the upslope facc here.
											aw = aw
													+ pds.cl(kReducer)
													* ((pds.getDemAt(iAdjacent) - pds
															.getDemAt(iReducer)) / ddVelma
															.dd(kReducer));
										}
									}

									if (aw > 0) {
										double flowContribution = facc[iAdjacent]
												* pds.cl(kAdjacent)
												* ((pds.getDemAt(iAdjacent) - pds
														.getDemAt(iCell)) / ddVelma
														.dd(kAdjacent))
												/ aw;
										facc[iCell] = facc[iCell]
												+ flowContribution;
										if (iCell == 162) {

											StringBuilder sb = new StringBuilder(
													"CONFIG ");
											sb.append(iCell);
											sb.append(", "
													+ pds.getDemAt(iCell));
											sb.append(", " + kAdjacent);
											sb.append(", " + iAdjacent);
											sb.append(", "
													+ pds.getDemAt(iAdjacent));
											sb.append(", " + facc[iAdjacent]);
											sb.append(", " + pds.cl(kAdjacent));
											sb.append(", "
													+ (pds.getDemAt(iAdjacent) - pds
															.getDemAt(iCell)));
											sb.append(", "
													+ ddVelma.dd(kAdjacent));
											sb.append(", " + aw);
											sb.append(", " + facc[iCell]);
											System.out.println(sb.toString());
										}
									}
								}
							}
							flag[iCell] = PROCESSED;
						}
					}
				}
			}

			if (allcount == 0) {
				return facc;
			}
		}
		return facc;
	}

	/**
	 * Fills vfacc in place in one pass over the createSid order. An upslope neighbour not yet
	 * visited still holds 1.
	 */
	public static void cfaccNew(PdemState pds, double[] vfacc) {
			DdValue ddVelma = new DdValue(pds.getCellSize());
			for (int iCell = 0; iCell < vfacc.length; iCell++) {
				vfacc[iCell] = 1; //initial value for every cell is 1
			}
			List<Integer> deliCells = gov.zenleza.velmautils.DelineatorEngine.createSid(pds, pds.getOutletI());
			for (Integer integer : deliCells) {
				int iCell = integer;
				double facc = 1; //the cell's own contribution
				for (int kAdjacent = 1; kAdjacent <= 8; kAdjacent++) {
					int iAdjacent = pds.getAdjacentCellIndex(iCell,  kAdjacent); // get all 8 adjacent values
					// Neighbours reported as -1 are skipped.
					if (iAdjacent != -1) {
						double aw = 0;
		
						// Only upslope neighbours contribute
						if (pds.getDemAt(iAdjacent) > pds.getDemAt(iCell)) {
							for (int kContributor = 1; kContributor <= 8; kContributor++) {
								int iContributor = pds.getAdjacentCellIndex(iAdjacent, kContributor);
								if (iContributor != -1
								&& pds.getDemAt(iAdjacent) > pds.getDemAt(iContributor)) {
									aw = aw + pds.cl(kContributor)* ((pds.getDemAt(iAdjacent) - pds.getDemAt(iContributor)) / ddVelma.dd(kContributor));
								}
							}
							// A cell with no lower neighbour passes nothing on, avoiding division
							// by zero.
							if (aw > 0) {
								facc = facc + vfacc[iAdjacent] * pds.cl(kAdjacent)
								* ((pds.getDemAt(iAdjacent) - pds
								.getDemAt(iCell)) / ddVelma
								.dd(kAdjacent)) / aw;
							}
						}
					}
				}
				vfacc[iCell] = facc;
			}
		}
}
