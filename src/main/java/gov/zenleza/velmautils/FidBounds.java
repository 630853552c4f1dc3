package gov.zenleza.velmautils;

/**
 * Scans a topographic grid and records the bounding rectangle and count of cells whose fid is 1 or
 * more.
 */
public class FidBounds {

    private int xMin = 0;
    private int xMax = 0;
    private int yMin = 0;
    private int yMax = 0;
    private int fidWidth = 0;
    private int fidHeight = 0;
    private int fidCount = 0;

    //<editor-fold defaultstate="collapsed" desc="Constructors and Methods">
    /**
     * Class constructor.
     * @param topo An instance of the ITopographicData class.
     */
    public FidBounds(ITopographicData topo) {
        try {
            // Extreme start values let the first counted cell set both the minimum and the
            // maximum. If no interior cell has a fid of 1 or more, fidCount stays 0 and the bounds
            // keep these extreme values.
            xMax = Integer.MIN_VALUE;
            xMin = Integer.MAX_VALUE;
            yMax = Integer.MIN_VALUE;
            yMin = Integer.MAX_VALUE;
            fidCount = 0;
            // Both loops start at 1 and stop before count - 1, so cells in the outermost rows and
            // columns are never counted.
            for (int iRow = 1; iRow < topo.getRowCount() - 1; iRow++) {
                for (int iCol = 1; iCol < topo.getColCount() - 1; iCol++) {
                    int iCell = topo.getCellIndex(iCol, iRow);
                    if (topo.getFidAt(iCell) >= 1) {
                        fidCount++;
                        if (iCol > xMax) xMax = iCol;
                        if (iCol < xMin) xMin = iCol;
                        if (iRow > yMax) yMax = iRow;
                        if (iRow < yMin) yMin = iRow;
                    }
                }
            }
            // Bounds are inclusive, so xMin=3 and xMax=7 give a width of 5.
            fidWidth = (xMax - xMin) + 1;
            fidHeight = (yMax - yMin) + 1;
        } catch (Exception ex) {
            // Any exception during the scan resets every value to zero, so partial bounds are
            // never reported.
            xMin = 0;
            xMax = 0;
            yMin = 0;
            yMax = 0;
            fidWidth = 0;
            fidHeight = 0;
            fidCount = 0;
        }
    }

    /**
    * * Indicates the minimum X coordinate in the topographic cell array where a non-missing data value exists.
    */
    public int getxMin() { return xMin; }

    /**
    * * Indicates the maximum X coordinate in the topographic cell array where a non-missing data value exists.
    */
    public int getxMax() { return xMax; }

    /**
    * * Indicates the minimum Y coordinate in the topographic cell array where a non-missing data value exists.
    */
    public int getyMin() { return yMin; }

    /**
    * * Indicates the maximum Y coordinate in the topographic cell array where a non-missing data value exists.
    */
    public int getyMax() { return yMax; }

    /**
    * * Indicates the width of the bounding rectangle containing all non-missing cell coordinates in the array.
    */
    public int getFidWidth() { return fidWidth; }

    /**
    * * Indicates the height of the bounding rectangle containing all non-missing cell coordinates in the array.
    */
    public int getFidHeight() { return fidHeight; }

    /**
    * * Indicates the number of cells with non-missing fids counted during initialization.
    */
    public int getFidCount() { return fidCount; }
    // </editor-fold>
}
