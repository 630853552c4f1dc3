package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;
import gov.zenleza.velmautils.GridUtils;
import gov.zenleza.velmautils.SpatialFileHeader;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class GroupDelineatorEngine {

	public static final String SHORT_DESCRIPTION_TEXT = "Group Delineator";
	public static final String HTML_DESCRIPTION_TEXT = "<html>The group delineator takes the set of outlets specified by the user<br>"
			+ "and uses it to create a set of delineations.<br></html>";

	/**
	 * Orders outlets by ascending flow accumulation. Equal facc compares as 0, so ties keep their
	 * list order under the stable sort.
	 */
	private static class FaccSizeComparator implements Comparator<Integer> {
		private PdemState pds;
		public FaccSizeComparator(PdemState pds) {
			this.pds = pds;
		}
		public int compare(Integer aOutlet, Integer bOutlet) {
			double aFacc = pds.getFaccAt(aOutlet);
			double bFacc = pds.getFaccAt(bOutlet);

			if (aFacc < bFacc) {
				return -1;
			}
			if (aFacc > bFacc) {
				return 1;
			}
			return 0;
		}
	}

	// Writes the outlets file and delineation files for the cached outlets.
	public static void doGroupDelineation(PdemState pds, String destinationFullPath) {
		if (pds == null || !pds.hasData()) {
			System.out.print("Group Delineator FAIL: insufficient PdemState");
			return;
		}
		// At least one cached outlet is required. Otherwise nothing is written.
		if (pds.getOutletsCacheSize() < 1 ) {
			System.out.print("Group Delineator FAIL: insufficient PdemState");
			return;
		}

		CreateOutletDelineationFiles(pds, pds.getOutletsCache(), destinationFullPath);
	}

	//This method writes the outlets and the delineations to text files.
	public static void CreateOutletDelineationFiles(PdemState pds, List<Integer> outlets, String location) {
		// Write the outlets file.
		final File delineationFullFile = new File(location, "Outlets.csv");
		int index;
		int outlet;
		try {
			FileWriter fWriter = new FileWriter(delineationFullFile);
			// wrap with buffered writer for better IO performance
			BufferedWriter writer = new BufferedWriter(fWriter);
			for (index = 0; index < outlets.size(); index++) {
				outlet = outlets.get(index);
				writer.write(outlet + "\n");
			}
			writer.close();
		} catch (java.lang.Exception e) {
			System.out.println("Error writing outlets file: " + e.getMessage());
		}
		// Delineation files are written even if writing Outlets.csv failed, because the exception
		// is only reported.
		WriteDelineation(pds, outlets, location);
	}
	/**
	 * For each outlet, walks upstream breadth-first: a neighbour is queued when its flow direction
	 * points at the dequeued cell. Another outlet reached this way is recorded as a dependency and
	 * is not expanded. Its upstream cells then stay out of this outlet's cells and belong to its
	 * own delineation.
	 */
	public static void WriteDelineation(PdemState pds, List<Integer> outlets, String location) {
		/*
		 * Consider the first input for all the delineations the current outlet
		 * There is a possibility of another outlet appearing in the same group.
		 * All delineations must be written.
		 */
		Map<Integer, List<Integer>> allDependencies = new HashMap<Integer, List<Integer>>();
		Map<Integer, Set<Integer>> allPixels = new HashMap<Integer, Set<Integer>>();
		Map<Integer, Set<Integer>> allEdgePixels = new HashMap<Integer, Set<Integer>>();
		Map<Integer, List<Integer>> containingOutlets = new HashMap<Integer, List<Integer>>();
		for (int index = 0; index < outlets.size(); index++) {
			int outlet = outlets.get(index);
			List<Integer> dependencies = new ArrayList<Integer>();
			Set<Integer> pixels = new HashSet<Integer>();
			Set<Integer> edgePixels = new HashSet<Integer>();

			Queue<Integer> neighbors = new LinkedList<Integer>();
			neighbors.add(outlet);
			while (!neighbors.isEmpty()) {
				int front = neighbors.remove();
				// Cells are indexed row-major: with 100 columns, index 205 is row 2, column 5.
				int fy = front / pds.getColCount();
				int fx = front - fy * pds.getColCount();
				// avoids the outlet counting the dependency twice
				boolean processNeighbor = true;
				for (int i = 0; i < outlets.size(); i++) {
					// add dependency if it was covered from the calculated
					// delineation, but do not stop
					// unprocessed neighbors in this case; they may lead to
					// watershed area
					// It should also be an input for other delineations
					// that include it.
					if (front != outlet && front == outlets.get(i)) {
						// The outlet reached here is excluded from pixels, and the current outlet
						// is recorded as one that contains it.
						processNeighbor = false;
						dependencies.add(outlets.get(i));
						if (!containingOutlets.containsKey(front)) {
							containingOutlets.put(front, new ArrayList<Integer>());
						}
						containingOutlets.get(front).add(outlet);
					}
				}
				if (processNeighbor) {
					pixels.add(front);
					// queue upstream cells for extraction
					for (int k = 1; k <= 8; k++) {
						int xAdjacent = fx + GridUtils.tx(k);
						int yAdjacent = fy + GridUtils.ty(k);
						// Has the kth adjacent cell coordinate fallen off the
						// grid?
						if (xAdjacent < 0 || xAdjacent >= pds.getColCount() || yAdjacent < 0
								|| yAdjacent >= pds.getRowCount()) {
							continue;
						}
						// Is the kth adjacent cell part of the computation
						// domain?
						// Cell index of adjacent cell
						int iAdjacent = yAdjacent * pds.getColCount() + xAdjacent;
						// An fdir of -1 marks a cell outside the computation domain; such cells
						// never join a delineation.
						if (pds.getFdirAt(iAdjacent) == -1) {
							continue;
						}
						// Does the kth adjacent cell's flow direction point at
						// the cell in the neighbors queue?
						int x2 = xAdjacent + GridUtils.tx(pds.getFdirAt(iAdjacent));
						int y2 = yAdjacent + GridUtils.ty(pds.getFdirAt(iAdjacent));
						int fdirCell = y2 * pds.getColCount() + x2;
						if (fdirCell == front) {
							neighbors.add(iAdjacent);
						}
					}
				}
			}

			// An edge pixel is a delineation cell with at least one neighbour outside the
			// delineation at lower elevation.
			for (Integer pixel : pixels) {
				int py = pixel / pds.getColCount();
				int px = pixel - py * pds.getColCount();
				for (int k = 1; k <= 8; k++) {
					int xAdjacent = px + GridUtils.tx(k);
					int yAdjacent = py + GridUtils.ty(k);
					if (xAdjacent < 0 || xAdjacent >= pds.getColCount() || yAdjacent < 0
							|| yAdjacent >= pds.getRowCount()) {
						continue;
					}
					int iAdjacent = yAdjacent * pds.getColCount() + xAdjacent;

					if (!pixels.contains(iAdjacent) && pds.getDemAt(pixel) > pds.getDemAt(iAdjacent)) {
						edgePixels.add(pixel);
					}
				}
			}
			allDependencies.put(outlet, dependencies);
			allPixels.put(outlet, pixels);
			allEdgePixels.put(outlet, edgePixels);
		}

		// Write out delineations
		// Write edge pixels too.
		for (int i = 0; i < outlets.size(); i++) {
			int outlet = outlets.get(i);
			// Keep track of current and update to containing outlet (only one)
			int containingOutlet = outlet;
			// The containing map should be a tree. Go down it until there are
			// no other possible containing outlets.
			while (containingOutlets.containsKey(containingOutlet) && containingOutlets.get(containingOutlet).size() > 0) {
				containingOutlet = containingOutlets.get(containingOutlet).get(0);
			}
			WriteDelineation(outlet, allDependencies.get(outlet), allPixels.get(outlet).toArray(new Integer[0]), allEdgePixels.get(outlet).toArray(new Integer[0]), containingOutlet, location);
		}
	}

	// Writes a single delineation file: outlet, dependencies, cells, edge cells and containing outlet, one per line.
	public static void WriteDelineation(int outlet, List<Integer> dependencies, Integer[] cells, Integer[] edgePixels,
			int containingOutlet, String location) {
		// One file per outlet. An existing file with the same name is overwritten.
		final File delineationFullFile = new File(location, "Delineation-" + outlet + ".dln");
		try {
			FileWriter fWriter = new FileWriter(delineationFullFile);
			// wrap with buffered writer for better IO performance
			BufferedWriter writer = new BufferedWriter(fWriter);
			writer.write(outlet + "\n");
			// A null dependency list still writes an empty line, so the line positions in the file
			// stay fixed. Values on each list line are followed by a trailing space.
			if (dependencies != null) {
				for (int i = 0; i < dependencies.size(); i++) {
					writer.write(dependencies.get(i) + " ");
				}
			}
			writer.write("\n");
			for (int i = 0; i < cells.length; i++) {
				writer.write(cells[i] + " ");
			}
			writer.write("\n");
			for (int i = 0; i < edgePixels.length; i++) {
				writer.write(edgePixels[i] + " ");
			}
			writer.write("\n");
			writer.write(containingOutlet + "\n");
			writer.close();
			fWriter.close();
		} catch (java.lang.Exception e) {
			System.out.println("Error writing delineation: " + e.getMessage());
		}
	}

	/**
	 * Delineates each outlet, largest facc first, and assigns each delineation
	 * one of five colors such that no two contiguous delineations share a color.
	 * Gray is used when all five colors are taken by adjacent delineations.
	 *
	 * @param pds
	 *            - the PdemState holding the DEM and other information
	 * @param iOutlets
	 *            - the outlet cell indices to delineate
	 *
	 * @return a single-entry map from the delineation grid (cell values are
	 *         outlet indices) to the map from outlet index to color
	 */
	public static Map<AscGridProcessor, Map<Integer, Color>> getDelineationsAscGridAndFiveColorMap(PdemState pds, List<Integer> iOutlets) {


		// Cells never written below keep this value, which matches the nodata value given to the
		// grid.
		int nodataValue = -9999; // JPDEM's default grid nodata value
		Color nodataValueColor = Color.black;
		Color mapFailColor = Color.gray;   // no available color map when all existing colors are already used in an area
		List<Color> mapAreaColors = new ArrayList<Color>();
		mapAreaColors.add(Color.red);
		mapAreaColors.add(Color.blue);
		mapAreaColors.add(Color.green);
		mapAreaColors.add(Color.yellow);
		mapAreaColors.add(new Color(138, 43, 226));   // Blue Violet

		/* create and initialize a map from outlets to colors */
		Map<Integer, Color> outletsColorMap = new HashMap<Integer, Color>(iOutlets.size());
		/* create and initialize a delineation map */
		AscGridProcessor data = new AscGridProcessor(pds.getRowCount(), pds.getColCount(), pds.getCellSize(), pds.getYll(), pds.getXll(), -9999.0d, -9999.0d);
		// add area for nodataValue
		outletsColorMap.put(nodataValue, nodataValueColor);

		/*
		 * Assign each delineation to a color such that no
		 * two contiguous delineations have the same color.
		 */
	    /* Sort outlet copy - largest facc first */
	    List<Integer> sortedOutlets = new ArrayList<Integer>(iOutlets);
	    // Largest facc first, so larger delineations are coloured and written before the smaller
	    // ones nested in them. Later writes overwrite those cells with the smaller outlet's index.
	    Collections.sort(sortedOutlets, Collections.reverseOrder(new FaccSizeComparator(pds)));
	    for (int iOutlet : sortedOutlets) {
			// create a list to hold the cell indices of the current delineation
			List<Integer> delineatedCells = DelineatorEngineExperimental.doDelineate(pds, iOutlet);

			/* determine area color */
			Set<Color> unusedColors = new HashSet<Color>(mapAreaColors);

			/* for each delineation cell, find the non-dely adjacent cells and remove their colors from the unused list */
			for (int iCell : delineatedCells) {
				// check each of the kth cells
				for (int kDirection = 1; kDirection <= 8; kDirection++) {
					// get the index for the kth adjacent cell
					int iAdjacent = pds.getAdjacentCellIndex(iCell, kDirection);
					if (iAdjacent == -1) {
						continue;
					}
					// get the value for the kth cell
					int adjVal = (int) data.getValueAt(iAdjacent);
					// if this cell has already been assigned a color, remove this color as a choice for this delineation
					if (outletsColorMap.containsKey(adjVal)) {
						unusedColors.remove(outletsColorMap.get(adjVal));
					}
				}
			}
			// set a color for this delineation
			Color delineationColor = unusedColors.isEmpty() ?
					mapFailColor              // mapFailColor for no available color
					: unusedColors.iterator().next();  // otherwise get the first unused color in the list
			outletsColorMap.put(iOutlet, delineationColor);

			/* write delineation to data */
			for (int iCell : delineatedCells) {
				data.setValueAt(iCell, iOutlet);
			}
		}
		// The result holds exactly one entry: the delineation grid mapped to its outlet colour
		// table.
		Map<AscGridProcessor, Map<Integer, Color>> outmap = new HashMap<AscGridProcessor, Map<Integer, Color>>(1);
		outmap.put(data, outletsColorMap);

		return outmap;

	}

	/**
	 * Writes delineation with ASCII grid format
	 *
	 * @param ascGrid the grid to write
	 * @param fullFileLocation the destination file
	 */
	public static void writeAscGrid(AscGrid ascGrid, File fullFileLocation) {

		// use a print writer for convenience
		PrintWriter writer = null;

		try {
			writer = new PrintWriter(fullFileLocation);

			// Write file header
			// Values that don't apply to delineations have been hardcoded.
			writer.write((SpatialFileHeader.getStateText(ascGrid.getRowCount(), ascGrid.getColCount(), ascGrid.getCellSize(), 0.0d, 0.0d, false, -9999f)));

			// write grid data
			int iCell;

			/* write data rows starting from top row */
			for (int iRow = 0; iRow < ascGrid.getRowCount(); iRow++) {
				for (int iCol = 0; iCol < ascGrid.getColCount(); iCol++) {
					// determine this cell index
					iCell = ascGrid.getCellIndex(iRow, iCol);
					// separate this value from the previous one
					if (iCol > 0) {
						writer.write(" ");
					}
					writer.write(String.valueOf(ascGrid.getValueAt(iCell)));
				}
				// mark the end of this row
				writer.write("\n");
			}
		} catch (Exception e) {
			System.out.println("Error writing file: " + fullFileLocation.getPath());
			System.out.println("Exception caught: " + e.toString());
		} finally {
			// Closed in finally so that the file handle is released even when writing throws.
			if (writer != null) {
				writer.close();
			}
		}
	}

}
