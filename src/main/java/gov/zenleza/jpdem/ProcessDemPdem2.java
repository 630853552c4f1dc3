/*
 * Reshapes a DEM held in a PdemState so that flat or sunken regions drain. doProcessDem repeatedly
 * calls sfdPdem2.doSingleFlowDirection, regroups the cells marked flat (getFlatAt -1 with getDmAt
 * 1) into numbered groups with doGroup, and adjusts elevations group by group until that call
 * returns 0 or MAX_PROCESS_ITERATIONS passes have run. doFillSink0 first lifts each group to its
 * lowest rim elevation; later passes use doFillSink, which nudges a uniform rim along its flow
 * directions or hands the group to lidem for interpolation between low and high rim cells. When
 * progress stalls, flowout3 raises whole groups to their rim maximum and new_flowout5 cuts
 * descending ramps. All methods share the PdemState grids, address cells by the row-major index y
 * * ncol + x, and visit the eight offset cells given by GridUtils.tx(k) and ty(k) for k = 1 to 8,
 * while the int[] scratch arrays keep an element count in slot 0 and data from slot 1.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.GridUtils;
import gov.zenleza.velmautils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * This algorithm processes a digital elevation model (DEM) to ensure that all water flows downhill to the edge
 * of the map. This focuses on filling sinks (internal variables called "FlatAreas") and adjusting those areas
 * (and any adjacent areas where necessary) to ensure that all water flows downhill.
 */
public class ProcessDemPdem2 {

    //----------------------------------------------------------------------------------------- Data Members

    /** brief description of algorithm with which this implementation is associated */
    public static final String SHORT_DESCRIPTION_TEXT = "Standard Flat-Processor";
    /** full description of algorithm with which this implementation is associated */
    public static final String HTML_DESCRIPTION_TEXT = "<html>This is a (substantially) direct port of Sam Rivera's "
            + "improved (version 2) Processing implementation.<br>It differs only from Sam's code in that some "
            + "internal state is double, rather than single precision.<br>While slower than other experimental "
            + "and alternate versions, this is still currently the standard.<br></html>";

    /**
     * Upper bound on the passes of the main loop in doProcessDem; when it is reached the method
     * returns this value even though the flat count may still be non-zero.
     */
    public static final int MAX_PROCESS_ITERATIONS = 100000;

