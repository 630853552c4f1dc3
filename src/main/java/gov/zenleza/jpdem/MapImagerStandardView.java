/*
 * Renders a processor's elevation grid into an RGBA image, one pixel per cell, and then passes it
 * on to be scaled by the processor's scale value. Each cell's colour blends normalized elevation
 * in red with normalized log flow accumulation in green. It switches to pure red for cells that
 * pass an enabled accumulation threshold, or to grey shading. In the cell pass, an optional
 * same-size overlay grid takes priority, then no-data, the main outlet and flat cells. Marked
 * cells, highlighted indices, cached outlets and finally the main outlet are then painted over the
 * result, so later layers win. A null processor is handed to the base class.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;

/**
 * The overlay grid set through setAscGridForOverlay persists across calls to createMapImage until
 * it is replaced.
 */
public class MapImagerStandardView extends MapImagerBase
{

    /**
     * Alpha shared by every fixed colour below; each array holds red, green, blue and alpha in the
     * order WritableRaster.setPixel expects for an ARGB image.
     */
    final private static int alpha = 255; // (opaque)
    final private static int[] flatPixel = {0, 255, 255, alpha};
    final private static int[] noDataPixel = {0, 0, 255, alpha};
    final private static int[] outletPixel = {0, 255, 0, alpha};
    final private static int[] subOutletPixel = {152, 251, 152, alpha};
    final private static int[] overlayPixel = {0, 100, 30, alpha};
    final private static int[] overlayAndThresholdPixel = {255, 185, 0, alpha};
    final private static int[] highlightPixel = {233, 115, 255, alpha};
    final private static int[] dmPixel = {32, 178, 170, alpha};
    /**
     * Overlay grid, used only when its dimensions match the processor's; a cell is overlaid when
     * its value is present and positive.
     */
    private AscGrid ascGrid;

    public void setAscGridForOverlay(AscGrid ascGrid)
    {
        this.ascGrid = ascGrid;
    }

    @Override
    public String getShortDescriptionText()
    {
        return "Standard Image Rendering";
    }

    @Override
    public String getHtmlDescriptionText()
    {
        return "<html>Renders cells in red-scale shading based on cell values.<br>If flow accumulation is available, shifts to grey-scale shading<br>with black-to-white indicating low-to-high flow accumulation values.<br>If delination information is available, the current watershed is overlaid<br>in red/blue shading, based on flow accumulation values.<br>This can display Threshold and/or Stream Channel data when they are available.</html>";
    }

