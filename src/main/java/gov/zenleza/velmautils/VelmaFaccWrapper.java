/*
 * Presents another ITopographicData grid, gS, as a read-only grid. It answers facc and sid queries
 * from data of its own, and hands every other read to gS. The constructor first builds the sid
 * list from gS and its outlet index, then gives that list, with the cell-to-reach map and
 * dependency source, to FlowAccumulatorEngine to build the facc grid, so the sid list must exist
 * before the facc step runs. Each setter throws a RuntimeException with one shared message, so no
 * write goes through this wrapper.
 */
package gov.zenleza.velmautils;

import java.util.List;
import java.util.Map;

/**
 * gov.zenleza.velmautils.VelmaFaccWrapper
 *
 * Read-only ITopographicData wrapper that supplies VELMA facc values and its own sid list.
 */
public class VelmaFaccWrapper implements ITopographicData {

    /**
     * Built from the class's simple name, so every setter fails with the text "FAIL!
     * VelmaFaccWrapper is a read-only object".
     */
    private static final String READ_ONLY_TEXT
            = "FAIL! " + gov.zenleza.velmautils.VelmaFaccWrapper.class.getSimpleName() + " is a read-only object";

    /**
     * Kept by reference: DEM, fid, fdir, geometry and outlet reads see gS as it is at call time,
     * while facc and sid were fixed at construction.
     */
    private ITopographicData gS;
    // The VELMA accumulation visits the cells in sid order, so the sid list is always created.
    List<Integer> sid;
    /**
     * Indexed by cell index and filled once in the constructor; nothing here recomputes it if gS
     * changes later.
     */
    double[] facc;

    /**
     * Does all its work at construction, so gS must already hold its outlet and flow data when the
     * wrapper is made.
     */
    public VelmaFaccWrapper(ITopographicData gS, Map<Integer, Integer> iCellToReachMap,
            IDependencyData dependencyDataSource) {

        this.gS = gS;
        // Reads gS.getOutletI() now, so a later change to the outlet of gS does not reach this
        // list or the facc grid.
        this.sid = DelineatorEngine.createSid(gS, gS.getOutletI());

        // Passes the sid list built above, so the accumulation order follows the cells that
        // createSid returned for the outlet.
        this.facc = FlowAccumulatorEngine.createFaccGrid(gS, sid, iCellToReachMap, dependencyDataSource);

    }

    @Override
    public double getValueAt(int iCell) {

        // Plain values come from gS; only facc is replaced by this wrapper's own grid.
        return gS.getValueAt(iCell);

    }

    @Override
    public void setValueAt(int iCell, double value) {

        throw new RuntimeException(READ_ONLY_TEXT);

    }

    @Override
    public double getValueAt(int xCell, int yCell) {

        return gS.getValueAt(xCell, yCell);

    }

    @Override
    public void setValueAt(int xCell, int yCell, double value) {

        throw new RuntimeException(READ_ONLY_TEXT);

    }

    @Override
    public int getColCount() {

        return gS.getColCount();

    }

    @Override
    public int getRowCount() {

        return gS.getRowCount();

    }

    @Override
    public int getCellCount() {

        return gS.getCellCount();

    }

    @Override
    public int getCellIndex(int xCell, int yCell) {

        return gS.getCellIndex(xCell, yCell);

    }

    @Override
    public int getColIndex(int iCell) {

        return gS.getColIndex(iCell);

    }

    @Override
    public int getRowIndex(int iCell) {

        return gS.getRowIndex(iCell);

    }

    @Override
    public int getAdjacentCellIndex(int iCell, int kDirection) {

        return gS.getAdjacentCellIndex(iCell, kDirection);

    }

    @Override
    public int[] getAdjacentCellIndices(int iCell) {

        return gS.getAdjacentCellIndices(iCell);

    }

    @Override
    public double getXll() {

        return gS.getXll();

    }

    @Override
    public double getYll() {

        return gS.getYll();

    }

    @Override
    public boolean isLlCenter() {

        return gS.isLlCenter();

    }

    @Override
    public float getCellSize() {

        return gS.getCellSize();

    }

    @Override
    public double getNoDataValue() {

        return gS.getNoDataValue();

    }

    @Override
    public double getDemAt(int iCell) {

        return gS.getDemAt(iCell);

    }

    @Override
    public void setDemAt(int iCell, double value) {

        throw new RuntimeException(READ_ONLY_TEXT);

    }

    /**
     * iCell must lie within 0..facc.length-1.
     */
    @Override
    public double getFaccAt(int iCell) {

        // Facc values come from the VELMA facc grid, not from gS.
        return facc[iCell];

    }

    /**
     * Throws like the other setters, even though the facc array is owned here.
     */
    @Override
    public void setFaccAt(int iCell, double value) {

        throw new RuntimeException(READ_ONLY_TEXT);

    }

    @Override
    public int getFidAt(int iCell) {

        return gS.getFidAt(iCell);

    }

    @Override
    public void setFidAt(int iCell, int value) {

        throw new RuntimeException(READ_ONLY_TEXT);

    }

    @Override
    public int getFdirAt(int iCell) {

        return gS.getFdirAt(iCell);

    }

    @Override
    public void setFdirAt(int iCell, int value) {

        throw new RuntimeException(READ_ONLY_TEXT);

    }

    @Override
    public double dd(int kDirection) {

        return gS.dd(kDirection);

    }

    @Override
    public double cl(int kDirection) {

        return gS.cl(kDirection);

    }

    /**
     * Always true, because the constructor always builds a sid list.
     */
    @Override
    public boolean isSidSupported() {

        return true;

    }

    /**
     * Gives the length of the wrapper's own sid list, not a count taken from gS.
     */
    @Override
    public int getSidCount() {

        return sid.size();

    }

    /**
     * Reads position iCell of the sid list; a position outside 0..getSidCount()-1 fails inside the
     * list's get.
     */
    @Override
    public int getSidAt(int iCell) {

        return sid.get(iCell);

    }

    @Override
    public int getOutletX() {

        return gS.getOutletX();

    }

    @Override
    public void setOutletX(int xCell) {

        throw new RuntimeException(READ_ONLY_TEXT);

    }

    @Override
    public int getOutletY() {

        return gS.getOutletY();

    }

    @Override
    public void setOutletY(int yCell) {

        throw new RuntimeException(READ_ONLY_TEXT);

    }

    @Override
    public int getOutletI() {

        return gS.getOutletI();

    }

}
