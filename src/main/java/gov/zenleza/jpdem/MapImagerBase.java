package gov.zenleza.jpdem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;

/**
 * The base class for various Map Graphic objects that understand the basics of raster math.
 *
 */
public class MapImagerBase 
{
public String getShortDescriptionText() { return ""; }
public String getHtmlDescriptionText() { return ""; }

public MapImagerBase() { }
/**
 * This base version draws only a fixed message into a transparent 300x300 ARGB image.
 */
public BufferedImage createMapImage(PdemStateProcessor pds, List<Integer> highlightCellIndices) {
    String defaultMessage = "No Image Data Available";
    int w = 300;
    int h = 300; 
    BufferedImage bim = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = (Graphics2D)bim.getGraphics();
    int fontHeight = g2.getFontMetrics().getHeight();
    int xText = 10;
    // drawString positions text by its baseline, so adding the font height keeps the message below
    // the top edge.
    int yText = 10 + fontHeight;
    g2.setColor(new Color(0, 0, 128, 255));
    g2.drawString(defaultMessage, xText, yText);
    return bim;
}



/**
 * Cell column and row become pixel x and y, so the raster must be at native scale, one pixel per
 * cell. A null list draws nothing. For a TYPE_INT_ARGB raster, pixelArgb holds red, green, blue
 * and alpha samples.
 */
protected static void colorOverlayCells(WritableRaster bimRaster, int[] pixelArgb, List<Integer> overlayCellIndices, PdemStateProcessor pds) {
    if (overlayCellIndices == null) return;
    for (int iHighlight : overlayCellIndices) {
        int iCol = pds.getColIndex(iHighlight);
        int iRow = pds.getRowIndex(iHighlight);
        bimRaster.setPixel(iCol, iRow, pixelArgb);
    } 
}

/**
 * Must run after the terrain is drawn, since it overwrites the pixel of every DM cell whose value
 * is 0.
 */
protected static void overlayDmCells(WritableRaster bimRaster, int[] dmCellArgb, PdemStateProcessor pds) {
    // Only when a computation domain is set and its DM cells are to be highlighted
    if (!pds.isComputationDomainSet() || !pds.highlightDmCells()) return;

    // Slap some color on top of all the DM cells whose value is 0.
    // __NOTE__: DM cells will "shine through" on top of the terrain image.
    for (int iCell = 0; iCell < pds.getCellCount(); iCell++) {
        int iCol = pds.getColIndex(iCell);
        int iRow = pds.getRowIndex(iCell);
        if (pds.getDmAt(iCell) == 0) {
            bimRaster.setPixel(iCol, iRow, dmCellArgb);
        }
    }
}


/**
 * A negative zoom shrinks by integer division and a positive one grows. Width 301 gives 150 at
 * zoom -2 and 903 at zoom 3.
 */
protected static int getScaledValue(int actual, int zoom) {
    if (zoom < -1) { // shrink
        return (actual / Math.abs(zoom));
    } else if (zoom > 1) { // grow
        return (actual * zoom);
    } else { // zoom of -1, 0 or 1 keeps the actual size
        return actual;
    }
}


protected static BufferedImage getScaledMapImage(BufferedImage bimActual, int iScale) {
    // Do nothing if the zoom is actual size
    if (iScale >= -1 && iScale <= 1) return bimActual;
    
    // Compute new dimensions
    int scaledWidth = getScaledValue(bimActual.getWidth(), iScale);
    // A shrink needs each dimension to be at least the absolute value of iScale, because a zero
    // size makes the BufferedImage constructor throw.
    int scaledHeight = getScaledValue(bimActual.getHeight(), iScale);
    
    // Generate a new image using our desired parameters
    BufferedImage bimScaled = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);

    Graphics2D g2 = bimScaled.createGraphics();
    // Nearest-neighbour keeps each cell a solid block of its own colour instead of blending it
    // with its neighbours.
    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    g2.drawImage(bimActual, 0,0, scaledWidth, scaledHeight, null);
    
    bimActual = null;
    
    return bimScaled;
}


// -------------------------------------------------------------------------- //
// getDetailsText
// -------------------------------------------------------------------------- //

/**
 * Return a String of information details about the cell at <em>iCell / iCol / iRow</em> in
 * a Map Panel View.
 * 
 * @param iCell The cell index where the mouse cursor is located.
 * @param iCol The column index where the mouse cursor is located.
 * @param iRow The row index where the mouse cursor is located.
 * @param isNoData Flag indicating whether the pdemValue is a "NoData" value.
 * @param cellValue The DEM cell value as found in the PdemState.
 * @param displayPixel The Pixels value from the Data Raster (its red, green, blue, and alpha).
 * @return A single-line text of the cell details.
 */
protected static String getDetailsText(int iCell, int iCol, int iRow, boolean isNoData, double cellValue, int[] displayPixel) {
    // displayPixel needs at least four samples, read as red, green, blue and alpha.
    StringBuilder sb = new StringBuilder("bim:");
    sb.append(new StringBuilder(" iCell=").append(iCell).toString());
    sb.append(new StringBuilder(" iCol=").append(iCol).toString());
    sb.append(new StringBuilder(" iRow=").append(iRow).toString());
    sb.append(new StringBuilder(" noData=").append(isNoData).toString());
    sb.append(new StringBuilder(" celVal=").append(cellValue).toString());
    sb.append(new StringBuilder(" red=").append(displayPixel[0]).toString());
    sb.append(new StringBuilder(" grn=").append(displayPixel[1]).toString());
    sb.append(new StringBuilder(" blu=").append(displayPixel[2]).toString());
    sb.append(new StringBuilder(" alp=").append(displayPixel[3]).toString());
    
    return sb.toString();
}
}
