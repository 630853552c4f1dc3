/*
 * Wraps another ITopographicData as a read-only view: getters pass straight through to gS, except
 * getFaccAt, which reads a grid built once by FlowAccumulatorEngine in the constructor, and the
 * two sid getters, which read a DelineatorEngine list when gS supports sids. Every setter throws a
 * RuntimeException instead of forwarding, so nothing can be written through the wrapper. Both
 * derived values come from gS at construction and the wrapper never recomputes them.
 */
package gov.zenleza.velmautils;

import java.util.List;

/**
 * gov.zenleza.velmautils.PdemFaccWrapper
 *
 * Read-only ITopographicData wrapper that supplies PDEM facc values and,
 * when the wrapped data supports it, its own sid list.
 */
public class PdemFaccWrapper implements ITopographicData {

    /**
     * Built from the class's simple name, so the message reads "FAIL! PdemFaccWrapper is a
     * read-only object".
     */
    private static final String READ_ONLY_TEXT
            = "FAIL! " + gov.zenleza.velmautils.PdemFaccWrapper.class.getSimpleName() + " is a read-only object";

    private ITopographicData gS;
    // Only created when the wrapped data supports sids; otherwise the
    // sid methods delegate to gS.
    List<Integer> sid = null;
    /**
     * Indexed by cell index, as getFaccAt reads it; its length comes from FlowAccumulatorEngine,
     * and an index past it throws ArrayIndexOutOfBoundsException.
     */
    int[] facc;

    public PdemFaccWrapper(ITopographicData gS) {

        this.gS = gS;
        // The sid list is built before the facc grid and uses the outlet cell gS reports at this
        // moment; a null gS fails here with NullPointerException.
        this.sid = (gS.isSidSupported())
                ? DelineatorEngine.createSid(gS, gS.getOutletI())
                : null;

        this.facc = FlowAccumulatorEngine.createPdemFaccGrid(gS);

    }

    @Override
    public double getValueAt(int iCell) {

        return gS.getValueAt(iCell);

    }

    @Override
    public void setValueAt(int iCell, double value) {

        // Each setter throws rather than forwarding to gS, so code holding this object as
        // ITopographicData must not write through it.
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

        // Elevations are still read live from gS, so the DEM and the stored facc grid can disagree
        // if gS's DEM is changed directly after construction.
        return gS.getDemAt(iCell);

    }

    @Override
    public void setDemAt(int iCell, double value) {

        throw new RuntimeException(READ_ONLY_TEXT);

    }

    @Override
    public double getFaccAt(int iCell) {

        // Facc values come from the PDEM facc grid, not from gS.
        return facc[iCell];

    }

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
     * Returns what gS reports.
     */
    @Override
    public boolean isSidSupported() {

        return gS.isSidSupported();

    }

    @Override
    public int getSidCount() {

        // When sid is null both sid getters fall back to gS; otherwise the count is the size of
        // the list made in the constructor, whatever gS reports now.
        return sid == null ? gS.getSidCount() : sid.size();

    }

    @Override
    public int getSidAt(int iCell) {

        // With a built list, iCell is used directly as a list position, so it must be below
        // getSidCount or List.get throws IndexOutOfBoundsException.
        return sid == null ? gS.getSidAt(iCell) : sid.get(iCell);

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

        // The outlet comes from gS, the same source the constructor used when building sid.
        return gS.getOutletI();

    }

}
