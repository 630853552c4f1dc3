package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;
import gov.zenleza.velmautils.ClValue;
import gov.zenleza.velmautils.DdValue;
import gov.zenleza.velmautils.GridUtils;
import gov.zenleza.velmautils.IArrayLineLoader;
import gov.zenleza.velmautils.ITopographicData;
import gov.zenleza.velmautils.IntArrayLineLoader;
import gov.zenleza.velmautils.IoUtils;
import gov.zenleza.velmautils.SpatialFileHeader;
import gov.zenleza.velmautils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data structures for storing cellular elevation maps.
 * A detailed description of the fields is found in the member dataset declarations.
 */
public class PdemState implements ITopographicData {
   public enum GridSaveType {
      ARRAY("Array", "txt"),
      GRID("Grid", "asc"),
      DELINEATED_GRID("Delineated Grid", "asc"),
      FACC("Flow Accumulation Data", "asc"),
      FDIR("Flow Direction Data", "asc"),
      DELINEATED_FDIR("Delineated Flow Direction Data", "asc"),
      VELMA_FILESET("Velma Fileset", "asc");

      private final String descriptiveText;
      private final String extensionText;
      GridSaveType(String descriptiveText, String extensionText) {
         this.descriptiveText = descriptiveText;
         this.extensionText = extensionText;
      }
      public String getDescriptiveText() {
         return this.descriptiveText;
      }
      public String getExtensionText() {
         return this.extensionText;
      }
   }

   public enum GridSourceType {
      DEM, FDIR, FACC;
   }

   private DdValue ddPdem = new DdValue(1.0);
   private ClValue clPdem = null;

   private int ncol;
   private int nrow;
   private float cell;
   private double xll;
   private double yll;
   private boolean isLlCenter;
   private double ndata;
   private double[] dem;
   private double zmax; 	//maximum elevation
   private double zmin;	//minimum elevation
   private double maxLogFacc;
   private double minLogFacc;
   private int[] dm; 	//buffer map
   private int[] gid; 	//grid/pixel id
   private int[] flat; 	//flat points
   private int delx; 	//outlet x coord
   private int dely; 	//outlet y coord
   private int wa; 	//watershed area
   private int[] fdir; 	//flow direction
   private int[] fid; 	//watershed id
   private int[] fout; 	//outlet flags
   private double[] facc; 	//flow accumulation

   protected final Set<Integer> outlets;
   protected boolean computationDomainIsSet;

   public static final int BORDER_CELL_VALUE = 0;
   public static final int INTERIOR_CELL_VALUE = 1;

   /**
    * Creates a new spatial/grid map data object.
    * The caller must select 1 of the 3 options for setting the computation domain (dm array) before being able
    * to perform any array manipulation methods (i.e., initialize/process/store dimension-dependent arrays):<br>
    * <ol><li>Load a user-generated bit mask of border cells from a file</li>
    * <li>Pass a user-generated bit mask array of border cells</li>
    * <li>Use the auto setting in which the map is automatically assembled with an edge at the actual perimeter</li>
    * </ol>
    */
   public PdemState() {
      computationDomainIsSet = false;
      outlets = new HashSet<Integer>();
      // setToEmpty calls setDimensions, which clears outlets. That is why outlets must be created
      // before this call.
      setToEmpty();
   }

   /** "Deep" copy constructor: Create a new PdemState object from an source object */
   public PdemState(PdemState sourcePds) {
      // ddPdem and clPdem are shared with the source object rather than cloned. Only the arrays
      // and the outlet set are copied.
      ddPdem = sourcePds.ddPdem;
      clPdem = sourcePds.clPdem;
      ncol = sourcePds.ncol;
      nrow = sourcePds.nrow;
      cell = sourcePds.cell;
      xll = sourcePds.xll;
      yll = sourcePds.yll;
      isLlCenter = sourcePds.isLlCenter;
      ndata = sourcePds.ndata;
      dem = sourcePds.dem.clone();
      zmax = sourcePds.zmax;
      zmin = sourcePds.zmin;
      maxLogFacc = sourcePds.maxLogFacc;
      minLogFacc = sourcePds.minLogFacc;
      dm = sourcePds.dm.clone();
      gid = sourcePds.gid.clone();
      flat = sourcePds.flat.clone();
      delx = sourcePds.delx;
      dely = sourcePds.dely;
      wa = sourcePds.wa;
      fdir = sourcePds.fdir.clone();
      fid = sourcePds.fid.clone();
      fout = sourcePds.fout.clone();
      facc = sourcePds.facc.clone();
      outlets = new HashSet<Integer>(sourcePds.outlets);
      computationDomainIsSet = sourcePds.computationDomainIsSet;
   }

   /** Resets the current state to 0-dimension null (i.e., such that hasData==false). */
   public void setToEmpty() {
      // -9999 is used as the NODATA value for an empty map. All arrays become zero-length, so
      // hasData returns false.
      setDimensions(0, 0, -9999);
      cell = 0f;
      // clPdem is rebuilt from the cell size, so it must be refreshed whenever cell changes.
      clPdem = new ClValue(cell);
      xll = 0;
      yll = 0;
      isLlCenter = false;
   }

   /**
    * Sets up the internal dimension-dependent arrays (all cells zeroed).
    * Sets the delineation watershed area (wa) to 0, the x,y components of the outlet cell (delx/dely) to 0,
    * clears the outlet cache and marks the computation domain as not set.
    */
   public void setDimensions(int numberOfRows, int numberOfColumns, double noDataValue) {
      this.nrow = numberOfRows;
      this.ncol = numberOfColumns;
      // Each array holds nrow*ncol cells, indexed row by row through getCellIndex. The int product
      // can overflow for very large grids.
      int cellCount = nrow * ncol;
      dem = new double[cellCount];
      dm = new int[cellCount];
      fdir = new int[cellCount];
      facc = new double[cellCount];
      gid = new int[cellCount];
      flat = new int[cellCount];
      fout = new int[cellCount];
      fid = new int[cellCount];
      wa = 0;
      delx = 0;
      dely = 0;
      ndata = noDataValue;
      outlets.clear();
      computationDomainIsSet = false;
   }

   // <editor-fold defaultstate="collapsed" desc="Computation Domain (edge cells) Methods">
   private void assertComputationDomainIsNotSet() throws IllegalStateException {
      if (computationDomainIsSet) {
         String failMsg = "The current map's computation domain is already set.\n" +
                 "A successive attempt to set the computation domain has been skipped.";
         throw new IllegalStateException(failMsg);
      }
   }

