package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapImagerFiveColorAlgorithm extends MapImagerBase {

	@Override
	public String getShortDescriptionText() {
		return "Five-Color Mapping Image Rendering" ;
	}

	@Override
	public String getHtmlDescriptionText() {
		return "<html>Groups cells by their integer (truncated if floating-point) values and attempts a five-color mapping<br>" +
				"based on those cell groupings.  May work well for visualizing cover ID or soil ID maps.<br>" +
				"Outlet cell is white, nodata cells are black.<br>" +
				"Does not usually provide improved rendering for a typical DEM map.<br>" +
				"The five-color algorithm may fail on some maps; failure to find a unique color yields gray cells<br>" + 
				"wherever the five-color algorithm breaks down.</html>" ;		
		
	}

	private static final int alpha = 255 ;

	// NO_DATA black
	private static final int[] noDataPixel = 
		{
			0x00,0x00,0x00,alpha
		};	

	// OUTLET white
	private static final int[] outletPixel =
		{
			0xff,0xff,0xff,alpha
		};
	
	// highlighted cells
	private static final int[] highlightPixel =
		{
			0xe9, 0x73, 0xff, alpha
		};
	

	@Override
	public BufferedImage createMapImage(PdemStateProcessor pds, List<Integer> highlightCellIndices) {
		if (pds == null) {
			return super.createMapImage(pds, highlightCellIndices) ;
		}
		
		// The graph-colouring path runs only when this is false; as set, the older colorer is
		// always used.
		boolean useOldColorer = true ;

		Map<Integer, Color> cellValueColors = new HashMap <Integer, Color>() ;
		
		if (useOldColorer) {
			// first: get map of areas/colors as vertex/color pairs
			cellValueColors = getFiveColorMap(pds) ;
		}
		else {
			// get map of areas/colors as vertex/color pairs via graph coloring
			graphColoring(pds, 5, cellValueColors) ;
			
		}
		

		int actualWidth = pds.getColCount() ;
		int actualHeight = pds.getRowCount() ;
		BufferedImage bimActual = new BufferedImage(actualWidth, actualHeight, BufferedImage.TYPE_INT_ARGB) ;
		WritableRaster bimRaster = bimActual.getRaster() ;

		int[] pixel = { 0x00, 0x00, 0x00, alpha } ;
		// This aliases 'pixel'; the channels are overwritten per cell and copied out by setPixel
		// before the next cell.
		int[] hasDataPixel = pixel ;

		for (int iCell = 0; iCell < pds.getCellCount(); ++iCell) {
			
			boolean noData = pds.isNoDataAt(iCell) ;

			// determine cell color values; cells whose value has no color are treated as nodata
			int cellValue =  (int) pds.getDemAt(iCell) ;
			if (cellValueColors.containsKey(cellValue) == true) {
				Color cellColor =  cellValueColors.get(cellValue) ;
				hasDataPixel[0] = cellColor.getRed() ;
				hasDataPixel[1] = cellColor.getGreen() ;
				hasDataPixel[2] = cellColor.getBlue() ;
			}
			else {
				// A value that got no colour from the chosen colouring is drawn as nodata, even if
				// the cell holds data.
				noData = true ;
			}
			int iCol = pds.getColIndex(iCell) ;
			int iRow = pds.getRowIndex(iCell) ;
			int[] displayPixel ;
			if (noData == false) {
				displayPixel = hasDataPixel ;
			}
			else {
				displayPixel = noDataPixel ;
			}
			bimRaster.setPixel(iCol, iRow, displayPixel) ;

			boolean dumpDetails = false ;
			if (dumpDetails) {
				System.out.println(getDetailsText(iCell, iCol, iRow, noData, cellValue, displayPixel)) ;
			}
		}

		super.colorOverlayCells(bimRaster, highlightPixel, highlightCellIndices, pds) ;			

		// set outlet coloring (even if already totally black due to nodata)
		int iOutCol = pds.getOutletX() ;
		int iOutRow = pds.getOutletY() ;
		if ((iOutCol >= 0) && (iOutRow >= 0)) {
			bimRaster.setPixel(iOutCol, iOutRow, outletPixel) ;
		}

		// finally: create the scaled (zoomed) image for viewing
		int zoom = pds.getScale() ;
		return getScaledMapImage(bimActual, zoom) ;
	}
	
	
	private static Map<Integer, List<Integer>> getCellsGroupedByValue(PdemStateProcessor pds) {
		Map<Integer, List<Integer>> cellGroups = new HashMap <Integer, List<Integer>>() ;
		for (int iCell = 0 ; iCell < pds.getCellCount() ; ++iCell) {
			// Nodata cells are grouped by their own value too, so they become a group like any
			// other.
			int cellValue = (int) pds.getDemAt(iCell) ;
			if (cellGroups.containsKey(cellValue) == false) {
				cellGroups.put(cellValue, new ArrayList <Integer>()) ;
			}
			cellGroups.get(cellValue).add(iCell) ;
		}		
		
		return cellGroups ;		
	}
	
	private static int[][] getGraphFromCellGroups(PdemStateProcessor pds, Map<Integer, List<Integer>> pGroups) {
		
		// pGroups maps each cell value to the indices of the cells having that value
		// populate graph[][] as a set of edges [1] between source/dest groups at [i][j]
				
		// 1 for edge
		// 0 for no edge
		int[][] graph = new int[pGroups.size()][pGroups.size()] ;
		
		// outer loop over source cell groups
		int i = 0 ;
		for (int cellValue1 : pGroups.keySet()) {
			
			List<Integer> cellValue1Group = pGroups.get(cellValue1) ;
			for (Integer iCell : cellValue1Group) {

				// inner loop over all neighbor directions
				for (int kDirection = 1 ; kDirection <= 8 ; ++kDirection) {
					int iAdjacent = pds.getAdjacentCellIndex(iCell, kDirection) ;
					if (iAdjacent >= 0) {
						// Neighbours inside the same group add no edge; List.contains is a linear
						// scan, so cost grows with group size.
						if (cellValue1Group.contains(iAdjacent) == true) {
							continue ;
						}
						
						int j = 0 ;
						for (int cellValue2 : pGroups.keySet()) {
							// This compares a group key with a cell index, two different
							// quantities, so it only skips a group whose value equals the cell
							// index.
							if (cellValue2 != iCell) {
								List<Integer> cellValue2Group = pGroups.get(cellValue2) ;

								// if edge found then set graph[][] to 1 for this edge
								if (cellValue2Group.contains(iAdjacent) == true) {
									graph[i][j] = 1 ;
								}
							}
							++j ;
						}
					}
				}
			}
			++i ;
		}
		return graph ;
	}
	
	boolean isSafe(int v, int graph[][], int color[], int c) 
	{ 
		for (int i = 0; i < graph.length; i++) 
			if (graph[v][i] == 1 && c == color[i]) 
				return false; 
		return true; 
	} 

	/* A recursive utility function to solve m 
	coloring  problem */
	boolean graphColoringUtil(int graph[][], int m, int color[], int v) 
	{ 
		
		/* base case: If all vertices are assigned 
		a color then return true */
		if (v == graph.length) 
			return true; 
	
		/* Consider this vertex v and try different 
		colors */
		for (int c = 1; c <= m; c++) 
		{ 
			/* Check if assignment of color c to v 
			is fine*/
			if (isSafe(v, graph, color, c)) 
			{ 
				color[v] = c; 
	
				/* recur to assign colors to rest 
				of the vertices */
				if (graphColoringUtil(graph, m, color, v + 1)) 
					return true; 
	
				/* If assigning color c doesn't lead 
				   to a solution then remove it */
				color[v] = 0; 
			} 
		} 
	
		/* If no color can be assigned to this vertex 
		   then return false */
		return false; 
	} 
	
	boolean graphColoring(PdemStateProcessor pds, int m, Map<Integer, Color> cellValueColors) {

		Map<Integer, List<Integer>> groups = getCellsGroupedByValue(pds) ;

		// get adjacency graph for nodes (cells) between groups	
		int[][] graph = getGraphFromCellGroups(pds, groups) ;

		int[] color = new int[graph.length] ;
		for (int i = 0 ; i < graph.length ; ++i) {
			color[i] = 0 ;
		}

		// Plain backtracking: time can grow exponentially with the number of value groups.
		boolean canColor = graphColoringUtil(graph, m, color, 0) ;
		if (canColor == false) {
			System.out.println("Solution does not exist") ;
			return false ;
		}
		
		// populate 'cellValueColors' using 'color' and list of colors
		// the assignment of colors below is arbitrary
		List<Color> mapAreaColors = new ArrayList<Color>() ;
		mapAreaColors.add(Color.red) ;
		mapAreaColors.add(Color.blue) ;
		mapAreaColors.add(Color.green) ;
		mapAreaColors.add(Color.yellow) ;
		mapAreaColors.add(new Color(0x8A, 0x2B, 0xE2)) ;	// BlueViolet

		int i = 0 ;
		for (int cellValue : groups.keySet()) {
			// Colour numbers run 1..m, so the minus one indexes the five-entry list; m above 5
			// would run past it.
			cellValueColors.put(cellValue, mapAreaColors.get(color[i++]-1)) ;
		}

		return true ;
	}
	
	
	@Deprecated
	protected static Map<Integer, Color> getFiveColorMap(PdemStateProcessor pds) {
		
		int nodataValue = -9999 ;
		Color nodataValueColor = Color.black ;
		Color mapFailColor = Color.gray ;
		
		// NOTE: We want the colors in this order for consistent behavior.
		
		List<Color> mapAreaColors = new ArrayList <Color>() ;
		mapAreaColors.add(Color.red) ;
		mapAreaColors.add(Color.blue) ;
		mapAreaColors.add(Color.green) ;
		mapAreaColors.add(Color.yellow) ;
		mapAreaColors.add(new Color(0x8A, 0x2B, 0xE2)) ;	// BlueViolet
		
		// create groups and coloring maps 
		
		Map<Integer, List<Integer>> cellsGroupedByValue = getCellsGroupedByValue(pds) ;
		Map<Integer, Color> cellValuesColorMap = new HashMap <Integer, Color>() ;
		// This grid starts all at nodata and gets each group's value only after that group is
		// coloured, so neighbours not yet coloured read as nodata and limit no choice.
		AscGrid data = new AscGrid(pds.getRowCount(), pds.getColCount(), pds.getCellSize(), 
				pds.getYll(), pds.getXll(), nodataValue, nodataValue) ;
		// Mapping nodata to black first also takes black out of play; it is not among the five
		// area colours in any case.
		cellValuesColorMap.put(nodataValue, nodataValueColor) ;
				
		// for each cell value group, assign a color not used by any neighboring group
		for (int cellValue : cellsGroupedByValue.keySet()) {
			List<Integer> cellValueGroup = cellsGroupedByValue.get(cellValue) ;
			
			// Get the candidate colors for targetted cellValue
			// for each cell in the group, check each of its neighbors 
			// remove any color already used by any neighbor
			
			Set<Color> unusedColors = new HashSet <Color>(mapAreaColors) ;
			for (Integer iCell : cellValueGroup) {
				for (int kDirection = 1 ; kDirection <= 8 ; ++kDirection) {
					int iAdjacent = pds.getAdjacentCellIndex(iCell, kDirection) ;
					if (iAdjacent >= 0) {
						int adjVal = (int) data.getValueAt(iAdjacent) ;
						if (adjVal == (int) pds.getDemAt(iAdjacent) && cellValuesColorMap.containsKey(adjVal) == true) {
							unusedColors.remove(cellValuesColorMap.get(adjVal)) ;
						}
					}					
				}
			}
			
			// assign color to all points of cellValue
			//	(or failure indicator)
			Color cellValueColor ;
			if (unusedColors.isEmpty() == true) {
				// no color could be found
				cellValueColor = mapFailColor ;
			}
			else {
				// A HashSet iterator gives no fixed order, so which free colour is picked may not
				// follow the list order.
				cellValueColor = unusedColors.iterator().next() ;
			}
			
			// If a real cell value equals -9999, this replaces the black set for nodata.
			cellValuesColorMap.put(cellValue, cellValueColor) ;
			
			// record cellValue for cells so adjacent cell checks work
			for (Integer iCell : cellValueGroup) {
				data.setValueAt(iCell, cellValue) ;
			}
		}
		   
		return cellValuesColorMap ;
	}


}