    //----------------------------------------------------------------------------- doProcessDem
    public static int doProcessDem(PdemState pds)
    {
        // Drives the whole process and returns the number of passes made. minflat holds the
        // smallest flat count seen so far, starting at the cell count so the first count replaces
        // it; fsc counts passes whose count equals that minimum since it was last lowered, and lcn
        // counts consecutive passes in which neither minflat nor fsc changed, which happens when
        // the count stayed above the minimum.
        int minflat = pds.getCellCount();
        // fnc tallies how often each flat count below 200 occurs; larger counts are not tallied,
        // which keeps the index inside the array.
        int[] fnc = new int[200];
        int lcn = 0, fsc = 0, fsc2 = 0, minflat2 = 0, time = 0;
        // Scratch arrays sized to the cell count and reused by every fill call for the group cells
        // (fd), rim cells (bd), lowest rim cells (od) and higher rim cells (td); the fill methods
        // restart their slot-0 counts for each group.
        int[] fd = new int[pds.getCellCount()];
        int[] bd = new int[pds.getCellCount()];
        int[] od = new int[pds.getCellCount()];
        int[] td = new int[pds.getCellCount()];
        // Each regrouping follows a flow-direction pass, and each fill or flow-out step follows a
        // regrouping, since the fill methods read the group ids that doGroup writes.
        int tfcn = sfdPdem2.doSingleFlowDirection(pds);
        int ng = doGroup(pds);
        // The opening pass lifts every group to its lowest rim elevation; all later passes use
        // doFillSink instead.
        doFillSink0(pds, ng, td, od, bd, fd);
        // The final return gives 0 when the first count is already 0 and MAX_PROCESS_ITERATIONS
        // otherwise, because every zero produced inside the body is caught by the early return
        // below.
        for (; tfcn != 0 && time < MAX_PROCESS_ITERATIONS; time++)
        {
            if (tfcn < 200)
            {
                fnc[tfcn]++;
            }
            // A new minimum restarts fsc at 0 so the increment below makes it 1. Example: counts
            // 9, 6, 6 give minflat 9, 6, 6 and fsc 1, 1, 2.
            if (tfcn < minflat)
            {
                minflat = tfcn;
                fsc = 0;
            }
            if (minflat == tfcn)
            {
                fsc++;
            }
            // An unchanged pair against the previous pass means this pass's count was above the
            // minimum. Example: with minflat 6 and fsc 2, counts 8 and 7 raise lcn to 1 and 2, and
            // a following count of 6 makes fsc 3 and resets lcn to 0.
            if (minflat == minflat2 && fsc == fsc2)
            {
                lcn++;
            }
            else
            {
                lcn = 0;
            }
            // One progress line per pass, printed before that pass's work.
            System.out.print("doProcessDem:");
            System.out.print(" time=" + time);
            System.out.print(" tfcn=" + tfcn);
            System.out.print(" minflat=" + minflat);
            System.out.print(" fsc=" + fsc);
            System.out.print(" lcn=" + lcn);
            System.out.print(" ng=" + ng);
            System.out.println();
            // Saved before the next pass so the lcn test above compares against these values.
            minflat2 = minflat;
            fsc2 = fsc;
            // The counters above were updated with the previous count, while the escalation tests
            // below use the count from this new pass, so fsc == 200 fires only when the fresh
            // count is also back at the minimum.
            tfcn = sfdPdem2.doSingleFlowDirection(pds);
            ng = doGroup(pds);
            doFillSink(pds, ng, td, od, bd, fd);
            // First escalation: after 200 passes at the minimum or 400 passes in a row above it,
            // flowout3 raises each group and its rim to the rim maximum; directions and groups are
            // recomputed first because doFillSink has just changed elevations.
            if ((tfcn == minflat && fsc == 200) || (lcn == 400))
            {
                tfcn = sfdPdem2.doSingleFlowDirection(pds);
                ng = doGroup(pds);
                flowout3(pds, ng, bd, fd);
            }
            // Second escalation at 300 passes at the minimum: new_flowout5 cuts a descending ramp
            // from flat cells that have qualifying upstream cells; its RuntimeException propagates
            // out of this method.
            if (tfcn == minflat && fsc == 300)
            {
                tfcn = sfdPdem2.doSingleFlowDirection(pds);
                ng = doGroup(pds);
                new_flowout5(pds, ng);
            }
            // Returns the current pass number without the loop's increment; the extra call
            // refreshes the flow-direction state after the last elevation change and its count is
            // discarded.
            if (tfcn == 0)
            {
                tfcn = sfdPdem2.doSingleFlowDirection(pds);
                return time;
            }
        }
        return time;
    }
    //----------------------------------------------------------------------------- doFillSink0
    private static void doFillSink0(PdemState pds, int ng, int[] td, int[] od, int[] bd, int[] fd)
    {
        // Initial fill: for each group id 1..ng, gathers the group's cells into fd, gathers into
        // bd each distinct offset cell whose group id differs, and sets every group cell to the
        // lowest elevation found in bd. Example: a two-cell pit at 2 and 3 whose rim holds 5, 6
        // and 7 ends with both cells at 5. Each group costs a full scan of the grid, so the work
        // grows with ng times the cell count.
        int ncol, nrow;
        int i, j;
        int k, x, y;
        double bdzmin, bdzmax;
        int bn;
        int n, bx, by;
        ncol = pds.getColCount();
        nrow = pds.getRowCount();
        System.out.println("doFillSink0: ng=" + ng);
        for (i = 1; i <= ng; i++)
        {
            // Counts restart for each group so the previous group's entries are simply
            // overwritten; od and td are only cleared here.
            fd[0] = 0;
            bd[0] = 0;
            od[0] = 0;
            td[0] = 0;
            // Row-major scan, so fd lists the group's cells in increasing index order.
            for (j = 0; j < ncol * nrow; j++)
            {
                if (pds.getGidAt(j) == i)
                {
                    fd[0]++;
                    fd[fd[0]] = j;
                }
            }
            for (j = 1; j <= fd[0]; j++)
            {
                // Recovers row and column from the row-major index; for example index 23 with ncol
                // 10 gives y 2 and x 3.
                y = fd[j] / ncol;
                x = fd[j] - y * ncol;
                for (k = 1; k <= 8; k++)
                {
                    bx = x + GridUtils.tx(k);
                    by = y + GridUtils.ty(k);
                    // Any offset cell with another group id, including 0 for cells outside every
                    // group, counts as rim.
                    if (pds.getGidAt(by * ncol + bx) != pds.getGidAt(y * ncol + x))
                    {
                        // The linear search keeps bd free of duplicates, so a rim cell touched by
                        // several group cells is stored once; the first rim cell sets the count to
                        // 1 directly.
                        if (bd[0] != 0)
                        {
                            bn = 0;
                            for (n = 1; n <= bd[0]; n++)
                            {
                                if (by * ncol + bx == bd[n])
                                {
                                    bn++;
                                }
                            }
                            if (bn == 0)
                            {
                                bd[0]++;
                                bd[bd[0]] = by * ncol + bx;
                            }
                        }
                        else
                        {
                            bd[0] = 1;
                            bd[1] = by * ncol + bx;
                        }
                    }
                }
            }
            // Only the minimum is used: writing it to every group cell lifts the pit to its lowest
            // spill point.
            bdzmin = Double.MAX_VALUE;
            bdzmax = -1023;
            for (j = 1; j <= bd[0]; j++)
            {
                if (pds.getDemAt(bd[j]) < bdzmin)
                {
                    bdzmin = pds.getDemAt(bd[j]);
                }
                if (pds.getDemAt(bd[j]) > bdzmax)
                {
                    bdzmax = pds.getDemAt(bd[j]);
                }
            }
            for (j = 1; j <= fd[0]; j++)
            {
                pds.setDemAt(fd[j], bdzmin);
            }
        }
    }
    //----------------------------------------------------------------------------- doFillSink
    private static void doFillSink(PdemState pds, int ng, int[] td, int[] od, int[] bd, int[] fd)
    {
        // Untraced form: time -1 and traceTime 0 never match, so lidem prints no trace, and
        // traceCell -1 is no cell index.
        doFillSink(pds, ng, td, od, bd, fd, -1, 0, -1);
    }
    //----------------------------------------------------------------------------- doFillSink
    private static void doFillSink(PdemState pds, int ng, int[] td, int[] od, int[] bd, int[] fd,
            int time, int traceTime, int traceCell)
    {
        // Per-pass fill: gathers each group's cells (fd) and distinct rim cells (bd) as
        // doFillSink0 does, then picks an adjustment from the spread of rim elevations. A rim of
        // equal elevations offers no low side to interpolate from, so each rim cell is pulled a
        // tenth of the way toward the cell its flow direction points at; otherwise the rim is
        // split into lowest cells (od) and higher cells (td) and lidem interpolates the group
        // between them.
        int i, j, k, ncol, nrow;
        int x, y, mfdir, x1, y1, x2, y2;
        double bdzmax, bdzmin;
        int bn;
        int n, bx, by;
        ncol = pds.getColCount();
        nrow = pds.getRowCount();
        for (i = 1; i <= ng; i++)
        {
            fd[0] = 0;
            bd[0] = 0;
            od[0] = 0;
            td[0] = 0;
            for (j = 0; j < ncol * nrow; j++)
            {
                if (pds.getGidAt(j) == i)
                {
                    fd[0]++;
                    fd[fd[0]] = j;
                }
            }
            for (j = 1; j <= fd[0]; j++)
            {
                y = fd[j] / ncol;
                x = fd[j] - y * ncol;
                for (k = 1; k <= 8; k++)
                {
                    bx = x + GridUtils.tx(k);
                    by = y + GridUtils.ty(k);
                    if (pds.getGidAt(by * ncol + bx) != pds.getGidAt(y * ncol + x))
                    {
                        if (bd[0] != 0)
                        {
                            bn = 0;
                            for (n = 1; n <= bd[0]; n++)
                            {
                                if (by * ncol + bx == bd[n])
                                {
                                    bn++;
                                }
                            }
                            if (bn == 0)
                            {
                                bd[0]++;
                                bd[bd[0]] = by * ncol + bx;
                            }
                        }
                        else
                        {
                            bd[0] = 1;
                            bd[1] = by * ncol + bx;
                        }
                    }
                }
            }
            // Both extremes start at opposite limits, so an empty rim leaves bdzmin above bdzmax;
            // they are then unequal, the split below finds no cells, and the group is left
            // untouched.
            bdzmin = Double.MAX_VALUE;
            bdzmax = -1.7976931348623157E+308;
            for (j = 1; j <= bd[0]; j++)
            {
                if (pds.getDemAt(bd[j]) < bdzmin)
                {
                    bdzmin = pds.getDemAt(bd[j]);
                }
                if (pds.getDemAt(bd[j]) > bdzmax)
                {
                    bdzmax = pds.getDemAt(bd[j]);
                }
            }
            // Example: a rim cell at 10 whose direction cell is at 8 becomes 0.9 * 10 + 0.1 * 8 =
            // 9.8. Cells are updated in bd order, so a later rim cell whose direction cell is an
            // earlier rim cell reads that cell's new value.
            if (bdzmin == bdzmax)
            {
                for (j = 1; j <= bd[0]; j++)
                {
                    mfdir = pds.getFdirAt(bd[j]);
                    y1 = bd[j] / ncol;
                    x1 = bd[j] - y1 * ncol;
                    x2 = x1 + GridUtils.tx(mfdir);
                    y2 = y1 + GridUtils.ty(mfdir);
                    double demVal = 0.9 * pds.getDemAt(bd[j]) + 0.1 * pds.getDemAt(y2 * ncol + x2);
                    pds.setDemAt(bd[j], demVal);
                }
            }
            else
            {
                // Cells exactly at the minimum go to od and the rest to td; both were cleared at
                // the top of this group's pass, so they hold only this group's rim.
                for (j = 1; j <= bd[0]; j++)
                {
                    if (pds.getDemAt(bd[j]) == bdzmin)
                    {
                        od[0]++;
                        od[od[0]] = bd[j];
                    }
                    else
                    {
                        td[0]++;
                        td[td[0]] = bd[j];
                    }
                }
                // lidem needs at least one low and one higher rim cell to interpolate between.
                if ((od[0] > 0) && (td[0] > 0))
                {
                    // bdzmin is passed so lidem can fall back to it for flat cells whose line
                    // finds no higher rim cell; time and the trace values only control printing.
                    lidem(pds, td, od, fd, bdzmin, time, traceTime, traceCell);
                }
            }
        }
    }
    //----------------------------------------------------------------------------- flowout3
    private static void flowout3(PdemState pds, int ng, int[] bd, int[] fd)
    {
        // Leveling step used when progress stalls: for each group it gathers cells and rim as
        // doFillSink does, prints them, and sets every rim cell and group cell to the highest rim
        // elevation, making the group and its rim one level plateau. Example: a group at 4 with
        // rim elevations 5, 6 and 9 ends with all those cells at 9. Only fd and bd are reset here,
        // so od and td keep what the last fill left in them.
        int ncol, nrow;
        int i, j, k;
        int x, y;
        double bzmin1;
        double bzmax;
        double bzmin2;
        int ibd;
        int bn;
        int n;
        int bx, by;
        System.out.println("flowout3: ng=" + ng);
        ncol = pds.getColCount();
        nrow = pds.getRowCount();
        for (i = 1; i <= ng; i++)
        {
            fd[0] = 0;
            bd[0] = 0;
            for (j = 0; j < ncol * nrow; j++)
            {
                if (pds.getGidAt(j) == i)
                {
                    fd[0]++;
                    fd[fd[0]] = j;
                }
            }
            for (j = 1; j <= fd[0]; j++)
            {
                y = fd[j] / ncol;
                x = fd[j] - y * ncol;
                for (k = 1; k <= 8; k++)
                {
                    bx = x + GridUtils.tx(k);
                    by = y + GridUtils.ty(k);
                    if (pds.getGidAt(by * ncol + bx) != pds.getGidAt(y * ncol + x))
                    {
                        if (bd[0] != 0)
                        {
                            bn = 0;
                            for (n = 1; n <= bd[0]; n++)
                            {
                                if (by * ncol + bx == bd[n])
                                {
                                    bn++;
                                }
                            }
                            if (bn == 0)
                            {
                                bd[0]++;
                                bd[bd[0]] = by * ncol + bx;
                            }
                        }
                        else
                        {
                            bd[0] = 1;
                            bd[1] = by * ncol + bx;
                        }
                    }
                }
            }
            // Trace of the rim: the group number and rim size repeat before each rim cell on one
            // line, with a single line break after the group.
            for (ibd = 1; ibd <= bd[0]; ibd++)
            {
                System.out.print("flowout3: group=" + i);
                System.out.print(" bd.size=" + bd[0]);
                System.out.print(", " + pds.getCellCoordinatesText(bd[ibd]));
            }
            System.out.println();
            bzmin1 = Double.MAX_VALUE;
            bzmin2 = Double.MAX_VALUE;
            bzmax = -1.7976931348623157E+308;
            // Finds the highest rim elevation, which is the value written back below.
            for (k = 1; k <= bd[0]; k++)
            {
                if (pds.getDemAt(bd[k]) > bzmax)
                {
                    bzmax = pds.getDemAt(bd[k]);
                }
                if (pds.getDemAt(bd[k]) < bzmin1)
                {
                    bzmin1 = pds.getDemAt(bd[k]);
                }
            }
            for (k = 1; k <= bd[0]; k++)
            {
                if ((pds.getDemAt(bd[k]) > bzmin1) && (pds.getDemAt(bd[k]) < bzmin2))
                {
                    bzmin2 = pds.getDemAt(bd[k]);
                }
            }
            if (bzmin2 == Double.MAX_VALUE)
            {
                bzmin2 = bzmin1;
            }
            // Rim cells are raised first, then the group cells, both to bzmax; a later group whose
            // rim overlaps this one reads the raised values.
            for (k = 1; k <= bd[0]; k++)
            {
                System.out.print("flowout3: bd[" + k + "]");
                System.out.print(" changed dem(" + pds.getCellCoordinatesText(bd[k]) + ")");
                System.out.print(String.format(" from %1$.8f", pds.getDemAt(bd[k])));
                pds.setDemAt(bd[k], bzmax);
                System.out.print(String.format(" to %1$.8f", pds.getDemAt(bd[k])));
                System.out.println();
            }
            for (k = 1; k <= fd[0]; k++)
            {
                System.out.print("flowout3: fd[" + k + "]");
                System.out.print(" changed dem(" + pds.getCellCoordinatesText(fd[k]) + ")");
                System.out.print(String.format(" from %1$.8f", pds.getDemAt(fd[k])));
                pds.setDemAt(fd[k], bzmax);
                System.out.print(String.format(" to %1$.8f", pds.getDemAt(fd[k])));
                System.out.println();
            }
        }
    }
    //----------------------------------------------------------------------------- exp_flowout3
    private static void exp_flowout3(PdemState pds, int ng, List<List<Integer>> groups)
    {
        // List-based form of flowout3 that can take ready-made groups. Each group's rim is every
        // offset cell not in that group's own list, found with List.contains, so cost grows with
        // group size times rim size. It then sets every rim cell and group cell to the highest rim
        // elevation, as flowout3 does.
        int ncol, cellCount;
        int k;
        double bzmin1;
        double bzmax;
        double bzmin2;
        int yFlat, xFlat;
        int xAdjacent, yAdjacent, iAdjacent;
        ncol = pds.getColCount();
        cellCount = pds.getCellCount();
        // With null, groups are built from getGidAt: list i holds the cells whose id is i + 1, in
        // increasing index order; a supplied list skips this scan.
        if (groups == null)
        {
            groups = new ArrayList<>();
            // Create the groups.  Each group has a List<Integer> of all the flatPixels in the group.
            for (int i = 0; i < ng; i++)
            {
                List<Integer> flatPixels = new ArrayList<>();
                for (int j = 0; j < cellCount; j++)
                {
                    if (pds.getGidAt(j) == i + 1)
                    {
                        flatPixels.add(j);
                    }
                }
                groups.add(flatPixels);
            }
        }
        // Prints every group's cells before any elevation changes, so the listing shows the
        // starting layout.
        System.out.println("flowout3: groups=" + groups.size());
        int igroup = 1;
        for (List<Integer> flatPixels : groups)
        {
            System.out.println("flowout3: group=" + igroup);
            for (int iFlatTrace : flatPixels)
            {
                System.out.print(" " + pds.getCellCoordinatesText(iFlatTrace));
            }
            System.out.println();
            igroup++;
        }
        igroup = 1;
        // igroup restarts at 1 so the printed group numbers match the listing above.
        for (List<Integer> flatPixels : groups)
        {
            // Create a List<Integer> of all the non-flatPixel cells adjacent to flatPixels.  These are the (b)oundary (d)ata.
            List<Integer> bd = new ArrayList<>();
            for (int iFlat2 : flatPixels)
            {
                yFlat = iFlat2 / ncol;
                xFlat = iFlat2 - yFlat * ncol;
                for (k = 1; k <= 8; k++)
                {
                    xAdjacent = xFlat + GridUtils.tx(k);
                    yAdjacent = yFlat + GridUtils.ty(k);
                    iAdjacent = yAdjacent * ncol + xAdjacent;
                    // Membership is tested against the group's own list rather than the group id,
                    // so supplied groups need not match getGidAt.
                    if (!flatPixels.contains(iAdjacent))
                    {
                        if (!bd.contains(iAdjacent))
                        {
                            bd.add(iAdjacent);
                        }
                    }
                }
            }

            for (int ibd : bd)
            {
                System.out.print("flowout3: group=" + igroup);
                System.out.print(" bd.size=" + bd.size());
                System.out.print(", " + pds.getCellCoordinatesText(ibd));
            }
            System.out.println();
            bzmin1 = Double.MAX_VALUE;
            bzmin2 = Double.MAX_VALUE;
            bzmax = -1.7976931348623157E+308;
            for (int ibd : bd)
            {
                if (pds.getDemAt(ibd) > bzmax)
                {
                    bzmax = pds.getDemAt(ibd);
                }
                if (pds.getDemAt(ibd) < bzmin1)
                {
                    bzmin1 = pds.getDemAt(ibd);
                }
            }

            for (int ibd : bd)
            {
                if ((pds.getDemAt(ibd) > bzmin1) && (pds.getDemAt(ibd) < bzmin2))
                {
                    bzmin2 = pds.getDemAt(ibd);
                }
            }

            if (bzmin2 == Double.MAX_VALUE)
            {
                bzmin2 = bzmin1;
            }

            // k only numbers the printed lines.
            k = 1;
            for (int ibd : bd)
            {
                System.out.print("flowout3: bd[" + k + "]");
                System.out.print(" changed dem(" + pds.getCellCoordinatesText(ibd) + ")");
                System.out.print(String.format(" from %1$.8f", pds.getDemAt(ibd)));
                pds.setDemAt(ibd, bzmax);
                System.out.print(String.format(" to %1$.8f", pds.getDemAt(ibd)));
                System.out.println();
                k++;
            }
            k = 1;
            for (int iFlat2 : flatPixels)
            {
                System.out.print("flowout3: fd[" + k + "]");
                System.out.print(" changed dem(" + pds.getCellCoordinatesText(iFlat2) + ")");
                System.out.print(String.format(" from %1$.8f", pds.getDemAt(iFlat2)));
                pds.setDemAt(iFlat2, bzmax);
                System.out.print(String.format(" to %1$.8f", pds.getDemAt(iFlat2)));
                System.out.println();
                k++;
            }
            igroup++;
        }
    }
    //----------------------------------------------------------------------------- flowout5
    /**
     * Go through the cells in the DEM, as defined by pds.getDemAt(i), where 0 <= i < ncol * nrow.
     * For each cell with pds.getFlatAt(i) == -1, gather the list fo[] of cells whose flow path reaches
     * that cell.  Of those, collect in bo[] the ones adjacent to a cell with flow out, and take the
     * lowest of them.
     * <p>
     * Starting from that lowest cell, bb[] holds the path flowing toward the flat cell (not including
     * it), and ff[] holds the path from an adjacent flow-out cell downhill until a cell lower than the
     * flat cell is reached.  The elevations of the bb[] and ff[] cells are then set on a plane that
     * descends in (bb[0]+ff[0]+1) steps from the flat cell down to that lower elevation.
     * </p>
     * @param pds
     * @param ng
     */
    private static void flowout5(PdemState pds, int ng)
    {
        // The scratch arrays are sized to the cell count and shared across all excluded cells k3,
        // with slot-0 counts restarted for each use.
        System.out.println("flowout5: ng=" + ng);
        int mfdir;
        int oi;
        int ncol, nrow;
        int m;
        int px = -1, py = -1;
        double bzmin = Math.pow(10, 10);
        int x2, y2, x3, y3;
        ncol = pds.getColCount();
        nrow = pds.getRowCount();
        int[] fo = new int[nrow * ncol];
        int[] bo = new int[nrow * ncol];
        float[] fp = new float[nrow * ncol];
        int[] bb = new int[nrow * ncol];
        int[] ff = new int[nrow * ncol];
        double oz;
        float tfp;

        for (int k3 = 0; k3 < nrow * ncol; k3++)
        {
            if (pds.getFlatAt(k3) == -1)
            {
                fo[0] = 0;
                oz = -9999.0;
                // Each start cell k1 is traced along its stored directions for at most the cell
                // count steps, so a cycle in the directions cannot hang the scan; when the trace
                // lands on k3, the start cell k1 is recorded, not the cell next to k3.
                for (int k1 = 0; k1 < nrow * ncol; k1++)
                {
                    y2 = k1 / ncol;
                    x2 = k1 - y2 * ncol;
                    if ((pds.getFoutAt(y2 * ncol + x2) == 0)
                            && (pds.getDmAt(y2 * ncol + x2) == 1))
                    {
                        for (m = 0; m < nrow * ncol; m++)
                        {
                            mfdir = pds.getFdirAt(y2 * ncol + x2);
                            if ((mfdir > 0) && (pds.getDmAt(y2 * ncol + x2) == 1))
                            {
                                x3 = x2 + GridUtils.tx(mfdir);
                                y3 = y2 + GridUtils.ty(mfdir);
                                oi = y3 * ncol + x3;
                                if (oi == k3)
                                {
                                    fo[0]++;
                                    fo[fo[0]] = k1;
                                    break;
                                }
                                else if (pds.getFlatAt(oi) == -1
                                        || pds.getFoutAt(oi) == 1
                                        || pds.getDmAt(oi) == 0)
                                {
                                    // The flow ends when it hits an excluded point, an invalid cell,
                                    // or a cell with flow out.
                                    break;
                                }
                                else
                                {
                                    x2 = x3;
                                    y2 = y3;
                                }
                            }
                        }
                    }
                }
                System.out.println("flowout5: iFlat=(" + pds.getCellCoordinatesText(k3) + ")");
                System.out.print("flowout5: fo[1 to " + fo[0] + "]");
                for (int k2 = 1; k2 <= fo[0]; k2++)
                {
                    System.out.print(" (" + pds.getCellCoordinatesText(fo[k2]) + ")");
                }
                System.out.println();

                // Only start cells with a flow-out cell (getFoutAt 1) among their eight offset
                // cells go into bo; the break keeps each start cell from being added once per such
                // cell.
                if (fo[0] > 0)
                {
                    bo[0] = 0;
                    for (m = 1; m <= fo[0]; m++)
                    {
                        fp[m] = 0.0f;
                        y2 = fo[m] / ncol;
                        x2 = fo[m] - y2 * ncol;
                        for (int k1 = 1; k1 <= 8; k1++)
                        {
                            x3 = x2 + GridUtils.tx(k1);
                            y3 = y2 + GridUtils.ty(k1);
                            if (pds.getFoutAt(y3 * ncol + x3) == 1)
                            {
                                bo[0]++;
                                bo[bo[0]] = fo[m];
                                break;
                            }
                        }
                    }

                    System.out.print("flowout5: bo[1 to " + bo[0] + "]");
                    for (int k2 = 1; k2 <= bo[0]; k2++)
                    {
                        System.out.print(" (" + pds.getCellCoordinatesText(bo[k2]) + ")");
                    }
                    System.out.println();

                    // The lowest bo cell is chosen; ties keep the first one found, since the test
                    // is strictly less.
                    if (bo[0] > 0)
                    {
                        bzmin = Math.pow(10, 10);
                        px = -1;
                        py = -1;
                        for (m = 1; m <= bo[0]; m++)
                        {
                            if (pds.getDemAt(bo[m]) < bzmin)
                            {
                                bzmin = pds.getDemAt(bo[m]);
                                py = bo[m] / ncol;
                                px = bo[m] - py * ncol;
                            }
                        }
                        // bb starts with the chosen cell and follows its directions, appending
                        // each cell until the next step would land on k3, so k3 itself is never
                        // stored.
                        bb[0] = 0;
                        ff[0] = 0;
                        bb[0] = 1;
                        bb[1] = py * ncol + px;
                        y2 = py;
                        x2 = px;
                        for (int k1 = 0; k1 < nrow * ncol; k1++)
                        {
                            mfdir = pds.getFdirAt(y2 * ncol + x2);
                            x3 = x2 + GridUtils.tx(mfdir);
                            y3 = y2 + GridUtils.ty(mfdir);
                            oi = y3 * ncol + x3;
                            if (oi == k3)
                            {
                                break;
                            }
                            bb[0]++;
                            bb[bb[0]] = oi;
                            x2 = x3;
                            y2 = y3;
                        }
                        // Without a break, the last qualifying offset cell (highest k) becomes
                        // ff[1].
                        for (int k1 = 1; k1 <= 8; k1++)
                        {
                            x3 = px + GridUtils.tx(k1);
                            y3 = py + GridUtils.ty(k1);
                            if ((pds.getFoutAt(y3 * ncol + x3) == 1) && (pds.getDmAt(y3 * ncol + x3) == 1))
                            {
                                ff[0] = 1;
                                ff[1] = y3 * ncol + x3;
                            }
                        }
                        // From ff[1] the directions are followed, adding each cell not lower than
                        // k3 to ff; the first cell lower than k3 is not stored and its elevation
                        // becomes oz, the bottom of the ramp.
                        y2 = ff[1] / ncol;
                        x2 = ff[1] - y2 * ncol;
                        oz = -9999.0;
                        for (int k1 = 0; k1 < nrow * ncol; k1++)
                        {
                            mfdir = pds.getFdirAt(y2 * ncol + x2);
                            x3 = x2 + GridUtils.tx(mfdir);
                            y3 = y2 + GridUtils.ty(mfdir);
                            oi = y3 * ncol + x3;
                            if (pds.getDemAt(oi) < pds.getDemAt(k3))
                            {
                                oz = pds.getDemAt(oi);
                                break;
                            }
                            else
                            {
                                ff[0]++;
                                ff[ff[0]] = oi;
                                x2 = x3;
                                y2 = y3;
                            }
                        }
                        if (oz == -9999.0)
                            System.out.println("flowout5: WARNING !!! oz=-9999");

                        // Update dem along the bb and ff paths.
                        tfp = bb[0] + ff[0] + 1.0f;
                        System.out.println(String.format("flowout5: tfp= %1$.8f", tfp));
                        // With drop = dem(k3) - oz and tfp = bb[0] + ff[0] + 1 steps, bb[k2] is
                        // set bb[0] - k2 + 1 steps below k3 and ff[k2] bb[0] + k2 steps below.
                        // Example: bb[0] 2, ff[0] 1, dem(k3) 10 and oz 6 give tfp 4 and a step of
                        // 1, so bb[2] = 9, bb[1] = 8 and ff[1] = 7, with oz one step further down.
                        for (int k2 = 1; k2 <= bb[0]; k2++)
                        {
                            System.out.print("flowout5: bb[" + k2 + "]");
                            System.out.print(" changed dem(" + pds.getCellCoordinatesText(bb[k2]) + ")");
                            System.out.print(String.format(" from %1$.8f", pds.getDemAt(bb[k2])));
                            double demVal = pds.getDemAt(k3) - ((bb[0] - k2 + 1) * (pds.getDemAt(k3) - oz) / tfp);
                            pds.setDemAt(bb[k2], demVal);
                            System.out.print(String.format("to %1$.8f", pds.getDemAt(bb[k2])));
                            System.out.println();
                        }
                        for (int k2 = 1; k2 <= ff[0]; k2++)
                        {
                            System.out.print("flowout5: ff[" + k2 + "]");
                            System.out.print(" changed dem(" + pds.getCellCoordinatesText(ff[k2]) + ")");
                            System.out.print(String.format(" from %1$.8f", pds.getDemAt(ff[k2])));
                            double demVal = pds.getDemAt(k3) - ((bb[0] + k2) * (pds.getDemAt(k3) - oz) / tfp);
                            pds.setDemAt(ff[k2], demVal);
                            System.out.print(String.format(" to %1$.8f", pds.getDemAt(ff[k2])));
                            System.out.println();
                        }
                    }
                }
            }
        }
    }
    //----------------------------------------------------------------------------- flowout5
    /**
     * List-based variant of flowout5(); this is the one used by doProcessDem().
     * Go through the cells in the DEM, as defined by pds.getDemAt(i), where 0 <= i < ncol * nrow.
     * For each cell with pds.getFlatAt(i) == -1, gather the list fo of cells whose flow path reaches
     * that cell.  Of those, collect in bo the ones adjacent to a cell with flow out, and take the
     * lowest of them.
     * <p>
     * Starting from that lowest cell, bb holds the path flowing toward the flat cell (not including
     * it), and ff holds the path from an adjacent flow-out cell downhill until a cell lower than the
     * flat cell is reached.  The elevations of the bb and ff cells are then set on a plane that
     * descends in (bb.size()+ff.size()+1) steps from the flat cell down to that lower elevation.
     * Throws a RuntimeException if no lower cell is reached.
     * </p>
     *
     * @param pds
     * @param ng
     */
    private static void new_flowout5(PdemState pds, int ng)
    {
        // Same procedure as flowout5 with lists in place of count-prefixed arrays, the same ramp
        // formula, a double tfp, and a thrown exception instead of a warning when no lower cell is
        // reached.
        System.out.println("flowout5: ng=" + ng);
        int ncol, cellCount;
        int x2, y2, x3, y3;
        ncol = pds.getColCount();
        cellCount = pds.getCellCount();
        double maxFlowElevation;
        double tfp;

        // Process all of the excluded cells (getFlatAt() == -1).
        for (int iFlat = 0; iFlat < cellCount; iFlat++)
        {
            // fo, bo, bb and ff are rebuilt for each excluded cell, so elevations written for an
            // earlier cell are seen by later ones.
            if (pds.getFlatAt(iFlat) == -1)
            {
                List<Integer> fo = new ArrayList<>();
                // Loop through all the cells in the PDEM.
                for (int iCell = 0; iCell < cellCount; iCell++)
                {
                    if ((pds.getFoutAt(iCell) == 0)
                            && (pds.getDmAt(iCell) == 1))
                    {
                        // Scan from this iCell in the PDEM to follow the flow out of it, looking for hits
                        // in to our original excluded cell.
                        int iCurCell = iCell;
                        // At most cellCount steps per trace, so a cycle of directions cannot keep
                        // the walk going.
                        for (int i = 0; i < cellCount; i++)
                        {
                            int maxFlowDirection = pds.getFdirAt(iCurCell);
                            if ((maxFlowDirection > 0) && (pds.getDmAt(iCurCell) == 1))
                            {
                                int yCurCell = iCurCell / ncol;
                                int xCurCell = iCurCell - yCurCell * ncol;
                                x3 = xCurCell + GridUtils.tx(maxFlowDirection);
                                y3 = yCurCell + GridUtils.ty(maxFlowDirection);
                                int iAdjacent = y3 * ncol + x3;
                                // As in flowout5, fo gets the start cell iCell, not the cell
                                // adjacent to iFlat.
                                if (iAdjacent == iFlat)
                                {
                                    // We found that iCell PDEM flows into our original, excluded cell.  Add it to fo list.
                                    fo.add(iCell);
                                    break;
                                }
                                else if ((pds.getFlatAt(iAdjacent) == -1)   // ... the flow is into another excluded cell...
                                        || (pds.getFoutAt(iAdjacent) == 1)  // ... the flow is into a cell with flow out...
                                        || (pds.getDmAt(iAdjacent) == 0))   // ... or the flow is into an invalid cell.
                                {
                                    break;
                                }
                                else
                                {
                                    // Move on to follow more flow out of iCell.
                                    iCurCell = iAdjacent;
                                }
                            }
                        }
                    }
                }
                System.out.println("flowout5: iFlat=(" + pds.getCellCoordinatesText(iFlat) + ")");
                System.out.print("flowout5: fo.size=" + fo.size());
                for (int iFlow : fo)
                {
                    System.out.print(" (" + pds.getCellCoordinatesText(iFlow) + ")");
                }
                System.out.println();
                if (fo.size() > 0)
                {
                    // Collect the cells flowing into the original excluded cell that are adjacent to a cell
                    // with flow out.
                    List<Integer> bo = new ArrayList<>();
                    for (int foCell : fo)
                    {
                        y2 = foCell / ncol;
                        x2 = foCell - y2 * ncol;
                        for (int i = 1; i <= 8; i++)
                        {
                            // Check whether this adjacent cell has flow out.
                            x3 = x2 + GridUtils.tx(i);
                            y3 = y2 + GridUtils.ty(i);
                            int iAdjacent1 = y3 * ncol + x3;
                            if (pds.getFoutAt(iAdjacent1) == 1)
                            {
                                // This cell at foCell has free flow out.
                                bo.add(foCell);
                                // The break adds each foCell once even when several of its offset
                                // cells have flow out.
                                break;
                            }
                        }
                    }

                    System.out.print("flowout5: bo.size=" + bo.size());
                    for (int iFlow : bo)
                    {
                        System.out.print(" (" + pds.getCellCoordinatesText(iFlow) + ")");
                    }
                    System.out.println();
                    if (bo.size() > 0)
                    {
                        double bzmin = Double.MAX_VALUE;    // Min elevation of minimum "free flow" cell.
                        int px = -1;    // Loop var used to store x loc of minimum "free flow" cell.
                        int py = -1;    // Loop var used to store y loc of minimum "free flow" cell.
                        // Find the lowest of the "free flow" cells.
                        for (int m : bo)
                        {
                            // Strict less-than keeps the first of equal-lowest cells; bo is
                            // non-empty here, so px and py receive a real cell.
                            if (pds.getDemAt(m) < bzmin)
                            {
                                bzmin = pds.getDemAt(m);
                                // Store this new min "free flow" cell location.
                                py = m / ncol;
                                px = m - py * ncol;
                            }
                        }

                        // Create a list of the cells upstream of, but not including the original, excluded cell.
                        List<Integer> bb = new ArrayList<>();
                        bb.add(py * ncol + px);
                        y2 = py;
                        x2 = px;
                        // Follows directions from the chosen cell for at most cellCount steps
                        // until the next step would be iFlat; every visited cell before that ends
                        // up in bb.
                        for (int k1 = 0; k1 < cellCount; k1++)
                        {
                            int minFlowDirection = pds.getFdirAt(y2 * ncol + x2);
                            x3 = x2 + GridUtils.tx(minFlowDirection);
                            y3 = y2 + GridUtils.ty(minFlowDirection);
                            int oi = y3 * ncol + x3;
                            if (oi == iFlat)
                            {
                                break;
                            }
                            bb.add(oi);
                            x2 = x3;
                            y2 = y3;
                        }

                        List<Integer> ff = new ArrayList<>();
                        // For the lowest "free flow" cell, take the last adjacent valid cell with flow out.
                        for (int k = 1; k <= 8; k++)
                        {
                            x3 = px + GridUtils.tx(k);
                            y3 = py + GridUtils.ty(k);
                            int iAdjacent = y3 * ncol + x3;
                            if ((pds.getFoutAt(iAdjacent) == 1) && (pds.getDmAt(iAdjacent) == 1))
                            {
                                if (ff.size() == 0)
                                {
                                    ff.add(iAdjacent);
                                }
                                else
                                {
                                    ff.set(0, iAdjacent);
                                }
                            }
                        }

                        // From that cell, follow the flow downhill until a cell lower than demAt(iFlat) is reached.
                        // The path is added to ff, to be set on the descending plane below.
                        y2 = ff.get(0) / ncol;
                        x2 = ff.get(0) - y2 * ncol;
                        // -Double.MAX_VALUE marks that no lower cell has been found; reaching one
                        // replaces it.
                        maxFlowElevation = -Double.MAX_VALUE;
                        // Cells not lower than iFlat are appended to ff; the first lower cell
                        // stops the walk and supplies the ramp's bottom elevation without being
                        // added.
                        for (int k1 = 0; k1 < cellCount; k1++)
                        {
                            int maxFlowDirection = pds.getFdirAt(y2 * ncol + x2);
                            x3 = x2 + GridUtils.tx(maxFlowDirection);
                            y3 = y2 + GridUtils.ty(maxFlowDirection);
                            int iAdjacent = y3 * ncol + x3;
                            if (pds.getDemAt(iAdjacent) < pds.getDemAt(iFlat))
                            {
                                maxFlowElevation = pds.getDemAt(iAdjacent);
                                break;
                            }
                            ff.add(iAdjacent);
                            x2 = x3;
                            y2 = y3;
                        }

                        // The exception ends the whole run, leaving doProcessDem as well, after
                        // the message is printed.
                        if (maxFlowElevation == -Double.MAX_VALUE)
                        {
                            String msg = "flowout5: ERROR !!! maxFlowElevation=" + maxFlowElevation;
                            System.out.println(msg);
                            throw new RuntimeException(msg);
                        }

                        // At this point we have a list, bb, of cells upstream of our original excluded cell,
                        // not including it, and a list, ff, of cells leading downhill from it.
                        tfp = bb.size() + ff.size() + 1.0;
                        // tfp counts the steps from iFlat to the bottom cell: bb.size() cells,
                        // ff.size() cells, and the final step onto the lower cell.
                        System.out.println(String.format("flowout5: tfp= %1$.8f", tfp));
                        // bb.size() is always greater than zero.
                        System.out.println("bb.size=" + bb.size());
                        // bb.get(0) is the chosen free-flow cell, furthest from iFlat along the
                        // path, so it gets the largest drop of bb.size() steps and the last entry
                        // gets one step. Example: bb.size() 2, ff.size() 1, iFlat at 10 and bottom
                        // at 6 give tfp 4 and a step of 1, so bb.get(1) = 9 and bb.get(0) = 8.
                        for (int i = 0; i < bb.size(); i++)
                        {
                            // Set the bb cells on the descending plane, starting from the elevation of the
                            // original, excluded cell.
                            int bbCell = bb.get(i);
                            System.out.print("flowout5: bb.get(" + i + ")");
                            System.out.print(" changed dem(" + pds.getCellCoordinatesText(bbCell) + ")");
                            System.out.print(String.format(" from %1$.8f", pds.getDemAt(bbCell)));
                            double demVal = pds.getDemAt(iFlat) - ((bb.size() - i) * (pds.getDemAt(iFlat) - maxFlowElevation) / tfp);
                            pds.setDemAt(bbCell, demVal);
                            System.out.print(String.format("to %1$.8f", pds.getDemAt(bbCell)));
                            System.out.println();
                        }
                        System.out.println("ff.size=" + ff.size());
                        // ff continues the same ramp: entry i sits bb.size() + i + 1 steps below
                        // iFlat, so in the example above ff[0] = 7 and the bottom cell at 6 is the
                        // next step.
                        for (int i = 0; i < ff.size(); i++)
                        {
                            // Continue the descending plane along the ff cells, down toward maxFlowElevation.
                            int ffCell = ff.get(i);
                            System.out.print("flowout5: ff[" + i + "]");
                            System.out.print(" changed dem(" + pds.getCellCoordinatesText(ffCell) + ")");
                            System.out.print(String.format(" from %1$.8f", pds.getDemAt(ffCell)));
                            double demVal = pds.getDemAt(iFlat) - ((bb.size() + i + 1) * (pds.getDemAt(iFlat) - maxFlowElevation) / tfp);
                            pds.setDemAt(ffCell, demVal);
                            System.out.print(String.format(" to %1$.8f", pds.getDemAt(ffCell)));
                            System.out.println();
                        }
                    }
                }
            }
        }
    }