   private void assertValidBorderValue(int borderValue) throws IllegalStateException {
      // The border value is compared against INTERIOR_CELL_VALUE. If a caller could mark border
      // cells with 1, every cell would map to border after the translation.
      if(borderValue == INTERIOR_CELL_VALUE) {
         String failMsg = new StringBuilder()
                 .append("The specified border cell value (\"").append(borderValue).append("\")").append("\n")
                 .append("Conflicts with the established interior cell value.").append("\n")
                 .append("Choose a different value to indicate border cells.")
                 .toString();
         throw new IllegalStateException(failMsg);
      }
   }

   /**
    * Sets up the computation to use an implicit border around the edge (1-cell wide) of the current map:
    * Initializes the Domain Mask bit-map (dm[]) for the computation algorithms; border (vs interior) cells contain
    * the value "0" (vs "1"). <p>
    * The detected border cells are then flagged as outlets and lowered below the minimum elevation.
    * @throws IllegalStateException if the current computation domain has been previously set,
    * or if the map contains NODATA cells.
    */
   public void doSetComputationDomain() {
      assertComputationDomainIsNotSet();
      for (int yCell = 0; yCell < getRowCount(); yCell++) {
         for (int xCell = 0; xCell < getColCount(); xCell++) {
            int iCell = getCellIndex(xCell, yCell);
            // Using >= ncol-1 and >= nrow-1 makes the last column and last row borders. With ncol
            // or nrow of 1 or 2, every cell becomes a border cell. For example, a 4x5 map gives
            // 2*4+2*5-4 = 14 border cells and 6 interior cells.
            boolean isBorder = (xCell == 0 || xCell >= ncol - 1 || yCell == 0 || yCell >= nrow - 1);
            dm[iCell] = isBorder ? BORDER_CELL_VALUE: INTERIOR_CELL_VALUE;
         }
      }
      doFinalizeComputationDomain();
   }

   /**
    * Loads an ascii-format matrix of border cells from a file. The file must contain the
    * same number of cells as the elevation map.
    * Cells whose loaded value equals borderValue become border cells ("0" in dm[]), all others
    * become interior cells ("1" in dm[]). The detected border cells are then flagged as outlets
    * and lowered below the minimum elevation.
    * @throws RuntimeException if the border cells file cannot be loaded.
    * @throws IllegalStateException if the current computation domain has been previously set,
    * if borderValue equals the interior cell value, or if the map contains NODATA cells.
    */
   public void doSetComputationDomain(int borderValue, File dmBitMaskFileFullName) {
      assertComputationDomainIsNotSet();
      assertValidBorderValue(borderValue);
      try {
         // The loader writes raw mask values straight into dm. They are translated to 0/1 below,
         // only after the count matches the map's cell count.
         IntArrayLineLoader iLoader = new IntArrayLineLoader(dm);
         IoUtils.loadSpatialArray(dmBitMaskFileFullName, iLoader);
         if (dm.length != iLoader.getDataLoadedCount()) {
            String failFmt = "FAIL! (map cell count=%1$s) != (cells loaded count=%2$s)";
            String failMsg = String.format(failFmt, dm.length, iLoader.getDataLoadedCount());
            throw new IllegalStateException(failMsg);
         }

         for (int iCell = 0; iCell < getCellCount(); iCell++) {
            dm[iCell] = (dm[iCell] == borderValue ? BORDER_CELL_VALUE : INTERIOR_CELL_VALUE);
         }
      }
      catch (Exception ex) {
         String failLoad = new StringBuilder()
                 .append("FAIL! Cannot load border cells bit mask from file \"").append(dmBitMaskFileFullName.getPath()).append("\".")
                 .toString();
         throw new RuntimeException(failLoad, ex);
      }
      doFinalizeComputationDomain();
   }

   /**
    * Uses the first parameter (which must not be the interior cell value) to determine which values
    * in the given bit-mask data array to set as border cells.
    * @throws IllegalStateException if the current computation domain has been previously set.
    */
   public void doSetComputationDomain(int borderValue, int[] dmMaskValues) {
      assertComputationDomainIsNotSet();
      assertValidBorderValue(borderValue);
      // dmMaskValues must have at least getCellCount() entries, or this throws
      // ArrayIndexOutOfBoundsException. Extra entries are ignored.
      for (int iCell = 0; iCell < getCellCount(); iCell++) {
         dm[iCell] = (dmMaskValues[iCell] == borderValue ? BORDER_CELL_VALUE : INTERIOR_CELL_VALUE);
      }
      doFinalizeComputationDomain();
   }

   /**
    * Performs the bookkeeping required to finalize/lock the current computation domain,
    * after it has been generated:
    *     <li> A check for cells containing the map data's NODATA_value--such cells
    *        cannot be correctly flat-processed, nor incorporated into a map domain.</li>
    * Resets or modifies the: <br>
    *     the Border cells ("outlet") flags; and<br>
    *     the DEM heights of the border cells (set below the map's min height). <br>
    * All subsequent data analysis and catchment delineation processing
    * assumes and depends on this final state of the current computation domain &
    * the data mask arrays.
    * @throws IllegalStateException if the current computation domain has been previously finalized,
    * or if the map contains NODATA cells.
    */
   private void doFinalizeComputationDomain() {
      // This guard runs again here, so that the finalize step cannot run on a domain that is
      // already locked.
      assertComputationDomainIsNotSet();

      long ndataCount = 0;
      int ndataFirstCell = -1;
      int ndataLastCell = -1;
      for (int iCell = 0; iCell < getCellCount(); iCell++) {
         // Outlet flags are cleared for every cell before the NODATA check. A rejected map is
         // therefore left with no outlet flags.
         fout[iCell] = 0; // Reset the "outlet" flags
         if (dem[iCell] == ndata) {
            if (ndataFirstCell == -1) {ndataFirstCell = iCell;}
            ndataLastCell = iCell;
            ndataCount++;
         }
      }
      if (ndataCount > 0) {
         // The domain stays unset on NODATA, so the caller may try again after correcting dem.
         // However, dm has already been overwritten by the setter.
         computationDomainIsSet = false;
         String failFmt = new StringBuilder()
                 .append("The current map contains %1$s cells set to NODATA_value (\"%2$s\").\n")
                 .append("The first NODATA_value occurs at iCell=%3$s and the last at iCell=%4$s.\n")
                 .append("DEM map files containing NOData_value cells cannot be correctly flat-processed.\n")
                 .append("Do NOT attempt to flat-process, flow-accumulate, or delineate the current map.")
                 .toString();
         String failMsg = String.format(failFmt, ndataCount, ndata, ndataFirstCell, ndataLastCell);
         throw new IllegalStateException(failMsg); // Terminate processing of the current map immediately
      }

      // Flag all the border cells as outlets and set them to a lower value than the min elevation
      for (int i = 0; i < this.getCellCount(); i++) {
         if (dm[i] == BORDER_CELL_VALUE) {
            fout[i] = 1;
            // zmin is the value computed at load time. For example, if zmin is 120.0, every border
            // cell becomes 119.0.
            dem[i] = zmin - 1;
         }
      }

      // This is set only after validation and lowering succeed. Callers test it through
      // isComputationDomainSet before processing.
      computationDomainIsSet = true;
   }
   // </editor-fold>

