/*
 * Serves a fixed 86 by 67 grid as read-only ITopographicData for tests. Elevation, flow direction,
 * fid, sid and flow accumulation are read from the static arrays in Reference_MD_RhodeRiver_WS109.
 * The accumulation mode given to the constructor is the only per-instance state, and it picks
 * which accumulation array getFaccAt reads. Index arithmetic goes to GridUtils with this grid's
 * dimensions. Every setter throws UnsupportedOperationException, so no change to the reference
 * data can go through this object.
 */
package gov.zenleza.velmautils;

public class Reference_MD_RhodeRiver_WS109_Topo implements ITopographicData
{
    /**
     * One message is shared by every setter's UnsupportedOperationException.
     */
    private static final String READ_ONLY_MSG_TEXT = "Reference ITopographicData object is read-only";

    // Ray direction heading offset values
    private final DdValue dd = new DdValue(30.0);
    // Ray direction cell length values
    private final ClValue cl = new ClValue(30.0);

    // Configured for VELMA or JPDEM flow accumulation
    private FlowAccumulatorEngine.FaccMode faccMode = FlowAccumulatorEngine.FaccMode.VELMA;

    /**
     * The VELMA default on the field is always replaced here; see getFaccAt for how the value is
     * read.
     */
    public Reference_MD_RhodeRiver_WS109_Topo(FlowAccumulatorEngine.FaccMode faccMode)
    {
        this.faccMode = faccMode;
    }

    @Override
    public double getValueAt(int iCell) 
    {
        // getValueAt and getDemAt read the same array, so the generic value of this grid is its
        // elevation.
        return Reference_MD_RhodeRiver_WS109.demStdFlat[iCell];
    }
    
    @Override
    public void setValueAt(int iCell, double value) 
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }
    
    @Override
    public double getValueAt(int xCell, int yCell) 
    {
        // Coordinates go through getCellIndex, so they follow the same GridUtils layout as every
        // other index method here.
        return getValueAt(getCellIndex(xCell, yCell));
    }
    
    @Override
    public void setValueAt(int xCell, int yCell, double value) 
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }
    
    @Override
    public int getColCount() 
    {
        return 86;
    }
    
    @Override
    public int getRowCount() 
    {
        return 67;
    }
    
    @Override
    public int getCellCount() 
    {
        // 86 times 67 gives 5762 cells.
        return getColCount() * getRowCount();
    }
    
    @Override
    public int getCellIndex(int xCell, int yCell) 
    {
        // Each conversion passes this grid's own column and row counts, so outlet and neighbour
        // indices line up with the flat reference arrays.
        return GridUtils.getCellIndex(xCell, yCell, getColCount(), getRowCount());
    }
    
    @Override
    public int getColIndex(int iCell) 
    {
        return GridUtils.getColIndex(iCell, getColCount(), getRowCount());
    }
    
    @Override
    public int getRowIndex(int iCell) 
    {
        return GridUtils.getRowIndex(iCell, getColCount(), getRowCount());
    }
    
    @Override
    public int getAdjacentCellIndex(int iCell, int kDirection) 
    {
        return GridUtils.getAdjacentCellIndex(iCell, kDirection, getColCount(), getRowCount());
    }
    
    @Override
    public int[] getAdjacentCellIndices(int iCell) 
    {
        return GridUtils.getAdjacentCellIndices(iCell, getColCount(), getRowCount());
    }

    @Override
    public double getXll()
    {
        // These are the same fixed origin values as the map2 grid.
        return 365020.43654274;
    }

    @Override
    public double getYll()
    {
        return 4302970.1335843;
    }

    @Override
    public boolean isLlCenter()
    {
        return false;
    }

    @Override
    public float getCellSize()
    {
        return 10;
    }

    @Override
    public double getNoDataValue()
    {
        // The no-data marker is -9 here, while the map2 and Longfellow grids use -9999.
        return -9;
    }

    @Override
    public double getDemAt(int iCell)
    {
        return Reference_MD_RhodeRiver_WS109.demStdFlat[iCell];
    }

    @Override
    public void setDemAt(int iCell, double value)
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    /**
     * Answers VELMA or JPDEM flow accumulation values depending on configuration.
     */
    @Override
    public double getFaccAt(int iCell)
    {
        // Any mode other than VELMA, null included, falls to the jfacc array.
        return (faccMode == FlowAccumulatorEngine.FaccMode.VELMA) ? Reference_MD_RhodeRiver_WS109.vfacc[iCell] : Reference_MD_RhodeRiver_WS109.jfacc[iCell];
    }

    @Override
    public void setFaccAt(int iCell, double value)
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    @Override
    public int getFidAt(int iCell)
    {
        return Reference_MD_RhodeRiver_WS109.fid[iCell];
    }

    @Override
    public void setFidAt(int iCell, int value)
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    @Override
    public int getFdirAt(int iCell)
    {
        return Reference_MD_RhodeRiver_WS109.fdir[iCell];
    }

    @Override
    public void setFdirAt(int iCell, int value)
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    @Override
    public double dd(int kDirection)
    {
        // Each direction's value is taken from the DdValue built with 30.0; cl works the same way
        // through its ClValue.
        return dd.dd(kDirection);
    }

    @Override
    public double cl(int kDirection)
    {
        return cl.cl(kDirection);
    }

    @Override
    public boolean isSidSupported()
    {
        return true;
    }

    @Override
    public int getSidCount()
    {
        // This is the length of the sid array, not a count of distinct ids.
        return Reference_MD_RhodeRiver_WS109.sid.length;
    }

    @Override
    public int getSidAt(int iCell)
    {
        return Reference_MD_RhodeRiver_WS109.sid[iCell];
    }

    @Override
    public int getOutletX()
    {
        // The outlet is at column 15, row 20; getOutletI turns it into a flat index through the
        // same GridUtils mapping.
        return 15;
    }

    @Override
    public void setOutletX(int xCell)
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    @Override
    public int getOutletY()
    {
        return 20;
    }

    @Override
    public void setOutletY(int yCell)
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    @Override
    public int getOutletI()
    {
        return getCellIndex(getOutletX(), getOutletY());
    }
}