    private static String getAsText(String prefix, int[] items)
    {
        // Formats a count-prefixed array: reads items[0] as the count and appends items[1] to
        // items[count]. Example: prefix od= with {2, 5, 9} gives od= 5 9.
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        for (int i = 1; i <= items[0]; i++)
        {
            sb.append(" " + items[i]);
        }
        return sb.toString();
    }
    //----------------------------------------------------------------------------- lidem
    private static void lidem(PdemState pds, int[] td, int[] od, int[] fd, double bdzmin, int time,
            int traceTime, int traceCell)
    {
        // Interpolates new elevations for the group cells fd from the lowest rim cells od and the
        // higher rim cells td. For each flat cell and each od cell it samples the straight line
        // from the od cell to the flat cell; if that line stays inside the flat cell's group, it
        // extends the line past the flat cell to the first td cell and takes a distance-weighted
        // elevation between the two ends. The flat cell gets the smallest such value, and if no
        // flat cell changes, the od cells are lowered instead.
        int j, k, ii;
        int ncol, nrow;
        int mm, sy, sx, fmm, gx, gy, xx3, yy3, zcn1, xx1, yy1, xx2, yy2;
        double ztmp, zzmin, zzmax, zold, minds;
        float ang, ds, maxds, tmp, ds1, ds2;
        float fx[];
        float fy[];
        int i1, bx, by;
        int x1, y1, x2, y2;
        int mfdir;
        int iFlat;
        ncol = pds.getColCount();
        nrow = pds.getRowCount();
        // fx and fy hold sampled line points from index 1 and are reused by both walks for every
        // pair of cells.
        fx = new float[nrow * ncol];
        fy = new float[nrow * ncol];
        zcn1 = 0;
        // zcn1 counts flat cells whose elevation this call leaves unchanged.
        for (ii = 1; ii <= fd[0]; ii++)
        {
            yy2 = fd[ii] / ncol;
            xx2 = fd[ii] - yy2 * ncol;
            zold = pds.getDemAt(fd[ii]);
            // zzmin stays at 999999 when no od cell yields an interpolated value, and the cell
            // then keeps its elevation or the value the no-outlet branch wrote.
            minds = 999999;
            zzmin = 999999;
            zzmax = -999999;
            for (j = 1; j <= od[0]; j++)
            {
                sx = -1;
                sy = -1;
                yy1 = od[j] / ncol;
                xx1 = od[j] - yy1 * ncol;
                // Tracing happens only when the caller's time equals traceTime and this flat cell
                // is traceCell.
                boolean echo = ((time == traceTime) && (yy2 * ncol + xx2 == traceCell));
                if (echo)
                {
                    System.out.println(getAsText("lidem: fd=", fd));
                    System.out.println(getAsText("lidem: od=", od));
                    System.out.println(getAsText("lidem: td=", td));
                }
                // ds and ang give the distance and direction from the od cell to the flat cell in
                // cell units, and mm the number of 0.1-unit samples. Example: od at (2,5) and flat
                // cell at (3,5) give ds 1, ang 0 and mm 10, with samples at x 2.0 to 2.9.
                ds = (float) Math.sqrt((xx2 - xx1) * (xx2 - xx1) + (yy2 - yy1) * (yy2 - yy1));
                ang = (float) Math.atan2(yy2 - yy1, xx2 - xx1);
                mm = (int) (ds / (0.1));
                if (ds - mm * (0.1) >= 0.5)
                {
                    mm++;
                }
                // The first walk begins exactly at the od cell and steps 0.1 units toward the flat
                // cell, ending about one step short of it.
                fx[1] = xx1;
                fy[1] = yy1;
                fmm = 0;
                for (k = 2; k <= mm; k++)
                {
                    if (xx2 - xx1 == 0)
                    {
                        fx[k] = fx[k - 1];
                        fy[k] = fy[k - 1] + (float) (0.1) * (float) Math.sin(ang);
                    }
                    else
                    {
                        fx[k] = fx[k - 1] + (float) (0.1) * (float) Math.cos(ang);
                        fy[k] = fy[k - 1] + (float) (0.1) * (float) Math.sin(ang);
                    }
                    // Rounds the sample to the nearest cell: truncation plus one when the fraction
                    // is at least 0.5, which is round-half-up for non-negative coordinates; 2.6
                    // gives 3 and 2.4 gives 2.
                    bx = (int) fx[k];
                    by = (int) fy[k];
                    if (fx[k] - bx >= 0.5)
                    {
                        bx++;
                    }
                    if (fy[k] - by >= 0.5)
                    {
                        by++;
                    }
                    tmp = (float) Math.sqrt((bx - xx1) * (bx - xx1) + (by - yy1) * (by - yy1));
                    // tmp is zero only for samples rounding back onto the od cell, whose group id
                    // differs from the flat cell's because od comes from the rim, so those are
                    // skipped; any other sample outside the flat cell's group blocks the line. In
                    // the example above, samples 2.5 to 2.9 round onto the flat cell itself and
                    // fmm stays 0.
                    if ((tmp != 0) && (pds.getGidAt(by * ncol + bx) != pds.getGidAt(yy2 * ncol + xx2)))
                    {
                        fmm++;
                    }
                    if (echo)
                    {
                        System.out.print("lidem:");
                        System.out.print(" xFlat-XOut=" + (xx2 - xx1));
                        System.out.print(" kk=" + k);
                        System.out.print(" fx=" + fx[k]);
                        System.out.print(" fy=" + fy[k]);
                        System.out.print(" tmp=" + tmp);
                        System.out.print(" fid[" + (by * ncol + bx) + "]=" + pds.getGidAt(by * ncol + bx));
                        System.out.print(" fid[" + (yy2 * ncol + xx2) + "]=" + pds.getGidAt(yy2 * ncol + xx2));
                        System.out.print(" fmm=" + fmm);
                        System.out.println();
                    }
                }
                // fmm 0 means every sample between the od cell and the flat cell lies in the flat
                // cell's group, so this od cell serves as the low end.
                if (fmm == 0)
                {
                    sy = yy1;
                    sx = xx1;
                    if ((float) Math.sqrt((xx2 - sx) * (xx2 - sx) + (yy2 - sy) * (yy2 - sy)) < minds)
                    {
                        minds = (float) Math.sqrt((xx2 - sx) * (xx2 - sx) + (yy2 - sy) * (yy2 - sy));
                    }
                    if (sx != -1 && sy != -1)
                    {
                        // maxds, the distance from the flat cell to the furthest td cell, bounds
                        // how far the line is extended past the flat cell.
                        maxds = -1;
                        for (k = 1; k <= td[0]; k++)
                        {
                            yy3 = td[k] / ncol;
                            xx3 = td[k] - yy3 * ncol;
                            ds = (float) Math.sqrt((xx3 - xx2) * (xx3 - xx2) + (yy3 - yy2) * (yy3 - yy2));
                            if (ds > maxds)
                            {
                                maxds = ds;
                            }
                        }
                        if (maxds <= 0)
                        {
                            System.out.println("lidem: no maxds, wrong!");
                        }
                        // mm is recomputed from maxds, so the extension samples up to about maxds
                        // beyond the flat cell.
                        mm = (int) (maxds / (0.1));
                        if (maxds - mm * (0.1) >= 0.5)
                        {
                            mm++;
                        }
                        // The second walk starts at the flat cell with the same ang, moving away
                        // from the od cell; the first sample rounding onto a td cell becomes the
                        // high end (gx, gy) and later matches are ignored.
                        fx[1] = xx2;
                        fy[1] = yy2;
                        gx = -1;
                        gy = -1;
                        for (k = 2; k <= mm; k++)
                        {
                            // For a vertical line only y moves, keeping x exactly on its column
                            // instead of adding the tiny float cos(ang) near a right angle.
                            if (xx2 - sx == 0)
                            {
                                fx[k] = fx[k - 1];
                                fy[k] = fy[k - 1] + (float) (0.1) * (float) Math.sin(ang);
                            }
                            else
                            {
                                fx[k] = fx[k - 1] + (float) (0.1) * (float) Math.cos(ang);
                                fy[k] = fy[k - 1] + (float) (0.1) * (float) Math.sin(ang);
                            }
                            bx = (int) fx[k];
                            by = (int) fy[k];
                            if (fx[k] - bx >= 0.5)
                            {
                                bx++;
                            }
                            if (fy[k] - by >= 0.5)
                            {
                                by++;
                            }
                            if (gx == -1 && gy == -1)
                            {
                                for (i1 = 1; i1 <= td[0]; i1++)
                                {
                                    if (by * ncol + bx == td[i1])
                                    {
                                        gx = bx;
                                        gy = by;
                                        break;
                                    }
                                }
                            }
                        }
                        // When the extended line meets no td cell, the flat cell is set to bdzmin
                        // at once; a value from another od cell can still replace it after this
                        // cell's loop.
                        if (gx == -1 && gy == -1)
                        {
                            // No outlet found: set the dem to the minimum elevation of the boundary.
                            iFlat = yy2 * ncol + xx2;
                            System.out.print("lidem: !!! WARNING !!! No outlet found for iFlat=" + iFlat);
                            System.out.print(" dem[" + iFlat + "]");
                            System.out.print(String.format(" was=%1$f", pds.getDemAt(iFlat)));
                            System.out.print(String.format(" now=%1$f", bdzmin));
                            System.out.print("(set to boundaryMinElevation)");
                            System.out.println();
                            pds.setDemAt(yy2 * ncol + xx2, bdzmin);
                        }
                        else
                        {
                            // Linear interpolation along the line, weighting each end by the
                            // distance to the other. Example: od elevation 5 at ds1 1 and td
                            // elevation 9 at ds2 3 give (5 * 3 + 9 * 1) / 4 = 6, nearer the closer
                            // low end.
                            ds1 = (float) Math.sqrt((xx2 - sx) * (xx2 - sx) + (yy2 - sy) * (yy2 - sy));
                            ds2 = (float) Math.sqrt((xx2 - gx) * (xx2 - gx) + (yy2 - gy) * (yy2 - gy));
                            ztmp = (pds.getDemAt(sy * ncol + sx) * ds2 + pds.getDemAt(gy * ncol + gx) * ds1) / (ds1 + ds2);
                            if (ztmp < zzmin)
                            {
                                zzmin = ztmp;
                            }
                            if (ztmp > zzmax)
                            {
                                zzmax = ztmp;
                            }
                        }
                    }
                }
            }
            // The lowest candidate over all usable od cells is written, so the flat cell takes the
            // lowest interpolated value.
            if (zzmin != 999999)
            {
                pds.setDemAt(yy2 * ncol + xx2, zzmin);
            }
            // Exact comparison with the value read before this cell's loop; any write of a
            // different value, including bdzmin, keeps the cell from counting.
            if (pds.getDemAt(yy2 * ncol + xx2) == zold)
            {
                zcn1++;
            }
        }
        // When no flat cell changed, each od cell is moved halfway toward the cell its flow
        // direction points at, so a later pass sees a different rim. Example: an od cell at 4
        // pointing at a cell at 2 becomes 3.
        if (zcn1 == fd[0])
        {
            for (j = 1; j <= od[0]; j++)
            {
                mfdir = pds.getFdirAt(od[j]);
                y1 = od[j] / ncol;
                x1 = od[j] - y1 * ncol;
                x2 = x1 + GridUtils.tx(mfdir);
                y2 = y1 + GridUtils.ty(mfdir);
                double demVal = (pds.getDemAt(od[j]) + pds.getDemAt(y2 * ncol + x2)) / 2;
                pds.setDemAt(od[j], demVal);
            }
        }
    }
    //----------------------------------------------------------------------------- doGroup
    /**
     * Assigns a group id to each set of adjacent flat cells (getDmAt() == 1 and getFlatAt() == -1),
     * numbering the groups consecutively from 1.
     * @return count of flat-area groups.
     */
    private static int doGroup(PdemState pds)
    {
        // Labels in two stages. First each flat cell gets its own id from 1 upward and every other
        // cell 0. Then whole passes over the grid merge labels: when a labelled cell meets an
        // offset cell with a different positive label, every cell carrying that label takes the
        // cell's label and the pass counts a merge. Passes stop after one with no merges, or after
        // the cell count of passes.
        int ncol, nrow;
        int j;
        int k1;
        int x, y;
        int m;
        int tfid[];
        int x1, y1;
        int tflat;
        int ng;
        int flag[];
        ncol = pds.getColCount();
        nrow = pds.getRowCount();
        tflat = 0;
        ng = 0;
        for (int xy = 0; xy < nrow * ncol; xy++)
        {
            // Resetting every id to 0 first discards the previous call's groups, so cells that are
            // no longer flat keep no old id.
            pds.setGidAt(xy, 0);
            if ((pds.getDmAt(xy) == 1) && (pds.getFlatAt(xy) == -1))
            {
                tflat++;
                pds.setGidAt(xy, tflat);
            }
        }
        StringBuilder sbTrace = new StringBuilder("doGroup ng:");
        // Each merge relabels across the whole grid, so one pass can cost up to the cell count
        // squared; the loop bound only caps the number of passes.
        for (m = 0; m < nrow * ncol; m++)
        {
            ng = 0;
            for (int i = 0; i < nrow * ncol; i++)
            {
                y = i / ncol;
                x = i - y * ncol;
                if (pds.getGidAt(i) > 0)
                {
                    for (k1 = 1; k1 <= 8; k1++)
                    {
                        x1 = x + GridUtils.tx(k1);
                        y1 = y + GridUtils.ty(k1);
                        // Example: touching cells labelled 3 and 7: scanning the 3 cell relabels
                        // every 7 to 3 and counts one merge, which forces another pass.
                        if (pds.getGidAt(y1 * ncol + x1) > 0 && pds.getGidAt(y1 * ncol + x1) != pds.getGidAt(i))
                        {
                            ng++;
                            for (j = 0; j < ncol * nrow; j++)
                            {
                                if (pds.getGidAt(j) == pds.getGidAt(y1 * ncol + x1))
                                {
                                    pds.setGidAt(j, pds.getGidAt(i));
                                }
                            }
                            pds.setGidAt(y1 * ncol + x1, pds.getGidAt(i));
                        }
                    }
                }
            }
            sbTrace.append(" -> " + ng);
            // A pass without merges means each connected flat region already shares one label.
            if (ng == 0)
            {
                break;
            }
        }
        // Renumber the groups consecutively from 1.
        ng = 0;
        // tfid collects the new ids so renumbering cannot disturb the getGidAt comparisons still
        // to come, and flag marks cells already renumbered. Ids follow the order in which each
        // group's first cell appears in the row-major scan: labels 4, 4, 9 in scan order become 1,
        // 1, 2.
        tfid = new int[ncol * nrow];
        flag = new int[ncol * nrow];
        for (int i = 0; i < ncol * nrow; i++)
        {
            tfid[i] = pds.getGidAt(i);
            flag[i] = -1;
        }
        for (int i = 0; i < ncol * nrow; i++)
        {
            if (pds.getGidAt(i) > 0 && flag[i] == -1)
            {
                ng++;
                tfid[i] = ng;
                for (j = 0; j < ncol * nrow; j++)
                {
                    if (pds.getGidAt(j) == pds.getGidAt(i))
                    {
                        tfid[j] = tfid[i];
                        flag[j] = 1;
                    }
                }
            }
        }
        sbTrace.append(" : Flat area number ng=" + ng);
        // Written back only after renumbering completes; ng then equals the number of groups and
        // the largest id.
        for (int i = 0; i < ncol * nrow; i++)
        {
            pds.setGidAt(i, tfid[i]);
        }
        return ng;
    }