   /*
    @return number of zero-value cells in the domain mask array dm[]
    */
    public int getBorderCellCount() {
        // This counts border cells in dm. Before the domain is set, it reflects the NODATA-based
        // marking done during load.
        int dmCount = 0;
        for (int dmVal : dm) {
            if (dmVal == BORDER_CELL_VALUE) {
                dmCount++;
            }
        }
        return dmCount;
    }

   /** @return true if the current internal dataset have been initialized (ready for further processing) */
   public boolean isComputationDomainSet() {
      return computationDomainIsSet;
   }

   /** @return a space-delimited summary of current internal dataset characteristics */
   public String getCurrentStateText() {
      StringBuilder sb = new StringBuilder();
      sb.append(new StringBuilder().append("hasData=").append(hasData()).toString());
      sb.append(new StringBuilder().append(" ncol=").append(ncol).toString());
      sb.append(new StringBuilder().append(" nrow=").append(nrow).toString());
      sb.append(new StringBuilder().append(" xll=").append(xll).toString());
      sb.append(new StringBuilder().append(" yll=").append(yll).toString());
      sb.append(new StringBuilder().append(" isLlCenter=").append(isLlCenter).toString());
      sb.append(new StringBuilder().append(" cell=").append(cell).toString());
      sb.append(new StringBuilder().append(" ndata=").append(ndata).toString());
      sb.append(new StringBuilder().append(" zmin=").append(zmin).toString());
      sb.append(new StringBuilder().append(" zmax=").append(zmax).toString());
      sb.append(new StringBuilder().append(" delx=").append(delx).toString());
      sb.append(new StringBuilder().append(" dely=").append(dely).toString());
      sb.append(new StringBuilder().append(" minLogFacc=").append(minLogFacc).toString());
      sb.append(new StringBuilder().append(" maxLogFacc=").append(maxLogFacc).toString());
      return sb.toString();
   }

   /** @return true if dataset contains any cells. */
   public boolean hasData() {
      // Emptiness is judged only by the length of dem. Other fields may still hold values from
      // before.
      if (dem.length > 0)
         return true;

      return false;
   }

   /** @return true if the given grid's row/col dimensions are the same as the current dataset */
   public boolean sameDimensions(AscGrid ascGrid) {
      if (ascGrid != null && nrow == ascGrid.getRowCount() && ncol == ascGrid.getColCount())
         return true;

      return false;
   }

   /** @return true if the given grid has the same row/col dimensions and cell diameter (m) as the current dataset */
   public boolean sameMeterDimensions(AscGrid ascGrid) {
      // The cell sizes are compared as floats for exact equality, so grids whose cell sizes differ
      // by rounding count as different.
      if (sameDimensions(ascGrid) && cell == ascGrid.getCellSize())
         return true;

      return false;
   }

   //getters & setters
   @Override
   public int getCellCount() {
      return nrow * ncol;
   }

   @Override
   public int getColCount() {return ncol;}

   @Override
   public int getRowCount() {
      return nrow;
   }

   @Override
   public float getCellSize() {
      return cell;
   }

   @Override
   public double getXll() {return xll;}

   @Override
   public double getYll() {return yll;}

   @Override
   public boolean isLlCenter() {return isLlCenter;}

   @Override
   public double getNoDataValue() {return ndata;}

   /** @return watershed area, in square meters (i.e., cellSize^2 * cellCount) */
   public float getWatershedAreaSqMeters() {return cell * cell * wa;}

   public int getDelineatedCellCount() {
      return wa;
   }

   /** Set the current dataset's watershed area to the given single-cell count */
   public void setDelineatedCellCount(int numberOfCells) {
      wa = numberOfCells;
   }

   @Override
   public double dd(int kDirection) {
      return ddPdem.dd(kDirection);
   }

   @Override
   public double cl(int kDirection) {
      return clPdem.cl(kDirection);
   }

   /** @return the x-coordinate of the cell deemed to be the workspace's outlet */
   @Override
   public int getOutletX() {return delx;}

   /** Set the x-coordinate for the primary outlet cell; out-of-range values are ignored */
   @Override
   public void setOutletX(int outletX) {
      // Out-of-range values are silently ignored and the previous outlet is kept. No error is
      // reported to the caller.
      if (outletX >= 0 && outletX < ncol) {
         delx = outletX;
      }
   }

   /** @return the y-coordinate of the cell deemed to be the workspace's outlet */
   @Override
   public int getOutletY() {return dely;}

   @Override
   public void setOutletY(int outletY) {
      if (outletY >= 0 && outletY < nrow) {
         dely = outletY;
      }
   }

   @Override
   public int getOutletI() {return getCellIndex(delx, dely);}

   public int getOutletsCacheSize() {
      return outlets.size();
   }

   public List<Integer> getOutletsCache() {
      return new ArrayList<Integer>(outlets);
   }

   public boolean isOutletCached(int iOutlet) {
      return outlets.contains(iOutlet);
   }

   /**
    * Adds the workspace's delineation cell (delx/dely) to a distinct list of outlet cells for the current map
    */
   public void addOutletCell() {
      // This caches the current delx/dely cell. The outlet set ignores duplicates.
      addOutletCell(getCellIndex(delx, dely));
   }

   /**
    * Adds the given outlet cell to a distinct list of outlet cells for the current map
    */
   protected void addOutletCell(int iOutlet) {
      if (!outlets.contains(iOutlet)) {
         outlets.add(iOutlet);
      }
      System.out.println(new StringBuilder().append("After add, outlets set is {").append(Utils.makeString(outlets)).append("}").toString());
   }

   protected void removeOutletCell(int iOutlet) {
      if (outlets.contains(iOutlet)) {
         // remove is given an int, so it removes by Integer value, because outlets is a Set and
         // not a List.
         outlets.remove(iOutlet);
      }
      System.out.println(new StringBuilder().append("After removing iOutlet=").append(iOutlet).append(", outlets set is {").append(Utils.makeString(outlets)).append("}").toString());
   }

   protected void removeOutletCells(Collection<Integer> outletsToRemove) {
      outlets.removeAll(outletsToRemove);
      System.out.println(new StringBuilder().append("After removing iOutlets={").append(Utils.makeString(outletsToRemove)).append("} outlets set is {").append(Utils.makeString(outlets)).append("}").toString());
   }

