package gov.zenleza.velmautils;

/** The ESRI ASCII grid header values that both a loaded grid and a bare header provide. */
public interface IAscGridHeader {

    int getColCount();

    int getRowCount();

    double getXll();

    double getYll();

    /**
     * True when xll and yll locate the lower-left cell's centre, not its corner.
     */
    boolean isLlCenter();

    float getCellSize();

    double getNoDataValue();
}