    private static List<Integer> findFlatPixels(PdemState pds)
    {
        // Collects every valid cell (getDmAt 1) none of whose eight offset cells is lower: each
        // slope is the elevation drop divided by pds.dd(k), and the cell is kept when no slope is
        // positive. Columns form the outer loop, so the list comes out in column-major order,
        // unlike the row-major scans elsewhere. Example: a cell at 5 with offset cells at 5, 6 and
        // 7 is kept; one at 5 beside a 4 is not.
        List<Integer> flatPixels = new ArrayList<>();
        for (int i = 0; i < pds.getColCount(); i++)
        {
            for (int j = 0; j < pds.getRowCount(); j++)
            {
                int iCell = j * pds.getColCount() + i;
                // TODO: Could consider only adding flatArea pixels to list *and* include only edge pixels.
                if (pds.getDmAt(iCell) == 1)
                {
                    // Starting at 0 means only a strictly lower offset cell can disqualify the
                    // cell; equal offset cells keep it flat.
                    double maxSlope = 0;
                    for (int k = 1; k <= 8; k++)
                    {
                        int x = i + GridUtils.tx(k);
                        int y = j + GridUtils.ty(k);
                        int iAdjacent = y * pds.getColCount() + x;
                        double slope = (pds.getDemAt(iCell) - pds.getDemAt(iAdjacent)) / pds.dd(k);
                        if (slope > maxSlope)
                            maxSlope = slope;
                    }
                    if (maxSlope <= 0)
                    {
                        flatPixels.add(new Integer(iCell));
                    }
                }
            }
        }
        return flatPixels;
    }