   /**
    * Adds the given outlet cells to the distinct list of outlet cells for the current map
    */
   protected void addAllOutletCells(Collection<Integer> newOutlets) {
      outlets.addAll(newOutlets);
      System.out.println(new StringBuilder().append("After addAll, outlets set is {").append(Utils.makeString(outlets)).append("}").toString());
   }

   /**
    * Clears the list of outlet cells for the current map
    */
   public void clearOutletCache() {
      outlets.clear();
      System.out.println(new StringBuilder().append("After clear, outlets set is {").append(Utils.makeString(outlets)).append("}").toString());
   }

   // <editor-fold defaultstate="collapsed" desc="Elevation, NODATA, and FACC cell-value accessors">
   public double getMinZ() {
      return zmin;
   }

   public double getMaxZ() {
      return zmax;
   }

   public double getMinLogFacc() {
      return minLogFacc;
   }

   public double getMaxLogFacc() {
      return maxLogFacc;
   }

   public void refreshMinMaxLogFacc(){
       // Cells with a facc of 0 give log = -Infinity, which becomes the minimum. Negative facc
       // values give NaN, which fails both comparisons and is skipped.
       minLogFacc = Double.MAX_VALUE;
       maxLogFacc = -Double.MAX_VALUE;
       for (int i = 0; i < facc.length; i++){
           if(Math.log(facc[i]) < minLogFacc){
               minLogFacc = Math.log(facc[i]);
           }
           if(Math.log(facc[i]) > maxLogFacc){
               maxLogFacc = Math.log(facc[i]);
           }
       }
   }
   // </editor-fold>

   @Override
   public int getCellIndex(int xCell, int yCell) {
      return GridUtils.getCellIndex(xCell, yCell, ncol, nrow);
   }

   @Override
   public int getAdjacentCellIndex(int iCell, int kDirection) {
      return GridUtils.getAdjacentCellIndex(iCell, kDirection, ncol, nrow);
   }

   @Override
   public int[] getAdjacentCellIndices(int iCell) {
      return GridUtils.getAdjacentCellIndices(iCell, ncol, nrow);
   }

   public String getCellCoordinatesText(int iCell) {
      return String.format("%1$d=%2$d,%3$d", iCell, getColIndex(iCell), getRowIndex(iCell));
   }

   public String getNeighborhoodIdText(String prefix, int iCell) {
      StringBuilder sb = new StringBuilder();
      int[][] neighborhood = getNeighborhoodIndices(iCell);
      for (int iRow = 0; iRow < neighborhood.length; iRow++) {
         if (!Utils.isNullOrEmpty(prefix))
            sb.append(prefix);
         for (int iCol = 0; iCol < neighborhood[iRow].length; iCol++) {
            int iCurCell = neighborhood[iRow][iCol];
            if (iCol > 0)
               sb.append(", ");
            if (iCurCell >= 0)
               sb.append(getCellCoordinatesText(iCurCell));
            else
               sb.append("N/A");
         }
         if (iRow < neighborhood.length - 1)
            sb.append("\n");
      }
      return sb.toString();
   }

   public String getNeigborhoodDataText(String prefix, int iCell, double[] data) {
      StringBuilder sb = new StringBuilder();
      int[][] neighborhood = getNeighborhoodIndices(iCell);
      for (int iRow = 0; iRow < neighborhood.length; iRow++) {
         if (!Utils.isNullOrEmpty(prefix))
            sb.append(prefix);
         for (int iCol = 0; iCol < neighborhood[iRow].length; iCol++) {
            int iCurCell = neighborhood[iRow][iCol];
            if (iCol > 0)
               sb.append(", ");
            if (iCurCell >= 0)
               sb.append(String.format("%1$.8f", data[iCurCell]));
            else
               sb.append("N/A");
         }
         if (iRow < neighborhood.length - 1)
            sb.append("\n");
      }
      return sb.toString();
   }

   public String getNeigborhoodDataText(String prefix, int iCell, int[] data) {
      StringBuilder sb = new StringBuilder();
      int[][] neighborhood = getNeighborhoodIndices(iCell);
      for (int iRow = 0; iRow < neighborhood.length; iRow++) {
         if (!Utils.isNullOrEmpty(prefix))
            sb.append(prefix);
         for (int iCol = 0; iCol < neighborhood[iRow].length; iCol++) {
            int iCurCell = neighborhood[iRow][iCol];
            if (iCol > 0)
               sb.append(", ");
            if (iCurCell >= 0)
               sb.append(String.format("%1$s", data[iCurCell]));
            else
               sb.append("N/A");
         }
         if (iRow < neighborhood.length - 1)
            sb.append("\n");
      }
      return sb.toString();
   }

   public int[][] getNeighborhoodIndices(int iCell) {
      // Positions off the grid depend on how GridUtils.getCellIndex treats out-of-range
      // coordinates. The text methods print N/A for any negative index.
      int[][] neighborhood = new int[3][3];
      int xCell = getColIndex(iCell);
      int yCell = getRowIndex(iCell);

      neighborhood[0][0] = getCellIndex(xCell - 1, yCell - 1);
      neighborhood[0][1] = getCellIndex(xCell, yCell - 1);
      neighborhood[0][2] = getCellIndex(xCell + 1, yCell - 1);

      neighborhood[1][0] = getCellIndex(xCell - 1, yCell);
      neighborhood[1][1] = getCellIndex(xCell, yCell); //the center cell
      neighborhood[1][2] = getCellIndex(xCell + 1, yCell);

      neighborhood[2][0] = getCellIndex(xCell - 1, yCell + 1);
      neighborhood[2][1] = getCellIndex(xCell, yCell + 1);
      neighborhood[2][2] = getCellIndex(xCell + 1, yCell + 1);

      return neighborhood;
   }

   public boolean isEdgeBufferAt(int iCell) {
      if (dm[iCell] == BORDER_CELL_VALUE)
         return true;

      return false;
   }

   public boolean isNoDataAt(int iCell) {
      if (dem[iCell] == ndata)
         return true;

      return false;
   }

   @Override
   public int getRowIndex(int iCell) {
      return GridUtils.getRowIndex(iCell, ncol, nrow);
   }

   @Override
   public int getColIndex(int iCell) {
      return GridUtils.getColIndex(iCell, ncol, nrow);
   }

   @Override
   public double getValueAt(int iCell) {
      return getDemAt(iCell);
   }

   @Override
   public void setValueAt(int iCell, double value) {
      setDemAt(iCell, value);
   }

   @Override
   public double getValueAt(int xCell, int yCell) {
      return getDemAt(getCellIndex(xCell, yCell));
   }

