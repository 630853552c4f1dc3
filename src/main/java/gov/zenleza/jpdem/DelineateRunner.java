package gov.zenleza.jpdem;

import java.util.Set;

/**
 * The DelineateRunner is a Runnable runner that lets us do parallel delineation block studies.
 * It holds both the original outlet coordinates 'x' and 'y' plus the calculated cell index.
 * The person who 'run's a Runnable never touches its output, so we have to have a way to retrieve that.
 * run() calls DelineatorEngine.doDelineate() to yield the delineated cells,
 * which the getCells method afterwards returns as a whole set.
 */
class DelineateRunner implements Runnable {
    /**
     * Shared by every runner in a parallel batch, so the delineation must only read it.
     */
    final private PdemState pds;
    /**
     * Stays null until run() completes; getCells() before that, or after run() threw, returns
     * null.
     */
    Set<Integer> delineatedCells = null;
    final private int outletX;
    final private int outletY;
    final private int iOutlet;
    public DelineateRunner(final PdemState pds_, final int x, final int y) {
        pds = pds_;
        outletX = x;
        outletY = y;
        // Index is computed once here; a negative value is only rejected when run() executes.
        iOutlet = pds.getCellIndex(x, y);
    }

    @Override
    public void run() {
        // Throwing inside an executor task ends only this task, and its cells remain null.
        if (iOutlet<0) {
            throw new RuntimeException("INVALID Outlet: x="+outletX+" y="+outletY+" i="+iOutlet);
        }
        delineatedCells = DelineatorEngine.doDelineate(pds, outletX, outletY);
        System.out.println(" delineated cells="+delineatedCells.size());
    }

    /** @return the index calculated for this outlet (x,y) location  */
    public int getOutletIndex() {
        return iOutlet;
    }

    /** @return the set of cells found by doDelineate()  */
    public Set<Integer> getCells() {
        return delineatedCells;
    }
}
