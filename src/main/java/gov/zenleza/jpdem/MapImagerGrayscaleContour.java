/*
 * Renders a DEM grid as one pixel per cell, sorted into 16 gray levels between the floored minimum
 * and ceiled maximum, with nodata cells in blue. Overlays follow in a fixed order (dm cells,
 * highlighted cells, cached outlets, then the main outlet), so each later layer overwrites earlier
 * ones. The raster is then zoomed by the processor's scale.
 */
package gov.zenleza.jpdem;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.List;

public class MapImagerGrayscaleContour extends MapImagerBase {

	@Override
	public String getShortDescriptionText() {
		return "Grayscale Contour Image Rendering" ;
	}

	@Override
	public String getHtmlDescriptionText() {
		return "<html>Renders cells in grayscale, grouped by value into 16 level.<br>" +
				"Black = lowest values, White = highest values, Blue = NoData Value.<br>" +
				"In conjunction with Standard mode this mode may help visualize DEM topography.</html>" ;
	}

	private static final int alpha = 255 ;

	// NO_DATA blue indicator (change 'noDataPixel' array for other color)
	private static final int[] noDataPixel =
		{
			0x00, 0x00, 0xff, alpha
		};

	private static final int[] outletPixel = { 0x00, 0xff, 0x00, alpha } ;
	private static final int[] subOutletPixel =
		{
			0x98, 0xfb, 0x98, alpha
		} ;

	/* CONTOUR Colors */
	private static List<int[]> contourColors =
			new ArrayList <int[]>() ;
	static {
		// Level i gets gray 16*i-1, giving 15, 31, up to 255; OR with zero leaves it unchanged,
		// and alpha comes from the pixel buffer.
		for (int i = 1 ; i <= 16 ; ++i) {
			int factor = (16 * i) - 1 ;
			int redVal = 0x00 | factor ;	// gray scale mapping, 16 levels
			int grnVal = 0x00 | factor ;
			int bluVal = 0x00 | factor ;
			int[] contourColor =
				{
						redVal,grnVal,bluVal
				} ;
			contourColors.add(contourColor) ;
		}
	}
	

	// 'highlightedCellIndices' coloring
	private static final int[] highlightPixel =
		{
			0xe9, 0x73, 0xff, alpha
		};
	
	// 'dmCellIndices' coloring
	private static final int[] dmPixel =
		{
			0x20, 0xb2, 0xaa, alpha
		};	

	@Override
	public BufferedImage createMapImage(PdemStateProcessor pds, List<Integer> highlightCellIndices) {

		if (pds == null) {
			return super.createMapImage(pds, highlightCellIndices) ;
		}

		double colorBins = contourColors.size() ;

		int actualWidth = pds.getColCount() ;
		int actualHeight = pds.getRowCount() ;
		BufferedImage bimActual = new BufferedImage(actualWidth, actualHeight, BufferedImage.TYPE_INT_ARGB) ;
		WritableRaster bimRaster = bimActual.getRaster() ;

		// Rounding outward keeps every data value inside the range, e.g. minZ 100.4 and maxZ 199.6
		// give 100 and 200, a range of 100.
		double rangeMax = Math.ceil(pds.getMaxZ()) ;
		double rangeMin = Math.floor(pds.getMinZ()) ;
		double valueRange = rangeMax - rangeMin ;
		if (valueRange < 0.0) {
			valueRange = 1.0 ;	// guard against a negative value range
		}

		int[] pixel = { 0x00, 0x00, 0x00, alpha } ;
		// One buffer is reused for every cell; setPixel copies its samples into the raster, so
		// later cells do not alter earlier pixels.
		int[] hasDataPixel = pixel ;

		for (int iCell = 0; iCell < pds.getCellCount(); ++iCell) {

			boolean noData = pds.isNoDataAt(iCell) ;

			// determine cell color values
			int iCol = pds.getColIndex(iCell) ;
			int iRow = pds.getRowIndex(iCell) ;

			double cellValue = pds.getDemAt(iCell) ;

			double adjValueFraction = (cellValue - rangeMin) / valueRange ;
			// With range 100..200, value 150 gives index 8 and gray 143; value 200 gives 16, which
			// the clamp pulls back to 15 (white). Clamping keeps contourColors.get in bounds for
			// any value.
			int colorIndex = (int) (adjValueFraction * colorBins) ;
			if (colorIndex < 0) {
				colorIndex = 0 ;
			}
			if (colorIndex >= contourColors.size()) {
				colorIndex = contourColors.size() - 1 ;
			}

			int[] displayPixel ;
			if (noData == true) {
				displayPixel = noDataPixel ;
			}
			else {
				hasDataPixel[0] = contourColors.get(colorIndex)[0] ;
				hasDataPixel[1] = contourColors.get(colorIndex)[1] ;
				hasDataPixel[2] = contourColors.get(colorIndex)[2] ;
				displayPixel = hasDataPixel ;
			}
			bimRaster.setPixel(iCol, iRow, displayPixel) ;

			boolean dumpDetails = false ;
			if (dumpDetails) {
				System.out.println(getDetailsText(iCell, iCol, iRow, noData, cellValue, displayPixel)) ;
			}
		}

		// Highlights are painted after dm cells, so a cell in both lists shows the highlight
		// color.
		super.overlayDmCells(bimRaster, dmPixel, pds) ;			
		super.colorOverlayCells(bimRaster, highlightPixel, highlightCellIndices, pds) ;			

		// Cached outlets go in before the main outlet, so the main outlet's brighter green wins if
		// it is also cached.
		super.colorOverlayCells(bimRaster, subOutletPixel, pds.getOutletsCache(), pds) ;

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

}