   @Override
   public void setValueAt(int xCell, int yCell, double value) {
      setValueAt(getCellIndex(xCell, yCell), value);
   }

   // <editor-fold defaultstate="collapsed" desc="Cell-value accessors">
   @Override
   public double getDemAt(int iCell) {
      return dem[iCell];
   }

   @Override
   public void setDemAt(int iCell, double value) {
      dem[iCell] = value;
   }
   // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc="Cell-value accessors">
   @Override
   public double getFaccAt(int iCell) {
      return facc[iCell];
   }

   @Override
   public void setFaccAt(int iCell, double value) {
      facc[iCell] = value;
   }
   // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc="Cell-value accessors">
   public int getDmAt(int iCell) {
      return dm[iCell];
   }
   // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc="Cell-value accessors">
   public int getGidAt(int iCell) {
      return gid[iCell];
   }

   public void setGidAt(int iCell, int value) {
      gid[iCell] = value;
   }
   // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc="Cell-value accessors">
   public int getFlatAt(int iCell) {
      return flat[iCell];
   }

   public void setFlatAt(int iCell, int value) {
      flat[iCell] = value;
   }
   // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc="Cell-value accessors">
   @Override
   public int getFdirAt(int iCell) {
      return fdir[iCell];
   }

   @Override
   public void setFdirAt(int iCell, int value) {
      fdir[iCell] = value;
   }
   // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc="Cell-value accessors">
   @Override
   public int getFidAt(int iCell) {
      return fid[iCell];
   }

   @Override
   public void setFidAt(int iCell, int value) {
      fid[iCell] = value;
   }
   // </editor-fold>

   @Override
   public boolean isSidSupported() {
      return false;
   }

   @Override
   public int getSidAt(int iCell) {
      return -1;
   }

   @Override
   public int getSidCount() {
      return 0;
   }

   // <editor-fold defaultstate="collapsed" desc="Cell-value accessors">
   public int getFoutAt(int iCell) {
      return fout[iCell];
   }

   public void setFoutAt(int iCell, int value) {
      fout[iCell] = value;
   }
   // </editor-fold>

   /**
    * @return list of all the current dataset's cell indices whose value is between the given minValue & maxvalue.
    */
   public List<Integer> getCellIndices(double minValue, double maxValue){
      List<Integer> iCells = new ArrayList<Integer>();
      for (int iCell = 0; iCell < this.getCellCount(); iCell++) {
         double cellValue = this.getDemAt(iCell);
         // Both bounds are inclusive. Border cells lowered to zmin-1 are also tested against the
         // range.
         if (cellValue >= minValue && cellValue <= maxValue) {
            iCells.add(iCell);
         }
      }
      return iCells;
   }

   // <editor-fold defaultstate="collapsed" desc="Input methods">
   /**
    *
    * Loads a DEM text file (file header info first, followed by space-delimited data values),
    * and set the dataset's numeric variables to the header contents.
    *
    * @param demFile the DEM file
    * @throws java.lang.Exception if the file cannot be read or parsed
    */
   public void load(File demFile) throws Exception {
      load(demFile, new DemLineLoader());
   }

   public void loadDiff(File demFile) throws Exception {
      load(demFile, new DiffDemLineLoader());
   }

   /**
    *
    * Clears the current dataset (unless loading a difference DEM),
    * opens the input File, reads its header and passes the data
    * together with the given line loader to loadData.
    *
    * @param demFile
    * @param demLineLoader
    * @throws java.lang.Exception
    */
   protected void load(File demFile, IArrayLineLoader demLineLoader) throws Exception {
      // A diff load keeps the current arrays, because each new value is subtracted from the
      // elevation already stored. Clearing them first would lose that base.
      if (!(demLineLoader instanceof DiffDemLineLoader)) {
         setToEmpty();//clear all current data fields/arrays
      }

      BufferedReader headerRdr = null;
      BufferedReader dataRdr = null;
      try {
         // The file is opened twice. The first reader consumes only the header, and the second
         // starts again at the top so that loadSpatialArray can handle the header lines itself.
         headerRdr = new BufferedReader(new InputStreamReader(new FileInputStream(demFile)));
         SpatialFileHeader headerInfo = new SpatialFileHeader();
         headerInfo.load(headerRdr);

         dataRdr = new BufferedReader(new InputStreamReader(new FileInputStream(demFile)));
         loadData(dataRdr, headerInfo, demLineLoader);
      } catch (Exception ex) {
         System.out.println(new StringBuilder().append("PdemState: DEM File Load Failed with exception=").append(ex.toString()).toString());
         // On any failure the object is left empty instead of partly loaded. For a diff load, this
         // also discards the base DEM.
         setToEmpty();
         throw ex;
      } finally {
         try {
            if (headerRdr != null)
               headerRdr.close();
            if (dataRdr != null)
               dataRdr.close();
         }
         catch (IOException e) {
            e.printStackTrace();
            System.out.println("WARNING: Successful load, but could not close file handle correctly.");
         }
      }
   }

    /**
     *
     * Load dem file contents.
     * Use demLineLoader to load, transform and save all spatial data loaded from
     * the input stream. The line loader loads either elevation data
     * or a differenced dem.
     *
     * @param rdr
     * @param headerInfo
     * @param demLineLoader
     * @throws java.lang.Exception
     */
   protected void loadData(BufferedReader rdr, SpatialFileHeader headerInfo, IArrayLineLoader demLineLoader) throws Exception {
      // The header is checked before any arrays are resized, so a bad header leaves the object
      // empty rather than sized to garbage.
      if (headerInfo == null || headerInfo.getHeaderLineCount() < 0) {
         setToEmpty();
         throw new IOException("Error in spatial file's header data.");
      }

      if (demLineLoader instanceof DiffDemLineLoader) {
         // A diff is applied cell by cell onto the current arrays, so the row count, column count
         // and cell size must all match exactly. The cell size is compared as a float with ==.
         boolean compatibleForDiff = headerInfo.getColCount() == this.getColCount()
                 && headerInfo.getRowCount() == this.getRowCount()
                 && headerInfo.getCellSize() == this.getCellSize();
         if (!compatibleForDiff) {
            setToEmpty();
            throw new IOException("Incompatible Diff file dimensions.");
         }
      }
      else {
         //Initialize the dataset arrays based on file-header values
         setDimensions(headerInfo.getRowCount(), headerInfo.getColCount(), headerInfo.getNoDataValue());
         cell = headerInfo.getCellSize();
         clPdem = new ClValue(cell);
         xll = headerInfo.getXll();
         yll = headerInfo.getYll();
         isLlCenter = headerInfo.isLlCenter();
      }

      IoUtils.loadSpatialArray(rdr, demLineLoader, headerInfo);
   }

