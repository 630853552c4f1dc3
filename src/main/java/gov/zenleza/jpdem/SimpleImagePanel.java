/*
 * Builds and shows a categorical raster picture of an AscGrid. createDemImage gives each cell one
 * pixel, coloured by its truncated value through a colour map, whites out the highlighted cells,
 * then scales the result by an integer zoom using getScaledValue; the panel just paints a fixed
 * image at its top-left.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class SimpleImagePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private BufferedImage image;

	public SimpleImagePanel(BufferedImage image) {
		this.image = image;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(image != null) {
			g.drawImage(image, 0, 0, null);
		}
	}
	
	/**
	 * Cell values are cast to int, so 3.7 and 3.2 share the colour for key 3. Cells whose key is
	 * missing from colorMap stay opaque black. Highlights are drawn after all cells, so they
	 * always win. Zoom -1, 0 and 1 return the unscaled image.
	 */
	public static BufferedImage createDemImage(AscGrid ascGrid, int zoom, List<Integer> highlightIndices, Map<Integer, Color> colorMap) {
		

		int actualWidth = ascGrid.getColCount();
		int actualHeight = ascGrid.getRowCount();
		
		BufferedImage bimActual = new BufferedImage(actualWidth, actualHeight, BufferedImage.TYPE_INT_ARGB);
		WritableRaster bimRaster = bimActual.getRaster();
		int alpha = 255;
		int[] noDataPixel = new int[] {0, 0, 0, alpha}; //black, fully opaque
		// This array is overwritten for each coloured cell; setPixel copies its values, so reusing
		// it does not affect earlier pixels.
		int[] hasDataPixel = new int[] {0, 0, 0, alpha}; //re-set from colorMap for each cell
		for(int iCell=0;iCell<ascGrid.getCellCount();iCell++) {
			int celVal = (int)ascGrid.getValueAt(iCell);
			boolean hasColor = colorMap.containsKey(celVal);

			if(colorMap.containsKey(celVal)) {
				Color displayColor = colorMap.get(celVal);
				hasDataPixel[0] = displayColor.getRed();
				hasDataPixel[1] = displayColor.getGreen();
				hasDataPixel[2] = displayColor.getBlue();
			}

			int iCol = ascGrid.getColIndex(iCell);
			int iRow = ascGrid.getRowIndex(iCell);
			int[] displayPixel = hasColor ? hasDataPixel : noDataPixel;
			bimRaster.setPixel(iCol, iRow, displayPixel);
		}
		
		if(highlightIndices != null) {
			int[] highlightPixel = new int[] {255, 255, 255, alpha}; //white, fully opaque
			for(int iHighlight : highlightIndices) {
				int iCol = ascGrid.getColIndex(iHighlight);
				int iRow = ascGrid.getRowIndex(iHighlight);
				bimRaster.setPixel(iCol, iRow, highlightPixel);
			}
		}
		
		if((zoom >= -1) && (zoom <= 1)) { //no zoom, actual size
			return bimActual;
		}
		//re-sized zoom
		int scaledWidth = getScaledValue(actualWidth, zoom);
		int scaledHeight = getScaledValue(actualHeight, zoom);
		BufferedImage bimScaled = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = bimScaled.createGraphics();

		// scale with nearest-neighbour interpolation so cells keep sharp edges
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g2.drawImage(bimActual, 0, 0, scaledWidth, scaledHeight, null);
		bimActual = null;

		return bimScaled;
	}
	
	/**
	 * Integer scaling: 100 at zoom 3 gives 300, and at zoom -3 gives 33 because the division
	 * truncates. The result has to stay above 0, or the BufferedImage constructor throws.
	 */
	public static int getScaledValue(int actual, int zoom) {
		if(zoom < -1) { //zoom out -2, -3 ...
			return actual / Math.abs(zoom);
		}
		
		if(zoom > 1) { //zoom-in 2, 3, 4, ...
			return actual * zoom;
		}
		return actual; //zoom -1, 0 and +1 ==> actual size
	}
	
}
