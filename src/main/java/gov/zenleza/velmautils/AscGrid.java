package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Grid of doubles read from an ESRI ASCII grid, with cached minimum and maximum over the cells
 * that are not no data. When every cell is no data, both extremes equal ndata.
 */
public class AscGrid implements IGridData, IAscGridHeader {

  protected int      ncol; //Number of grid columns.
  protected int      nrow; //Number of grid rows.
  protected double   yll; //The y coordinate of the lower-left corner of the grid.
  protected double   xll; //The x coordinate of the lower-left corner of the grid.
  protected float    cell; //The width of the grid cells.

  protected double   ndata; //The value representing a "no data" cell.
  protected double   zmax; //The maximum value of the data in the grid.
  protected double   zmin; //The minimum value of the data in the grid.
  /**
   * Holds nrow * ncol cells, allocated by setDimensions. Every cell method indexes this array
   * directly, so an index outside it throws.
   */
  protected double[] values;

  /**
   * Default constructor.  Creates an asc grid that is empty.
   */
  public AscGrid() {
    this.setToEmpty();
  }

  /**
   * Initializing constructor.  Creates an asc grid with all cells
   * set to zero.
   *
   * @param     numberOfRows  the number of rows in the grid
   * @param     numberOfColumns  the number of columns in the grid
   * @param     cellWidth  the width of each cell in the grid
   * @param     yll  the y coordinate of the lower-left corner of the grid
   * @param     xll  the x coordinate of the lower-left corner of the grid
   * @param     noDataValue the value to use for representing a no data cell
   */
  public AscGrid(int numberOfRows, int numberOfColumns,
                 float cellWidth, double yll, double xll, double noDataValue) {
    this(numberOfRows, numberOfColumns, cellWidth, yll, xll, noDataValue, 0);
  }

  /**
   * Initializing constructor.  Creates an asc grid with all cells
   * having the same fill value.
   *
   * @param     numberOfRows  the number of rows in the grid
   * @param     numberOfColumns  the number of columns in the grid
   * @param     cellWidth  the width of each cell in the grid
   * @param     yll  the y coordinate of the lower-left corner of the grid
   * @param     xll  the x coordinate of the lower-left corner of the grid
   * @param     noDataValue the value to use for representing a no data cell
   * @param     initialValue  the value to use for all cells in the new grid
   */
  public AscGrid(int numberOfRows, int numberOfColumns,
                 float cellWidth, double yll, double xll, double noDataValue,
                 double initialValue) {
    // Must run first: it allocates values and resets zmin and zmax, which the lines below then
    // overwrite. If initialValue equals noDataValue, zmin and zmax end up as ndata, which is the
    // all-no-data convention.
    this.setDimensions(numberOfRows, numberOfColumns, noDataValue);

    //Set other values.
    this.xll = xll;
    this.yll = yll;
    cell = cellWidth;

    for (int iCell = 0; iCell < this.getCellCount(); iCell++) {
      values[iCell] = initialValue;
    }
    zmin = initialValue;
    zmax = initialValue;
  }


  /**
   * Copy constructor.
   * @param     sourceGrid  the grid to copy into the new grid
   */
  public AscGrid(AscGrid sourceGrid) {
    // A null source gives an empty grid instead of an exception.
    if(sourceGrid != null) {
      this.setDimensions(sourceGrid.getRowCount(), sourceGrid.getColCount(),
                         sourceGrid.getNoDataValue());
      cell = sourceGrid.getCellSize();
      xll = sourceGrid.getXll();
      yll = sourceGrid.getYll();

      // Copies cell by cell into the array setDimensions just allocated, so the two grids never
      // share storage. The extremes are copied from the source, not rescanned.
      for (int iCell = 0; iCell < this.getCellCount(); iCell++) {
        values[iCell] = sourceGrid.getValueAt(iCell);
      }
      zmin = sourceGrid.getMinZ();
      zmax = sourceGrid.getMaxZ();
    }
    else {
      this.setToEmpty();
    }
  }

  /**
   * Resets the grid to an empty state.
   */
  public void setToEmpty() {

    //Create empty arrays.
    this.setDimensions(0, 0, -9999);

    //Set other values.
    xll = 0;
    yll = 0;
    cell = 0;
  }