    private static List<Integer> findFlatPixels(PdemState pds, List<Integer> pixels)
    {
        // Applies the same no-lower-offset-cell test to a given list of cell indices, keeping the
        // input order. A first element of -1 switches on a detailed trace, and the list must hold
        // at least one element, since get(0) is read before the loop.
        boolean trapped = (pixels.get(0) == -1);
        if (trapped)
        {
            System.out.println("TOP findFlatPixels:");
            System.out.println("pixels=" + Utils.makeString(pixels));
        }
        List<Integer> flatPixels = new ArrayList<>();
        for (int i = 0; i < pixels.size(); i++)
        {
            int p = pixels.get(i);
            int py = pixels.get(i) / pds.getColCount();
            int px = pixels.get(i) - py * pds.getColCount();
            if (trapped)
            {
                System.out.print("i=" + i + " p=" + p + " px=" + px + " py=" + py);
                System.out.print(String.format(" dem=%1$.4f", pds.getDemAt(p)));
                System.out.println();
            }
            double maxSlope = 0;
            for (int k = 1; k <= 8; k++)
            {
                int x = px + GridUtils.tx(k);
                int y = py + GridUtils.ty(k);
                int iAdjacent = y * pds.getColCount() + x;
                double slope = (pds.getDemAt(p) - pds.getDemAt(iAdjacent)) / pds.dd(k);
                if (slope > maxSlope)
                    maxSlope = slope;
                if (trapped)
                {
                    System.out.print("k=" + k + " iAdjacent=" + iAdjacent + " x=" + x + " y=" + y);
                    System.out.print(String.format(" dem=%1$.4f", pds.getDemAt(iAdjacent)));
                    System.out.print(String.format(" slope=%1$.5f", slope));
                    System.out.print(String.format(" maxSlope=%1$.5f", maxSlope));
                    System.out.println();
                }
            }
            if (maxSlope <= 0)
            {
                flatPixels.add(new Integer(p));
            }
        }
        if (trapped)
        {
            System.out.println("flatPixels=" + Utils.makeString(flatPixels));
            System.out.println("BOT findFlatPixels.");
        }
        return flatPixels;
    }