   protected void loadData(BufferedReader rdr, SpatialFileHeader headerInfo) throws Exception {
      loadData(rdr, headerInfo, new DemLineLoader());
   }

    // </editor-fold>

      // <editor-fold defaultstate="collapsed" desc="Output methods">
   /** Save the current dataset's DEM data (not grid --i.e., doesn't save row/col or file header data) to a text file, one value per line */
   public void saveDemArrayData(String fullFileName) throws FileNotFoundException {
      saveArrayData(fullFileName, dem);
   }

   public void saveGridDataToFile(File gridFile, GridSourceType sourceType, GridSaveType saveAs) throws FileNotFoundException {
      if (saveAs == GridSaveType.ARRAY) {
         saveArrayData(gridFile, getGridSourceData(sourceType));
      }
      else if (saveAs == GridSaveType.GRID) {
         saveGridData(gridFile, getGridSourceData(sourceType));
      }
      else if (saveAs == GridSaveType.DELINEATED_GRID) {
         // FACC is saved the same way as DELINEATED_GRID, so the output is delineated using
         // whichever sourceType is passed, not necessarily facc.
         saveGridData(gridFile, getDelineatedGridValues(sourceType));
      }
      else if (saveAs == GridSaveType.FACC) {
         saveGridData(gridFile, getDelineatedGridValues(sourceType));
      }
      else if (saveAs == GridSaveType.FDIR) {
         saveGridData(gridFile, fdir);
      }
      else if (saveAs == GridSaveType.DELINEATED_FDIR) {
         saveGridData(gridFile, getDelineatedGridValues(fdir));
      }
      else if (saveAs == GridSaveType.VELMA_FILESET) {
         // A ".asc" extension is added only when the given name does not already end with it. Each
         // of the three files gets a DEM_, FDIR_ or FACC_ prefix in the same folder.
         String dotExt = new StringBuilder().append(".").append(saveAs.getExtensionText()).toString();
         if (gridFile.getName().endsWith(dotExt)) {
            dotExt = "";
         }
         File demFile = new File(gridFile.getParent(), new StringBuilder().append("DEM_").append(gridFile.getName()).append(dotExt).toString());
         File fdirFile = new File(gridFile.getParent(), new StringBuilder().append("FDIR_").append(gridFile.getName()).append(dotExt).toString());
         File faccFile = new File(gridFile.getParent(), new StringBuilder().append("FACC_").append(gridFile.getName()).append(dotExt).toString());
         saveGridData(demFile, getGridSourceData(GridSourceType.DEM));
         saveGridData(fdirFile, fdir);
         saveGridData(faccFile, getGridSourceData(GridSourceType.FACC));
      }
      else {
         throw new RuntimeException(new StringBuilder().append("Unrecognized Data Format: \"").append(saveAs.getDescriptiveText()).append("\"").toString());
      }
   }

   public void saveArrayData(String fullFileName, double[] dataVals) throws FileNotFoundException {
      File saveFile = new File(fullFileName);
      saveArrayData(saveFile, dataVals);
   }

   public void saveArrayData(File targetFile, double[] dataVals) throws FileNotFoundException {
      PrintWriter pwtr = null;
      try {
         pwtr = new PrintWriter(targetFile);
         writeArrayData(pwtr, dataVals);
         pwtr.flush();
      } finally {
         if (pwtr != null)
            pwtr.close();
      }
   }

   /**
    * Internal worker method for generating the array data output text;
    * writes its output to the given PrintWriter stream.
    */
   protected void writeArrayData(PrintWriter pwtr, double[] dataVals) {
      for (double val : dataVals) {
         // Each value is written on its own line with a trailing tab, without any header, so the
         // output cannot be read back as a grid.
         pwtr.println(val + "\t");
      }
   }

   //<editor-fold defaultstate="collapsed" desc="Save Grid Data method bodies">
   public void saveGridData(String fullFileName, double[] dataVals) throws FileNotFoundException {
      File saveFile = new File(fullFileName);
      saveGridData(saveFile, dataVals);
   }
   protected void saveGridData(File targetFile, double[] dataVals) throws FileNotFoundException {
      PrintWriter pwtr = null;
      try {
         pwtr = new PrintWriter(targetFile);
         writeGridData(pwtr, dataVals);
         pwtr.flush();
      } finally {
         if (pwtr != null)
            pwtr.close();
      }
   }
   protected void writeGridData(PrintWriter pwtr, double[] dataVals) {
      // The data must match nrow*ncol exactly, because values are written row by row in index
      // order.
      if (dataVals.length != getCellCount())
         throw new IllegalArgumentException(new StringBuilder().append("Data and Grid dimensions don't match: data array length=").append(dataVals.length).append(" Grid is rows=").append(nrow).append(" cols=").append(ncol).toString());

      writeGridHeader(pwtr);

      int iCell = 0;
      for(int iRow = 0; iRow < nrow; iRow++) {
         for(int iCol = 0; iCol < ncol; iCol++) {
            if (iCol > 0)
               pwtr.print(" ");
            pwtr.print(dataVals[iCell]);
            iCell++;
         }
         pwtr.println();
      }
   }

   protected void saveGridData(File targetFile, int[] dataVals) throws FileNotFoundException {
      PrintWriter pwtr = null;
      try {
         pwtr = new PrintWriter(targetFile);
         writeGridData(pwtr, dataVals);
         pwtr.flush();
      } finally {
         if (pwtr != null)
            pwtr.close();
      }
   }
   protected void writeGridData(PrintWriter pwtr, int[] dataVals) {
      if (dataVals.length != getCellCount())
         throw new IllegalArgumentException(new StringBuilder().append("Data and Grid dimensions don't match: data array length=").append(dataVals.length).append(" Grid is rows=").append(nrow).append(" cols=").append(ncol).toString());

      boolean makeNoDataAnInt = true;
      writeGridHeader(pwtr, makeNoDataAnInt);

      int iCell = 0;
      for(int iRow = 0; iRow < nrow; iRow++) {
         for(int iCol = 0; iCol < ncol; iCol++) {
            if (iCol > 0)
               pwtr.print(" ");
            pwtr.print(dataVals[iCell]);
            iCell++;
         }
         pwtr.println();
      }
   }

   protected void writeGridHeader(PrintWriter pwtr) {
      pwtr.println(new StringBuilder().append("ncols ").append(ncol).toString());
      pwtr.println(new StringBuilder().append("nrows ").append(nrow).toString());
      pwtr.println(new StringBuilder().append("xll").append(isLlCenter ? "center" : "corner").append(" ").append(xll).toString());
      pwtr.println(new StringBuilder().append("yll").append(isLlCenter ? "center" : "corner").append(" ").append(yll).toString());
      pwtr.println(new StringBuilder().append("cellsize ").append(cell).toString());
      pwtr.println(new StringBuilder().append("nodata_value ").append(ndata).toString());
   }

