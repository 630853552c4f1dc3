/*
 * Serves a small 50 by 10 grid as read-only ITopographicData, used by the single-outlet reach
 * test. Elevation, flow direction, fid and both accumulation arrays come from the static tables in
 * Reference_WA_Longfellow_10mTinyFake. The constructor's mode picks the accumulation array
 * getFaccAt reads. Unlike the two Rhode River grids, this one has no sid data: isSidSupported is
 * false, getSidCount answers -1 and getSidAt throws. Every setter throws
 * UnsupportedOperationException, and index math goes to GridUtils with this grid's 50 by 10 size.
 */
package gov.zenleza.velmautils;

public class Reference_WA_Longfellow_10mTinyFake_Topo implements ITopographicData
{
    /**
     * One message is shared by every setter's UnsupportedOperationException and by getSidAt.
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
    public Reference_WA_Longfellow_10mTinyFake_Topo(FlowAccumulatorEngine.FaccMode faccMode)
    {
        this.faccMode = faccMode;
    }

    @Override
    public double getValueAt(int iCell) 
    {
        // Elevation comes from demAltFlat, which getDemAt also reads.
        return Reference_WA_Longfellow_10mTinyFake.demAltFlat[iCell];
    }
    
    @Override
    public void setValueAt(int iCell, double value) 
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }
    
    @Override
    public double getValueAt(int xCell, int yCell) 
    {
        // Coordinates are converted with getCellIndex, so both getValueAt forms reach the same
        // array entry.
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
        return 50;
    }
    
    @Override
    public int getRowCount() 
    {
        return 10;
    }
    
    @Override
    public int getCellCount() 
    {
        // 50 times 10 gives 500 cells.
        return getColCount() * getRowCount();
    }
    
    @Override
    public int getCellIndex(int xCell, int yCell) 
    {
        // Every conversion passes 50 columns and 10 rows, so the outlet at (47,8) and its
        // neighbours map into the 500-entry arrays.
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
        // The origin is zero in both directions, unlike the projected origin of the Rhode River
        // grids.
        return 0d;
    }

    @Override
    public double getYll()
    {
        return 0d;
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
        // The no-data marker is -9999.
        return -9999;
    }

    @Override
    public double getDemAt(int iCell)
    {
        return Reference_WA_Longfellow_10mTinyFake.demAltFlat[iCell];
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
        // The VELMA mode reads vfacc; any other mode, null included, reads jfacc.
        return (faccMode == FlowAccumulatorEngine.FaccMode.VELMA)
            ? Reference_WA_Longfellow_10mTinyFake.vfacc[iCell]
            : Reference_WA_Longfellow_10mTinyFake.jfacc[iCell];
    }

    @Override
    public void setFaccAt(int iCell, double value)
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    @Override
    public int getFidAt(int iCell)
    {
        return Reference_WA_Longfellow_10mTinyFake.fid[iCell];
    }

    @Override
    public void setFidAt(int iCell, int value)
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    @Override
    public int getFdirAt(int iCell)
    {
        return Reference_WA_Longfellow_10mTinyFake.fdir[iCell];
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
        // Callers should test this before using sid data, since this grid provides none.
        return false;
    }

    @Override
    public int getSidCount()
    {
        // -1 stands in for a count here because there is no sid array.
        return -1;
    }

    @Override
    public int getSidAt(int iCell)
    {
        // getSidAt throws just as the setters do, with the same read-only message.
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    @Override
    public int getOutletX()
    {
        // The outlet is at column 47, row 8, near the grid's far columns; the single-outlet test
        // expects its reach to map to this cell.
        return 47;
    }

    @Override
    public void setOutletX(int xCell)
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    @Override
    public int getOutletY()
    {
        return 8;
    }

    @Override
    public void setOutletY(int yCell)
    {
        throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
    }

    @Override
    public int getOutletI()
    {
        // The flat index is derived from the outlet coordinates on each call, so it always agrees
        // with getOutletX and getOutletY.
        return getCellIndex(getOutletX(), getOutletY());
    }
}