    //----------------------------------------------------------------------------- doGroup3
    private static List<List<Integer>> doGroup3(PdemState pds, List<Integer> flatPixels)
    {
        // Breadth-first grouping of a list of cell indices: each group starts from the first
        // remaining cell and grows through offset cells still in the list. The input list is
        // consumed and is empty on return. Cells are removed as soon as they are queued, so each
        // joins exactly one group once; cost grows with the list size squared, since contains and
        // remove scan the list.
        List<List<Integer>> groups = new ArrayList<>();
        while (!flatPixels.isEmpty())
        {
            List<Integer> group = new ArrayList<>();
            groups.add(group);
            // Take the first flat pixel off the list.
            int iFlat = flatPixels.get(0);
            // remove(0) here removes by position, taking off the seed cell.
            flatPixels.remove(0);
            Queue<Integer> groupQueue = new LinkedList<>();
            groupQueue.add(iFlat);
            while (!groupQueue.isEmpty())
            {
                // Each group lists its cells in breadth-first order from the seed.
                Integer first = groupQueue.remove();
                group.add(first);
                int y = first / pds.getColCount();
                int x = first - y * pds.getColCount();
                for (int k = 1; k <= 8; k++)
                {
                    Integer adjacentId = new Integer((y + GridUtils.ty(k)) * pds.getColCount() + (x + GridUtils.tx(k)));
                    if (flatPixels.contains(adjacentId))
                    {
                        groupQueue.add(adjacentId);
                        // adjacentId is an Integer, so remove(Object) deletes that value; an int
                        // argument would instead remove by position.
                        flatPixels.remove(adjacentId);
                    }
                }
            }
        }
        return groups;
    }
}