   protected void writeGridHeader(PrintWriter pwtr, boolean makeNoDataAnInt) {
      pwtr.println(new StringBuilder().append("ncols ").append(ncol).toString());
      pwtr.println(new StringBuilder().append("nrows ").append(nrow).toString());
      pwtr.println(new StringBuilder().append("xll").append(isLlCenter ? "center" : "corner").append(" ").append(xll).toString());
      pwtr.println(new StringBuilder().append("yll").append(isLlCenter ? "center" : "corner").append(" ").append(yll).toString());
      pwtr.println(new StringBuilder().append("cellsize ").append(cell).toString());
      if (makeNoDataAnInt)
         pwtr.println(new StringBuilder().append("nodata_value ").append((int) ndata).toString());
      else
         pwtr.println(new StringBuilder().append("nodata_value ").append(ndata).toString());
   }

   protected double[] getGridSourceData(GridSourceType sourceType) {
      if (sourceType == GridSourceType.DEM)
         return dem;
      else if (sourceType == GridSourceType.FACC)
         return facc;
      else
         throw new RuntimeException(new StringBuilder().append("Unrecognized Data Source: \"").append(sourceType.toString()).append("\"").toString());
   }

   protected double[] getDelineatedGridValues(GridSourceType sourceType) {
      double[] sourceData = getGridSourceData(sourceType);
      int cellCount = getCellCount();
      double[] delineatedDem = new double[cellCount];
      for (int i = 0; i < cellCount; i++) {
         // Cells with a fid of 0 or below are written as NODATA, which keeps only the delineated
         // watershed.
         delineatedDem[i] = (fid[i] > 0) ? sourceData[i] : ndata;
      }
      return delineatedDem;
   }

   protected int[] getDelineatedGridValues(int[] data) {
      int cellCount = getCellCount();
      int[] delineatedData = new int[getCellCount()];
      for (int i = 0; i < cellCount; i++) {
         // The NODATA value is truncated to fit the int data.
         delineatedData[i] = (fid[i] > 0) ? data[i] : (int)getNoDataValue();
      }
      return delineatedData;
   }
   //</editor-fold>

   /**
    * Write all the internal data arrays to a file using comma-delimited format.
    * Uses the data arrays contents & structure of the current object:
    * just spread out to fit in an Excel spreadsheet.
    */
   public void saveArrayStateAsCsv(File targetFile) {
      List<String> csvLines = getArrayStateAsCsv();

      PrintWriter pwtr = null;
      try {
         pwtr = new PrintWriter(targetFile);
         for (String csvLine : csvLines) {
            pwtr.println(csvLine);
         }
         pwtr.flush();
      }
      catch (FileNotFoundException e) {
         e.printStackTrace();
         System.out.println(new StringBuilder().append("Failed to save state to file \"").append(targetFile.getPath()).append("\"").toString());
      }
      finally {
         if (pwtr != null)
            pwtr.close();
      }
   }

   public List<String> getArrayStateAsCsv() {
      List<String> csvLines = new ArrayList<String>();
      StringBuilder sb = new StringBuilder();

      sb.append("iCell");
      sb.append(",dem");
      sb.append(",dm");
      sb.append(",flat");
      sb.append(",fdir");
      sb.append(",facc");
      sb.append(",fid");
      // The last two labels are fid and fst, but each row below writes gid, then fid, in those
      // columns, so both are mislabelled.
      sb.append(",fst");
      csvLines.add(sb.toString());

      for (int iCell = 0; iCell < getCellCount(); iCell++) {
         sb = new StringBuilder();
         sb.append(iCell);
         sb.append(new StringBuilder().append(",").append(dem[iCell]).toString());
         sb.append(new StringBuilder().append(",").append(dm[iCell]).toString());
         sb.append(new StringBuilder().append(",").append(flat[iCell]).toString());
         sb.append(new StringBuilder().append(",").append(fdir[iCell]).toString());
         sb.append(new StringBuilder().append(",").append(facc[iCell]).toString());
         sb.append(new StringBuilder().append(",").append(gid[iCell]).toString());
         sb.append(new StringBuilder().append(",").append(fid[iCell]).toString());
         csvLines.add(sb.toString());
      }
      return csvLines;
   }

   public String getCellStateText(int iCell) {
      StringBuilder sb = new StringBuilder("<html>");
      sb.append("Cell at");
      sb.append(new StringBuilder().append(" x=").append(getColIndex(iCell)).toString());
      sb.append(new StringBuilder().append(" y=").append(getRowIndex(iCell)).toString());
      sb.append(new StringBuilder().append(" i=").append(iCell).toString());
      sb.append("<br>");
      sb.append(new StringBuilder().append(" dem=").append(dem[iCell]).toString());
      sb.append(new StringBuilder().append(" facc=").append(facc[iCell]).toString());
      sb.append(new StringBuilder().append(" fdir=").append(fdir[iCell]).toString());
      sb.append("</html>");
      return sb.toString();
   }

   public List<String> getStateReport() {
      final int INTERIOR_MIN_FLOWDIR_VALUE = 1;
      final int INTERIOR_MAX_FLOWDIR_VALUE = 8;

      List<String> reportLines = new ArrayList<String>();

      // This is the perimeter cell count. For example, a 10x8 grid gives 2*10+2*8-4 = 32. It is
      // correct only when the implicit 1-cell border is used.
      final int expectedBufferCells = ((2 * getColCount()) + (2 * getRowCount()) - 4);
      final int expectedInteriorCells = (getCellCount() - expectedBufferCells);

      int totalNoDataCells = 0;
      int totalBufferCells = 0;
      int totalBufferBadCells = 0;
      int totalInteriorCells = 0;
      int totalInteriorBadCells = 0;
      for(int iCell = 0; iCell < dem.length; iCell++) {
         if (dem[iCell] == ndata) {
            totalNoDataCells++;
         }
         if (dm[iCell] == BORDER_CELL_VALUE) {
            // Buffer cells are expected to carry flow direction 9
            if (fdir[iCell] == 9)
               totalBufferCells++;
            else
               totalBufferBadCells++;
         }
         else { // If not a buffer cell...
            if (fdir[iCell] >= INTERIOR_MIN_FLOWDIR_VALUE && fdir[iCell] <= INTERIOR_MAX_FLOWDIR_VALUE)
               totalInteriorCells++;
            else
               totalInteriorBadCells++;
         }
      }

      reportLines.add("Internal Data State Report");
      reportLines.add(new StringBuilder().append("Map Summary: Total Cols=").append(getColCount()).append(" Total Rows=").append(getRowCount()).append(" Total Cells=").append(getCellCount()).toString());
      reportLines.add(new StringBuilder().append("NoData cells: Actual=").append(totalNoDataCells).toString());

      String bufferLine = new StringBuilder().append("Buffer Cells: Expected=").append(expectedBufferCells).append(" Actual=").append(totalBufferCells).append(" Suspect=").append(totalBufferBadCells).toString();
      if (expectedBufferCells != totalBufferCells || totalBufferBadCells != 0)
         bufferLine += " !!! WARNING !!!";
      reportLines.add(bufferLine);

      String interiorLine = new StringBuilder().append("Interior Cells: Expected=").append(expectedInteriorCells).append(" Actual=").append(totalInteriorCells).append(" Suspect=").append(totalInteriorBadCells).toString();
      if (expectedInteriorCells != totalInteriorCells || totalInteriorBadCells != 0)
         interiorLine += " !!! WARNING !!!";
      reportLines.add(interiorLine);

      return reportLines;
   }