    @Override
    public BufferedImage createMapImage(PdemStateProcessor pds, List<Integer> highlightCellIndices)
    {
        if (pds == null)
        {
            return super.createMapImage(pds, highlightCellIndices);
        }

        // An absent or mismatched grid turns the overlay off for this call rather than indexing
        // cells that do not line up.
        boolean hasOverlay = ascGrid != null && pds.sameDimensions(ascGrid);

        int actualWidth, actualHeight;
        actualWidth = pds.getColCount();
        actualHeight = pds.getRowCount();

        // Draw elevation details on a transparent image...
        BufferedImage bimActual = new BufferedImage(actualWidth, actualHeight, BufferedImage.TYPE_INT_ARGB);
        WritableRaster bimRaster = bimActual.getRaster();

        // Get min and range of z values
        double minZ = pds.getMinZ();
        double rangeZ = pds.getMaxZ() - minZ;
        // A negative range is replaced by 1, so the division below still gives a ratio that the
        // clamps can bound.
        if (rangeZ < 0)
        {
            rangeZ = 1;
        }

        // Establish range of accumulation values, if available
        double minLogFacc = pds.getMinLogFacc();
        double maxLogFacc = pds.getMaxLogFacc();
        double rangeLogFacc = maxLogFacc - minLogFacc;
        // When every cell has the same accumulation the range is zero; using 1 keeps every ratio
        // at zero instead of dividing by zero.
        if (rangeLogFacc == 0)
        {
            rangeLogFacc = 1;
        }

        // Draw cells
        int zoom, colorVal;
        float logFaccVal;
        double facc;
        double redVal, greenVal;
        boolean useThreshold;
        int[] pixel, hasDataPixel;
        boolean isNoDataPixel, isOverlayPixel, isThresholdPixel;

        // Reused colour buffer: alpha is fixed once here, and each branch below rewrites all three
        // colour channels, so no values carry over between cells. setPixel copies the samples into
        // the raster.
        hasDataPixel = new int[4];
        hasDataPixel[3] = alpha;

        for (int iCell = 0; iCell < pds.getCellCount(); iCell++)
        {
            isNoDataPixel = pds.isNoDataAt(iCell);
            isOverlayPixel = hasOverlay && !ascGrid.isNoDataAt(iCell) && ascGrid.getValueAt(iCell) > 0;
            isThresholdPixel = false;

            double demVal = pds.getDemAt(iCell);
            // Normalized, clamped to 0..1 and scaled to 0..255; e.g. minZ 100, maxZ 300 and a cell
            // at 250 give 150/200 = 0.75, then 191.25, which the int cast makes 191.
            redVal = ((demVal - minZ) / rangeZ);
            if (redVal < 0.0)
            {
                redVal = 0.0;
            }
            if (redVal > 1.0)
            {
                redVal = 1.0;
            }
            redVal *= 255.0;

            // Same normalization applied to the natural log of accumulation; the float cast
            // narrows the value before it is compared with the double bounds.
            logFaccVal = (float) Math.log(pds.getFaccAt(iCell));
            greenVal = ((logFaccVal - minLogFacc) / rangeLogFacc);
            if (greenVal < 0.0)
            {
                greenVal = 0.0;
            }
            if (greenVal > 1.0)
            {
                greenVal = 1.0;
            }
            greenVal *= 255.0;

            useThreshold = pds.getFaccThresholdEnabled();
            facc = pds.getFaccAt(iCell);
            if (facc > 0)
            {
                // In the linear context raw accumulation is compared with the threshold; e.g.
                // threshold 1000 and accumulation 1200 gives a red cell.
                if (useThreshold && pds.getFaccThresholdContext() == PdemStateProcessor.FaccThresholdContext.Linear
                    && facc >= pds.getFaccThreshold())
                {
                    hasDataPixel[0] = 255;
                    hasDataPixel[1] = 0;
                    hasDataPixel[2] = 0;
                    isThresholdPixel = true;

                }
                else if (useThreshold && pds.getFaccThresholdContext() == PdemStateProcessor.FaccThresholdContext.Log
                    && Math.log(facc) >= pds.getFaccThreshold())
                {
                    hasDataPixel[0] = 255;
                    hasDataPixel[1] = 0;
                    hasDataPixel[2] = 0;
                    isThresholdPixel = true;

                }
                else
                {
                    // With no threshold enabled, cells with a positive fid keep the red/green
                    // blend with blue fixed at 200. Every other cell reaching this point turns
                    // grey, including below-threshold cells when a threshold is enabled.
                    if (!useThreshold && pds.getFidAt(iCell) > 0)
                    {
                        hasDataPixel[0] = (int) redVal;
                        hasDataPixel[1] = (int) greenVal;
                        hasDataPixel[2] = 200;
                    }
                    else
                    {
                        // Grey level: higher log accumulation gives a darker cell
                        colorVal = (int) (255 * (1 - ((logFaccVal - minLogFacc) / rangeLogFacc)));
                        hasDataPixel[0] = colorVal;
                        hasDataPixel[1] = colorVal;
                        hasDataPixel[2] = colorVal;
                    }
                }
            }
            else
            {
                // Cells without positive accumulation always use the blend, with blue 200 only
                // where fid is positive.
                hasDataPixel[0] = (int) redVal;
                hasDataPixel[1] = (int) greenVal;
                hasDataPixel[2] = (pds.getFidAt(iCell) > 0 ? 200 : 0);
            }

            int iCol = pds.getColIndex(iCell);
            int iRow = pds.getRowIndex(iCell);
            // The overlay beats no-data and the outlet, and shows orange instead of dark green
            // when the cell also passed the threshold.
            if (isOverlayPixel)
            {
                pixel = isThresholdPixel ? overlayAndThresholdPixel : overlayPixel;
            }
            else if (isNoDataPixel != true)
            {
                if (iCol == pds.getOutletX() && iRow == pds.getOutletY())
                {
                    pixel = outletPixel;
                }
                else if (pds.isProcessingDem() && pds.getFdirAt(iCell) <= 0)
                {
                    pixel = flatPixel;
                }
                else
                {
                    pixel = hasDataPixel;
                }
            }
            else
            {
                pixel = noDataPixel;
            }

            bimRaster.setPixel(iCol, iRow, pixel);

            // Helpful during development and debugging...
            boolean dumpDetails = false;
            // dumpDetails is fixed to false, so nothing is printed per cell.
            if (dumpDetails)
            {
                System.out.println(getDetailsText(iCell, iCol, iRow, isNoDataPixel, demVal, pixel));
            }
        }

        // Each call paints over the previous one, so highlights cover marked cells and cached
        // outlets cover highlights.
        overlayDmCells(bimRaster, dmPixel, pds);
        colorOverlayCells(bimRaster, highlightPixel, highlightCellIndices, pds);

        // Now color stream outlet cells
        colorOverlayCells(bimRaster, subOutletPixel, pds.getOutletsCache(), pds);
        // The main outlet is repainted last so no layer above hides it; negative coordinates are
        // skipped.
        int iOutCol = pds.getOutletX();
        int iOutRow = pds.getOutletY();
        if (iOutCol >= 0 && iOutRow >= 0)
        {
            bimRaster.setPixel(iOutCol, iOutRow, outletPixel);
        }

        // Scale image if needed
        zoom = pds.getScale();
        return getScaledMapImage(bimActual, zoom);
    }
}
