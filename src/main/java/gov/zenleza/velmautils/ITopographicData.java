package gov.zenleza.velmautils;

/**
 * A DEM grid with its flow layers (facc, fid, fdir), the direction distances, the sorted sid list
 * and the primary outlet. The two-int grid methods take (xCell, yCell): column first.
 */
public interface ITopographicData extends IGridData, IAscGridHeader {

    double getDemAt(int iCell);

    void setDemAt(int iCell, double value);

    double getFaccAt(int iCell);

    void setFaccAt(int iCell, double value);

    int getFidAt(int iCell);

    void setFidAt(int iCell, int value);

    /**
     * As FlowDirectionEngine sets it: 1..8 a direction, 0 outside the domain, -1 flat.
     */
    int getFdirAt(int iCell);

    void setFdirAt(int iCell, int value);

    /** Distance to the adjacent cell in direction k (1..8). */
    double dd(int kDirection);

    /** Contour length across the flow in direction k (1..8). */
    double cl(int kDirection);

    boolean isSidSupported();

    int getSidCount();

    int getSidAt(int i);

    /**
     * Column of the primary outlet; getOutletY gives its row.
     */
    int getOutletX();

    void setOutletX(int xCell);

    int getOutletY();

    void setOutletY(int yCell);

    int getOutletI();
}
