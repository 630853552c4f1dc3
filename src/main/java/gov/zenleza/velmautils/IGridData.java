package gov.zenleza.velmautils;

/**
 * Row-major grid of values, cell index 0 at the upper-left.
 * Off-grid indices are -1. The order of the two-int (col/row) arguments is defined by the implementer.
 */
public interface IGridData {

    int getColCount();

    int getRowCount();

    int getCellCount();

    /**
     * The argument order is the implementer's; ITopographicData takes column first.
     */
    int getCellIndex(int a, int b);

    int getColIndex(int iCell);

    int getRowIndex(int iCell);

    int getAdjacentCellIndex(int iCell, int kDirection);

    int[] getAdjacentCellIndices(int iCell);

    double getValueAt(int iCell);

    void setValueAt(int iCell, double value);

    double getValueAt(int a, int b);

    void setValueAt(int a, int b, double value);
}
