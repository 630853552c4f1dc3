/*
 * Serves the map2 variant of the 86 by 67 grid as read-only ITopographicData for the reach stats
 * and report tests. Elevation, flow direction, fid, sid and accumulation come from the static
 * arrays in Reference_MD_RhodeRiver_WS109_map2. The accumulation mode fixed at construction is the
 * only per-instance state and decides whether getFaccAt reads vfaccSolo or jfacc. Grid size,
 * origin, cell size and outlet match the WS109 grid; the no-data value does not. Every setter
 * throws UnsupportedOperationException, and all index math goes to GridUtils with this grid's
 * dimensions.
 */
package gov.zenleza.velmautils;

public class Reference_MD_RhodeRiver_WS109_map2_Topo implements ITopographicData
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
     * The VELMA default on the field is always replaced by this argument.
     */
    public Reference_MD_RhodeRiver_WS109_map2_Topo(FlowAccumulatorEngine.FaccMode faccMode)
    {
        this.faccMode = faccMode;
    }

    @Override
    public double getValueAt(int iCell) 
    {
        // getValueAt and getDemAt both read demStdFlat, so the generic value of this grid is its
        // elevation.
        return Reference_MD_RhodeRiver_WS109_map2.demStdFlat[iCell];
    }
    
    @Override
    public void setValueAt(int iCell, double value) 
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }
    
    @Override
    public double getValueAt(int xCell, int yCell) 
    {
        // Coordinates are first turned into a flat index, so both getValueAt forms address the
        // same array the same way.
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
        // 86 times 67 gives 5762 cells, the same as the WS109 grid.
        return getColCount() * getRowCount();
    }
    
    @Override
    public int getCellIndex(int xCell, int yCell) 
    {
        // Passing this grid's own dimensions keeps neighbour and outlet indices in line with the
        // flat map2 arrays.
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
        // The origin matches the WS109 grid exactly.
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
        // The no-data marker is -9999 here but -9 in the WS109 grid.
        return -9999;
    }

    @Override
    public double getDemAt(int iCell)
    {
        return Reference_MD_RhodeRiver_WS109_map2.demStdFlat[iCell];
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
        // The VELMA mode reads the vfaccSolo array; any other mode, null included, reads jfacc.
        return (faccMode == FlowAccumulatorEngine.FaccMode.VELMA)
            ? Reference_MD_RhodeRiver_WS109_map2.vfaccSolo[iCell]
            : Reference_MD_RhodeRiver_WS109_map2.jfacc[iCell];
    }

    @Override
    public void setFaccAt(int iCell, double value)
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    @Override
    public int getFidAt(int iCell)
    {
        return Reference_MD_RhodeRiver_WS109_map2.fid[iCell];
    }

    @Override
    public void setFidAt(int iCell, int value)
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    @Override
    public int getFdirAt(int iCell)
    {
        return Reference_MD_RhodeRiver_WS109_map2.fdir[iCell];
    }

    @Override
    public void setFdirAt(int iCell, int value)
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    @Override
    public double dd(int kDirection)
    {
        // Each direction's value comes from the DdValue built with 30.0, as in the other reference
        // grids.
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
        // This is the sid array's length, not a count of distinct ids.
        return Reference_MD_RhodeRiver_WS109_map2.sid.length;
    }

    @Override
    public int getSidAt(int iCell)
    {
        return Reference_MD_RhodeRiver_WS109_map2.sid[iCell];
    }

    @Override
    public int getOutletX()
    {
        // The outlet is at column 15, row 20, the same cell as in the WS109 grid.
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
        // The flat outlet index is derived from the coordinates each call rather than stored.
        return getCellIndex(getOutletX(), getOutletY());
    }
}