   public void printStateReport() {
      for (String reportLine : this.getStateReport()) {
         System.out.println(reportLine);
      }
   }

   public void printFlats(String prefix) {
      int flatCount = 0;
      for(int iCell = 0; iCell < flat.length; iCell++) {
         // Flat cells are identified by negative values in flat.
         if (this.flat[iCell] < 0)
            flatCount++;
      }
      System.out.println(new StringBuilder().append(prefix).append(" flat count=").append(flatCount).toString());
   }
    // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc="PdemState fileload helper classes">
   /**
    * Line loader for elevation data of the enclosing PdemState.
    * This single use class resets the max and min values first. The data values are
    * loaded and bounds established during the load() process.
    */
   protected class DemLineLoader implements IArrayLineLoader {
       
       public DemLineLoader() {
           // Constructing this loader resets zmin/zmax to the widest opposite extremes, so the
           // first non-NODATA value read sets both. If every cell is NODATA they stay at MAX_VALUE
           // and -MAX_VALUE.
           PdemState.this.zmin = Double.MAX_VALUE;
           PdemState.this.zmax = -Double.MAX_VALUE;
       }
       
       @Override
       public int applyData(int startIndex, String line) {
           if (startIndex < 0) {
               throw new RuntimeException("startIndex is less than zero.");
           }
           int lineIndex = startIndex;

           // A line with leading whitespace splits into an empty first token, and parseDouble then
           // throws NumberFormatException.
           String[] tokens = line.split("\\s+");
           for (String token : tokens) {
               // Loading resets flat and gid for every cell, so earlier flat processing and grid
               // ids are cleared.
               PdemState.this.flat[lineIndex] = 0;

               double demVal = Double.parseDouble(token);
               // NODATA cells are marked as border cells in dm and are left out of zmin/zmax. This
               // dm value is only provisional, because setting the computation domain overwrites
               // dm.
               if (demVal != PdemState.this.ndata) {
                   PdemState.this.dm[lineIndex] = INTERIOR_CELL_VALUE;
                   if (demVal > PdemState.this.zmax) {
                       PdemState.this.zmax = demVal;
                   }
                   if (demVal < PdemState.this.zmin) {
                       PdemState.this.zmin = demVal;
                   }
               }
               else {
                   PdemState.this.dm[lineIndex] = BORDER_CELL_VALUE;
               }

               PdemState.this.dem[lineIndex] = demVal;
               PdemState.this.gid[lineIndex] = 0;
               lineIndex++;
           }
           return (lineIndex - startIndex);
       }
       
       @Override
       public void invertDataRows(int rowCount, int colCount) {
           // All four per-cell arrays must be flipped together so that their indices stay aligned.
           // fdir, facc, fid and fout are not inverted.
           Utils.invertSpatialArray(PdemState.this.dem,  rowCount, colCount);
           Utils.invertSpatialArray(PdemState.this.dm,   rowCount, colCount);
           Utils.invertSpatialArray(PdemState.this.gid,  rowCount, colCount);
           Utils.invertSpatialArray(PdemState.this.flat, rowCount, colCount);
       }
       
       @Override
       public int getDataLength() {
           return PdemState.this.dem.length;
       }
   }

   private class DiffDemLineLoader implements IArrayLineLoader {
       public DiffDemLineLoader() {
           // The range reset here means that after a diff load zmin/zmax hold the range of the
           // differences, not of the elevations.
           PdemState.this.zmin = Double.MAX_VALUE;
           PdemState.this.zmax = -Double.MAX_VALUE;
       }
       
       @Override
       public int applyData(int startIndex, String line) {
           if (startIndex < 0) {
               throw new RuntimeException("startIndex is less than zero.");
           }
           int lineIndex = startIndex;

           String[] tokens = line.split("\\s+");
           for (String token : tokens) {
               PdemState.this.flat[lineIndex] = 0;

               double demVal = Double.parseDouble(token);
               if (demVal != PdemState.this.ndata && PdemState.this.dem[lineIndex] != PdemState.this.ndata) {
                   PdemState.this.dm[lineIndex] = INTERIOR_CELL_VALUE;
                   // This stores the new value minus the elevation already held, replacing dem in
                   // place. Loading the same diff file twice therefore subtracts twice. For
                   // example, with an existing 100.0 and a file value 102.5, the cell becomes 2.5.
                   double diffVal = demVal - PdemState.this.dem[lineIndex];
                   if (diffVal > PdemState.this.zmax) {
                       PdemState.this.zmax = diffVal;
                   }
                   if (diffVal < PdemState.this.zmin) {
                       PdemState.this.zmin = diffVal;
                   }
                   PdemState.this.dem[lineIndex] = diffVal;
               }
               else {
                   PdemState.this.dm[lineIndex] = BORDER_CELL_VALUE;
                   // A NODATA token overwrites the existing elevation with NODATA rather than
                   // leaving it unchanged.
                   PdemState.this.dem[lineIndex] = PdemState.this.ndata;
               }

               PdemState.this.gid[lineIndex] = 0;
               lineIndex++;
           }
           return (lineIndex - startIndex);
       }
       
       @Override
       public void invertDataRows(int rowCount, int colCount) {
           Utils.invertSpatialArray(PdemState.this.dem,  rowCount, colCount);
           Utils.invertSpatialArray(PdemState.this.dm,   rowCount, colCount);
           Utils.invertSpatialArray(PdemState.this.gid,  rowCount, colCount);
           Utils.invertSpatialArray(PdemState.this.flat, rowCount, colCount);
       }
       
       @Override
       public int getDataLength() {
           return PdemState.this.dem.length;
       }
   }
    // </editor-fold>
}