  /**
   * Sets the grid dimensions and initializes the grid with cells having a 0
   * value and retaining their original cell width and lower-left coordinate.
   *
   * @param     numberOfRows  the number of rows in the new grid
   * @param     numberOfColumns  the number of columns in the new grid
   * @param     noDataValue the value to use for representing a no data cell
   */
  public void setDimensions(int numberOfRows, int numberOfColumns, double noDataValue) {
    // Throws away all cell values. Cell size and corner stay as they were. nrow * ncol is int
    // arithmetic, so a negative product throws NegativeArraySizeException and a very large one
    // overflows.
    nrow = numberOfRows;
    ncol = numberOfColumns;
    int cellCount = nrow * ncol;
    values = new double[cellCount];

    ndata = noDataValue;
    // Zero matches the zero-filled array, not the no-data convention.
    zmin  = 0;
    zmax  = 0;
  }

  /**
   * True if this instance currently has file data loaded.
   * @return           True if this instance currently has file data loaded, false otherwise.
   */
  public boolean hasData() {
    // Looks only at the array size, so a grid whose cells are all no data still counts as having
    // data.
    if (values.length > 0){
      return true;
    }
    return false;
  }

  /**
   * getCellCount.
   * @return     int
   */
  @Override
  public int getCellCount() {
    return values.length;
  }

  /**
   * Returns the grid column count.
   * @return     int
   */
  @Override
  public int getColCount() {
    return ncol;
  }

  /**
   * Returns the grid row count.
   * @return     int
   */
  @Override
  public int getRowCount() {
    return nrow;
  }

  /**
   * Returns the grid's x coordinate of its lower-left edge.
   * @return     double
   */
  @Override
  public double getXll() {
    return xll;
  }

  /**
   * Set the grid xll property.
   * Use with caution, as you can corrupt the grid.
   * @param     xllValue the xll value to set.
   *
   */
  public void setXll(double xllValue) {
    xll = xllValue;
  }

  /**
   * Returns the grid's the y coordinate of its lower-left edge.
   * @return     double
   */
  @Override
  public double getYll() {
    return yll;
  }

  /**
   * Set the grid yll property.
   * Use with caution, as you can corrupt the grid.
   * @param     yllValue the yll value to set.
   *
   */
  public void setYll(double yllValue) {
    yll = yllValue;
  }

  /**
   * LlCenter.
   *
   * @return     boolean
   */
  @Override
  public boolean isLlCenter() {
    // The stored xll and yll are always the lower-left corner, never a cell centre.
    return false;
  }

  /**
   * getCellSize.
   *
   * @return     float
   */
  @Override
  public float getCellSize() {
    return cell;
  }

  /**
   * getNoDataValue.
   *
   * @return     double
   */
  @Override
  public double getNoDataValue() {
    return ndata;
  }

