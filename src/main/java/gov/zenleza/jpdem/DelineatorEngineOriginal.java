package gov.zenleza.jpdem;

import gov.zenleza.velmautils.GridUtils;

/**
 * This is the standard PDEM 1 delineator, ported directly from the Processing implementation
 */
public class DelineatorEngineOriginal implements IDelineator {
    public static final String SHORT_DESCRIPTION_TEXT = "PDEM 1 Standard Delineator";
    public static final String HTML_DESCRIPTION_TEXT = "<html>This is Alex Morgan's PDEM 1 delineator method, ported from the original Processing code.<br>" +
            "It is JPDEM's current reference standard for delineation.<br>"+
            "</html>";

    /**
     * This is the standard delineator entry point
     * It traverses all cells in the data model
     * Each non-NODATA cell (flow direction > no-flow), we follow the flow
     * If we find an adjacent cell that is already in the delineated set,
     * then we store that cell plus current cell, then break out of that walk.
     * @param pds the PdemState holding the DEM and Flow Direction data
     */
    public static void doDelineate(PdemState pds) {
        // Final count of cells marked with fid 1.
        int wa;

        // Clear all marks first, because fid 1 is the only record of membership.
        for (int i=0; i<pds.getCellCount(); i++) {
            pds.setFidAt(i, 0);
        }

        // mark the outlet cell as delineated
        int iOutlet = pds.getOutletY()*pds.getColCount() + pds.getOutletX();
        pds.setFidAt(iOutlet, 1);

        // Ascending scan; a walk only succeeds if it hits a cell marked earlier, matching the
        // alternate engine's result.
        for (int i=0; i<pds.getCellCount(); i++) {
            if (pds.getFdirAt(i)>0 && pds.getFidAt(i)!=1
                    && pds.getDmAt(i) == 1)
            {
                int yo=i/pds.getColCount();
                int xo=i-yo*pds.getColCount();

                int x1=xo;
                int y1=yo;
                // Cap at the cell count stops an endless walk on a flow cycle.
                for (int k=0; k<pds.getCellCount(); k++) {
                    int dir = pds.getFdirAt(y1*pds.getColCount()+x1);
                    if (dir<=0)
                        break;

                    int x2=x1+GridUtils.tx(dir);
                    int y2=y1+GridUtils.ty(dir);

                    // A walk that leaves the grid stops before the mask is read.
                    if (pds.getCellIndex(x2, y2) == -1)
                        break;
                    if (pds.getDmAt(y2*pds.getColCount()+x2)<=0)
                        break;
                    else if (pds.getFidAt(y2*pds.getColCount()+x2)==1)
                    {
                        // Marks only the walk's start and its last unmarked cell, not the whole
                        // path.
                        pds.setFidAt(yo*pds.getColCount()+xo, 1);
                        pds.setFidAt(y1*pds.getColCount()+x1, 1);
                        break;
                    } else {
                        x1 = x2;
                        y1 = y2;
                    }
                }
            }
        }

        wa=0;
        for (int i=0; i<pds.getCellCount(); i++)
        {
            if (pds.getFidAt(i) == 1)
            {
                wa++;
            }
        }
        pds.setDelineatedCellCount(wa);
        System.out.println("doDelineated: wa="+pds.getDelineatedCellCount());
    }


    @Override
    public void delineate(PdemState pds) {
        doDelineate(pds);
    }

    @Override
    public String getHtmlDescription() {
        return HTML_DESCRIPTION_TEXT;
    }

    @Override
    public String getShortDescription() {
        return SHORT_DESCRIPTION_TEXT;
    }
}
