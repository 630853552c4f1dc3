package gov.zenleza.jpdem;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;

public class MapImagerSimpleHsb extends MapImagerBase {

	@Override
	public String getShortDescriptionText() {
		return "Simple HSB Image Rendering" ;
	}

	@Override
	public String getHtmlDescriptionText() {
		return "<html>Renders cells with Hue-Saturation-Brightness colors based on cell values.<br>" +
				"May provide better contrast for maps with a few distinct values that are close in magnitude.<br>" +
				"(For example: a cover ID or soil ID map.)<br>" +
				"Does not usually provide improved rendering for a typical DEM map.</html>" ;
	}

	private static final int alpha = 255 ;

	private static final int[] noDataPixel = { 0x00, 0x00, 0x00, alpha } ;	// black indicator (change 'noDataPixel' array for other color)
	private static final int[] outletPixel = { 0x00, 0xff, 0x00, alpha } ;

	// TODO: allow controller or user to set highlightPixel color values
	
	// highlighted cells
	private static final int[] highlightPixel =
		{
			0xff, 0xff, 0xff, alpha
		};

	private static final float MIN_HUE = 1.0f ;
	private static final float MAX_HUE = 240.0f ;
	private static final float SATURATION = 0.8f ;
	private static final float BRIGHTNESS = 0.8f ;

	private static final float HUE_RANGE = MAX_HUE - MIN_HUE ;

	@Override
	public BufferedImage createMapImage(PdemStateProcessor pds, List<Integer> highlightCellIndices) {
		if (pds == null) {
			return super.createMapImage(pds, highlightCellIndices) ;
		}

		int actualWidth = pds.getColCount() ;
		int actualHeight = pds.getRowCount() ;
		BufferedImage bimActual = new BufferedImage(actualWidth, actualHeight, BufferedImage.TYPE_INT_ARGB) ;
		WritableRaster bimRaster = bimActual.getRaster() ;

		double minValue = pds.getMinZ() ;
		double maxValue = pds.getMaxZ() ;
		// A zero range is not caught here, so a constant map divides 0 by 0.
		double valueRange = maxValue - minValue ;
		if (valueRange < 0.0) {
			valueRange = 1.0 ;	// guard against a negative value range
		}

		int[] pixel = { 0x00, 0x00, 0x00, alpha } ;
		int[] hasDataPixel = pixel ;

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
				
					// getHSBColor uses only the fraction part of hue, so the 1..240 degree hue
					// is scaled to a fraction of the colour wheel.
					float hue = (float) ((((demVal - minValue) * HUE_RANGE) / valueRange + MIN_HUE) / 360.0) ;
					Color c = Color.getHSBColor(hue, SATURATION, BRIGHTNESS) ;
					hasDataPixel[0] = c.getRed() ;
					hasDataPixel[1] = c.getGreen() ;
					hasDataPixel[2] = c.getBlue() ;
					displayPixel = hasDataPixel ;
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
		
		// Highlights go over the value colours, and the outlet then over both.
		colorOverlayCells(bimRaster, highlightPixel, highlightCellIndices, pds) ;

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
