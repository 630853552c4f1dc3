package gov.zenleza.jpdem;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;

/**
 * Special map mode for showing the result of a 'difference' operation.<br>
 * Positive values are shown as a green shade, negative values as a red shade.<br>
 * Zero difference cells are rendered white.<br>
 * Nodata cells are rendered black, the outlet cell is rendered gray.<br>
 */
public class MapImagerDifferenceValues extends MapImagerBase {

	@Override
	public String getShortDescriptionText() {
		return "DEM Difference Image Rendering" ;
	}

	@Override
	public String getHtmlDescriptionText() {
		return "<html>Special rendering mode for rendering the result of a difference operation on two DEM maps.<br>" +
				"Outlet cell is grey, nodata cells are black, zero difference (value == 0) cells are white.<br>" +
				"Negative-value cells are rendered in red-scale shading (darker red == more negative).<br>" +
				"Postive-value cells are rendered in green-scale shading (darker green == more positive).<br>" +
				"Does not usually provide improved rendering for a typical DEM map.</html>" ;		
	}

	private static final int alpha = 255 ;
	private static int[] outletPixel = { 140, 140, 140, alpha } ;
	private static int[] noDiffPixel = { 255, 255, 255, alpha } ;	// white
	// NO_DATA black
	private static int[] noDataPixel = 
		{
			0x00,0x00,0x00,alpha
		};	

	// highlighted cells cyan
	private static final int[] highlightPixel =
		{
			0x00, 0xff, 0xff, alpha
		};
		

	@Override
	public BufferedImage createMapImage(PdemStateProcessor pds, List<Integer> highlightCellIndices) {
		if (pds == null) {
			return super.createMapImage(pds, highlightCellIndices);
		}

		int actualWidth = pds.getColCount() ;
		int actualHeight = pds.getRowCount() ;
		BufferedImage bimActual = new BufferedImage(actualWidth, actualHeight, BufferedImage.TYPE_INT_ARGB) ;
		WritableRaster bimRaster = bimActual.getRaster() ;

		double minValue = pds.getMinZ() ;
		double maxValue = pds.getMaxZ() ;
		double negValueRange = Math.abs(minValue) ;
		double posValueRange = maxValue ;

		// This one array is reused for every shaded cell; setPixel copies its values at once, so
		// each cell still gets its own colour.
		int[] pixel = { 0x00, 0x00, 0x00, alpha } ;


		for (int iCell = 0; iCell < pds.getCellCount(); ++iCell) {

			boolean noData = pds.isNoDataAt(iCell) ;
			double demVal = pds.getDemAt(iCell) ;

			int[] displayPixel ;

			// determine cell color values
			int iCol = pds.getColIndex(iCell) ;
			int iRow = pds.getRowIndex(iCell) ;
			if (noData == false) {
				if ((iCol == pds.getOutletX()) && (iRow == pds.getOutletY())) {
					displayPixel = outletPixel ;
				}
				else {
					// ensure 'demVal' is in range ['minVal', 'maxVal']
					if (demVal < minValue) {
						demVal = minValue ;
					}
					if (demVal > maxValue) {
						demVal = maxValue ;
					}
					if (demVal < 0.0) {
						// Clamping puts |demVal| at or below |minValue|, so red runs 200..255; a
						// value at the minimum gives 200 + 55 = 255.
						pixel[0] = (int) (200.0 + (Math.abs(demVal) * 55.0 / negValueRange)) ;
						pixel[1] = 0x00 ;
						pixel[2] = 0x00 ;
						displayPixel = pixel ;
					}
					else if (demVal > 0.0) {
						pixel[0] = 0x00 ;
						// Green runs 200..255 by the same rule; e.g. maxValue 10 and demVal 5 give
						// 200 + 27.5, truncated to 227.
						pixel[1] = (int) (200.0 + (demVal * 55.0 / posValueRange)) ;
						pixel[2] = 0x00 ;
						displayPixel = pixel ;
					}
					else {
						displayPixel = noDiffPixel ;
					}
				}

			}
			else {
				displayPixel = noDataPixel ;
			}
			bimRaster.setPixel(iCol, iRow, displayPixel) ;

			boolean dumpDetails = false ;
			if (dumpDetails) {
				System.out.println(getDetailsText(iCell, iCol, iRow, noData, demVal, displayPixel)) ;
			}
		}

		// Highlights are drawn after the cell pass so they cover the value shading.
		super.colorOverlayCells(bimRaster, highlightPixel, highlightCellIndices, pds) ;			
		
		// set outlet coloring (even if already totally black due to nodata)
		int iOutCol = pds.getOutletX() ;
		int iOutRow = pds.getOutletY() ;
		if ((iOutCol >= 0) && (iOutRow >= 0)) {
			// The outlet is drawn last so it stays gray even over a nodata or highlighted cell; a
			// negative index means there is no outlet.
			bimRaster.setPixel(iOutCol, iOutRow, outletPixel) ;
		}

		// finally: create the scaled (zoomed) image for viewing
		int zoom = pds.getScale() ;
		return getScaledMapImage(bimActual, zoom) ;
	}

}