  /**
   * isNoDataAt.
   *
   * @param      iCell int
   * @return     boolean
   */
  public boolean isNoDataAt(int iCell) {
    // Exact double equality. If ndata were NaN, no cell would ever match.
    if(values[iCell] == ndata) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * getRowIndex.
   *
   * @param      iCell int
   * @return     int
   */
  @Override
  public int getRowIndex(int iCell) {
    return GridUtils.getRowIndex(iCell, ncol, nrow);
  }

  /**
   * Returns the column index for a cell using a single array index.
   *
   * @param      iCell  the array index for the cell
   * @return     the column index for the cell
   */
  @Override
  public int getColIndex(int iCell) {
    return GridUtils.getColIndex(iCell, ncol, nrow);
  }

  /**
   * Returns the cell array index using grid row and column values.
   * @param      atRow  the row of the cell
   * @param      atCol  the column of the cell
   * @return     the index
   */
  @Override
  public int getCellIndex(int atRow, int atCol) {
   // GridUtils takes the column before the row.
   return GridUtils.getCellIndex(atCol, atRow, ncol, nrow);
 }

  /**
   * getValueAt.
   *
   * @param      iCell  the index
   * @return     double
   */
  @Override
  public double getValueAt(int iCell) {
    return values[iCell];
  }

  /**
   * getValueAt.
   *
   * @param      atRow  the row index
   * @param      atCol  the column index
   * @return     double
   */
  @Override
  public double getValueAt(int atRow, int atCol) {
    return getValueAt(this.getCellIndex(atRow, atCol));
  }

  /**
   * getAdjacentCellIndex
   *
   * @param iCell the index
   * @param kDirection the direction from start cell to get others
   * @return the index of adjacent cell
   */
  @Override
  public int getAdjacentCellIndex(int iCell, int kDirection){
    return GridUtils.getAdjacentCellIndex(iCell, kDirection, this.ncol, this.nrow);
  }

  @Override
  public int[] getAdjacentCellIndices(int iCell){
    return GridUtils.getAdjacentCellIndices(iCell, this.ncol, this.nrow);
  }

  /**
   * setValueAt.  Also keeps the min and max Z values current.
   *
   * @param      iCell  the index
   * @param      newValue  the new value
   */
  @Override
  public void setValueAt(int iCell, double newValue) {
    // Keeps zmin and zmax covering every cell that is not no data. Example: with zmin=2 and
    // zmax=9, changing the only 2 to 5 forces a full rescan, because the next smallest value is
    // unknown.
    double oldValue = values[iCell];
    values[iCell] = newValue;

    // A value strictly between the extremes changing to anything cannot shrink the range, so only
    // widening is checked there.
    if (oldValue != ndata) {
    //We are changing a data value to potentially something else.
      
      if (newValue != ndata) {
        
        //Changing data to data.
        if (oldValue == zmin || oldValue == zmax) {
            this.recomputeMinAndMaxZ();//This fixes both of these Z's.
        }
        else {
          if (newValue < zmin) {zmin = newValue;}
          if (newValue > zmax) {zmax = newValue;}
        }
        
      }
      else { // newValue is no data
        
        //Changing data to no data.
        if (oldValue == zmin || oldValue == zmax) {
            this.recomputeMinAndMaxZ();
        }
        //Else, if changing some random data in middle range to no data, we 
        //don't care and do nothing.
        
      }
    }
    else {

        //Changing no data to data.
        if (newValue != ndata) {
          // zmin == ndata marks the all-no-data state. The first real value must replace ndata
          // rather than be compared with it.
          if (newValue < zmin || zmin == ndata) {zmin = newValue;}
          if (newValue > zmax || zmax == ndata) {zmax = newValue;}
        }
        //Else, we are changing no data to no data, and we don't care.
    }

    
  }


  /**
   * setValueAt.
   *
   * @param      atRow  the row index
   * @param      atCol  the column index
   * @param      newVal  the new value
   */
  @Override
  public void setValueAt(int atRow, int atCol, double newVal) {
    this.setValueAt(getCellIndex(atRow, atCol), newVal);
  }

  /**
   * getMinZ.
   *
   * @return     double
   */
  public double getMinZ() {
    return zmin;
  }

  /**
   * getMaxZ.
   *
   * @return     double
   */
  public double getMaxZ() {
    return zmax;
  }

  /**
   * getCurrentStateText.
   *
   * @return     String
   */
  public String getCurrentStateText() {
    StringBuilder sb = new StringBuilder();
    sb.append("hasData=" + this.hasData());
    sb.append(" ncol=" + ncol);
    sb.append(" nrow=" + nrow);
    sb.append(" xll=" + xll);
    sb.append(" yll=" + yll);
    sb.append(" cell=" + cell);
    sb.append(" ndata=" + ndata);
    sb.append(" zmin=" + zmin);
    sb.append(" zmax=" + zmax);
    return sb.toString();
  }


  /**
   * Loads saved ESRI ASCII grid format.
   *
   * A typical ESRI ASCII grid format is as follows:
   *
   * <pre>
   * ncols         956
   * nrows         361
   * xllcorner     -20628779.9550743
   * yllcorner     11017534.5246154
   * cellsize      500
   * NODATA_value  -9999
   * 94.3102 96.0552 97.6891 99.2164 100.65 ...
   * ...
   * </pre>
   * @param     demFile The ascii grid file to load.
   * @exception Exception
   */
  public void load(File demFile) throws Exception {
    // The loader is created before loading; its flag stays true if no token differed from ndata or
    // if the load failed and emptied the grid.
    DemLineLoader demLoader = new DemLineLoader();
    this.load(demFile, demLoader);
    // Same convention as recomputeMinAndMaxZ: with no data cells, both extremes are ndata.
    if(demLoader.loadedAllNoData()) {
      zmin = ndata;
      zmax = ndata;
    }
  }

  /**
   * Loads asc grid from file.
   *
   * @param     demFile The ascii grid file to load.
   * @exception Exception
   */
  private void load(File demFile, IArrayLineLoader demLineLoader) throws Exception {
    BufferedReader headerRdr = null;
    BufferedReader dataRdr   = null;

    try {
      // The file is opened twice. This reader is consumed by the header parse.
      headerRdr = new BufferedReader(new InputStreamReader(new FileInputStream(demFile)));
      SpatialFileHeader headerInfo = new SpatialFileHeader();
      headerInfo.load(headerRdr);

      // Reopened from the start; headerInfo is passed along to the array loader with it.
      dataRdr = new BufferedReader(new InputStreamReader(new FileInputStream(demFile)));
      this.loadData(dataRdr, headerInfo, demLineLoader);
    }
    catch (Exception ex) {
      System.out.println("Grid ASC File Load Failed.");
      this.setToEmpty();
      ex.printStackTrace();
    }
    finally {
      try
      {
        if(headerRdr != null) {headerRdr.close();}
        if(dataRdr != null) {dataRdr.close();}
      }
      catch (IOException ioEx) {
        ioEx.printStackTrace();
        System.out.println("WARNING: Successful load, but could not close file handle correctly.");
      }
    }

  }

  /**
   * loadData
   *
   * @param rdr
   * @throws Exception
   */
  protected void loadData(BufferedReader rdr, SpatialFileHeader headerInfo, IArrayLineLoader demLineLoader) throws Exception {
    // A negative header line count marks a header that could not be parsed. The grid is emptied
    // before throwing.
    if ( (headerInfo == null) || (headerInfo.getHeaderLineCount() < 0) ) {
      this.setToEmpty();
      throw new IOException("Error in spatial file's header data.");
    }

    this.setDimensions(headerInfo.getRowCount(), headerInfo.getColCount(),
                       headerInfo.getNoDataValue());
    // setDimensions zeroes the extremes; restore the reset the line loader relies on.
    if (demLineLoader instanceof DemLineLoader) {
      zmin = Double.MAX_VALUE;
      zmax = -Double.MAX_VALUE;
    }
    // cell must be set before the corner calls, which take it as an argument.
    cell = headerInfo.getCellSize();
    // The header's isLlCenter and the cell size are passed so that the stored xll and yll are
    // corners.
    xll = GridUtils.getXllValue(0, ncol, headerInfo.getXll(),
                                headerInfo.isLlCenter(), cell);
    yll = GridUtils.getYllValue(0, nrow, nrow, headerInfo.getYll(),
                                headerInfo.isLlCenter(), cell);

    IoUtils.loadSpatialArray(rdr, demLineLoader, headerInfo);
  }

  /**
   * loadData
   *
   * @param rdr
   * @throws Exception
   */
  protected void loadData(BufferedReader rdr, SpatialFileHeader headerInfo) throws Exception {
    DemLineLoader demLoader = new DemLineLoader();
    this.loadData(rdr, headerInfo, demLoader);
    if(demLoader.loadedAllNoData()) {
      zmin = ndata;
      zmax = ndata;
    }
  }

  protected void recomputeMinAndMaxZ() {

    boolean allNoData = true;

    //Reset min and max.
    zmin = Double.MAX_VALUE;
    // -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double.
    zmax = -Double.MAX_VALUE;

    //Loop over all values to find min and max for cells that are real values.
    for (int iCell = 0; iCell < values.length; iCell++) {
      if (values[iCell] != ndata) {
        if (values[iCell] < zmin){ zmin = values[iCell];}
        if (values[iCell] > zmax){ zmax = values[iCell];}
        allNoData = false;
      }
    }

    //If all data were no data.
    if (allNoData) {
      zmin = ndata;
      zmax = ndata;
    }

  }

  /**
   * Simple line iterator that splits line to tokens and assigns array cells.
   */
  protected class DemLineLoader implements IArrayLineLoader {

    private boolean loadedAllNoData;
    
    /**
     * Constructing the loader resets the enclosing grid's zmin and zmax as a side effect.
     */
    public DemLineLoader() {
      //Reset min and max.
      zmin = Double.MAX_VALUE;
      zmax = -Double.MAX_VALUE;
      loadedAllNoData = true;
    }

    /**
     * Parse the string, which is number of tokens separated by one or more
     * whitespace characters.
     * @param startIndex  the index at which to begin filling the array
     * @param line   the input string line
     * @return total number of array cells filled
     */
    @Override
    public int applyData(int startIndex, String line) {
      // Splitting on whitespace leaves an empty first token when the line starts with whitespace,
      // and parseDouble throws on it.
      if (startIndex < 0){
        throw new java.lang.RuntimeException("startIndex is less than zero.");
      }
      int lineIndex = startIndex;
      for (String token : line.split("\\s+")) {
          double demVal = Double.parseDouble(token);
          if (demVal != ndata) {
              if (demVal > zmax){zmax = demVal;}
              if (demVal < zmin){zmin = demVal;}
              loadedAllNoData = false;
          }
          // Tokens beyond the end of values throw ArrayIndexOutOfBoundsException.
          values[lineIndex] = demVal;
          lineIndex++;
      }
    
      // Number of cells filled. Example: startIndex 10 with three tokens fills cells 10 to 12 and
      // returns 3.
      return lineIndex - startIndex;
    }

    @Override
    public void invertDataRows(int rowCount, int colCount) {
      // Works in place on the enclosing grid's values.
      Utils.invertSpatialArray(values, rowCount, colCount);
    }

    @Override
    public int getDataLength() {
      return values.length;
    }
    
    public boolean loadedAllNoData() {
      return loadedAllNoData;
    }

  }


}
