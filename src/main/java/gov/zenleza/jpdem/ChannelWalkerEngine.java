package gov.zenleza.jpdem;

import gov.zenleza.velmautils.ITopographicData;
import gov.zenleza.velmautils.Pair;
import gov.zenleza.velmautils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Walks channels upstream over flow direction and accumulated flow, and finds branch and channel
 * outlets along them.
 */
public class ChannelWalkerEngine {
    /**
     * <p>Gets the main channel cell indices for the channel containing the given <b>iStartCell</b>.</p>
     *
     * @param pds given elevation data
     * @param iStartCell channel starting cell index
     * @return list of all the channel cells on the best channel path leading upstream from <b>iStartCell</b>
     */
    public static List<Integer> getChannelCells(ITopographicData pds, int iStartCell) {
        List<Integer> channelCells = new ArrayList<>();

        // The walk goes upstream from iStartCell and stops when no neighbour flows in; a start
        // outside the grid gives an empty list.
        for (int iCurrent = iStartCell; iCurrent >= 0 && iCurrent < pds.getCellCount(); ) {
            channelCells.add(iCurrent);

            // go to adjacent cell that has the biggest drainage basin and flows in here
            double maxFacc = -Double.MAX_VALUE;
            int iSelected = -1;
            for (int k = 1; k <= 8; k++) {
                // check each adjacent cell to see if it has flow into this cell
                // and if so, if it has the biggest drainage area so far
                // if the filled dem has no flat areas, then this will be
                // unambiguous, but if there is ambiguity, drainage area is our
                // best proxy for flow path likelihood
                if (hasInflow(pds, iCurrent, k)) {
                    int iAdjacent = pds.getAdjacentCellIndex(iCurrent, k);
                    double iAdjacentFacc = pds.getFaccAt(iAdjacent);

                    // if it is the best so far, keep it
                    if (iAdjacentFacc > maxFacc) {
                        // The comparison above is strict, so when flows are equal the lowest k
                        // wins.
                        maxFacc = iAdjacentFacc;
                        iSelected = iAdjacent;
                    }
                }
            }

            // A value of -1 ends the loop through the bound check.
            iCurrent = iSelected;
        }

        return channelCells;
    }

    /**
     * <p>Gets the outlet and branch-off cell indices for the channel starting at the given <b>iStartCell</b>.</p>
     *
     * @param pds given elevation data
     * @param iStartCell starting cell index for which sub-outlets are desired
     * @param absoluteMinimumFacc absolute lower limit on accumulated flow to the sub-outlets
     * @param minFaccFraction minimum flow threshold expressed as a fraction
     *                        of the <b>iStartCell</b> accumulated flow value.
     * @param maxFaccFraction maximum flow threshold expressed as a fraction
     *                        of the <b>iStartCell</b> accumulated flow value.
     *                        If greater than the <b>iStartCell</b> accumulated flow value or
     *                        if the resulting maximum is not above the minimum,
     *                        the <b>iStartCell</b> accumulated flow value minus 1 is used.
     * @return <i>Pair</i> object having two lists: branch-out outlet cell indices and channel outlet cell indices
     */
    public static Pair<List<Integer>, List<Integer>> getSubOutlets(ITopographicData pds, int iStartCell,
                                                                                 int absoluteMinimumFacc,
                                                                                 double minFaccFraction,
                                                                                 double maxFaccFraction) {
        List<Integer> branchOutCells = new ArrayList<>();
        List<Integer> channelOutCells = new ArrayList<>();

        double iStartFacc = pds.getFaccAt(iStartCell);

        // accumulated flow must be between the
        //   maximum between minimumFacc and absoluteMinimumFacc
        //   and maximumFacc

        double minimumFacc = iStartFacc * minFaccFraction;
        // E.g. iStartFacc 1000, minFaccFraction 0.05 and absoluteMinimumFacc 100 give 50, which is
        // raised to 100.
        if(minimumFacc < absoluteMinimumFacc)
            minimumFacc = absoluteMinimumFacc;

        double maximumFacc = iStartFacc * maxFaccFraction;
        // maxFaccFraction 0.5 gives 500. A product of 50 would not exceed the minimum of 100, so
        // 999 would be used instead.
        if ((maxFaccFraction > iStartFacc) || (maximumFacc <= minimumFacc))
            maximumFacc = iStartFacc-1;

        // get the collection of channel cells so we can (quickly) do
        // a membership check in the inner loop
        List<Integer> channelCells = getChannelCells(pds, iStartCell);
        Set<Integer> channelSet = new HashSet<>(channelCells);

        // check for no repetitions
        if(channelSet.size() != channelCells.size())
            throw new IllegalStateException("FAIL! Duplicate cells in getChannelCells result iStartCell=" + iStartCell);

        // step along the channel
        double lastChannelOutletFacc = iStartFacc;
        // The outlet flow gap is measured from the start cell's flow until the first channel
        // outlet is recorded.
        for(int iCurrent : channelCells) {
            // skip the starting cell
            if (iCurrent == iStartCell)
                continue;

            boolean foundBranchOutCell = false;
            int inChannelOutlet = -1;

            // check all the neighbors to see if they flow into the current cell and
            //   if their accumulated flow is between the min and max thresholds
            for (int k = 1; k <= 8; k++) {
                int iAdjacent = pds.getAdjacentCellIndex(iCurrent, k);
                double iAdjacentFacc = pds.getFaccAt(iAdjacent);

                // if the cell is a valid adjacent cell, let's check it out
                if (channelSet.contains(iAdjacent) && ((iAdjacentFacc < pds.getFaccAt(iCurrent)) && (iAdjacentFacc >= minimumFacc))) {
                    // This is a neighbour on the walked channel with less flow than the current
                    // cell and at least the minimum. If there are several, the last k wins.
                    inChannelOutlet = iAdjacent;
                } else if (hasInflow(pds, iCurrent, k) &&
                        (iAdjacentFacc >= minimumFacc) && (iAdjacentFacc <= maximumFacc)) {
                    // Because of the else, a channel cell is never a branch. A branch must flow in
                    // and its flow must lie between the minimum and maximum.
                    branchOutCells.add(iAdjacent);
                    foundBranchOutCell = true;
                }
            }

            // check the value of inChannelOutlet and if it works, add it to the list
            if (foundBranchOutCell && inChannelOutlet != -1 && (lastChannelOutletFacc - pds.getFaccAt(inChannelOutlet)) >= minimumFacc) {
                // This is recorded only beside a branch, and only when the flow dropped by at
                // least minimumFacc since the last outlet. E.g. with 1000 and a minimum of 100,
                // 950 is skipped but 880 is taken and becomes the new reference.
                channelOutCells.add(inChannelOutlet);
                lastChannelOutletFacc = pds.getFaccAt(inChannelOutlet);
            }
        }

        // let's debug a little
        System.out.print("Starting at: iCell=" + iStartCell);
        System.out.print(" iStartFacc=" + iStartFacc);
        System.out.print(" absFacc=" + absoluteMinimumFacc);
        System.out.print(" minFacc=" + minimumFacc);
        System.out.print(" maxFacc=" + maximumFacc);
        System.out.print(" bran: " + (branchOutCells.isEmpty() ? "{none}" : Utils.makeString(branchOutCells)));
        System.out.print(" chan: " + (channelOutCells.isEmpty() ? "{none}" : Utils.makeString(channelOutCells)));
        System.out.println();

        return new Pair<>(branchOutCells, channelOutCells);
    }

    /**
     * <p>Gets the outlet and branch-off cell indices for all the channels starting at the given <b>iStartCell</b>.</p>
     *
     * @param pds given elevation data
     * @param iStartCell starting cell index for which sub-outlets are desired
     * @param absoluteMinimumFacc absolute lower limit on accumulated flow to the sub-outlets
     * @param minFaccFraction minimum flow threshold expressed as a fraction
     *                        of the <b>iStartCell</b> accumulated flow value.
     * @param maxFaccFraction maximum flow threshold expressed as a fraction
     *                        of the <b>iStartCell</b> accumulated flow value.
     *                        If greater than the <b>iStartCell</b> accumulated flow value or
     *                        if the resulting maximum is not above the minimum,
     *                        the <b>iStartCell</b> accumulated flow value minus 1 is used.
     * @return list of cell indices that are outlets of channels or branches that flow from the given <b>iStartCell</b>
     *
     * @see #getSubOutlets(ITopographicData, int, int, double, double)
     */
    public static List<Integer> getAllSubOutlets(ITopographicData pds, int iStartCell,
                                                 int absoluteMinimumFacc, double minFaccFraction, double maxFaccFraction) {
        Set<Integer> subOutCells = new HashSet<>();

        // get the initial result
        int iCurrent = iStartCell;
        Pair<List<Integer>, List<Integer>> subPair = getSubOutlets(pds, iCurrent, absoluteMinimumFacc,
                minFaccFraction, maxFaccFraction);
        // These are copies, so the queue can grow and shrink.
        List<Integer> branchSubs = new ArrayList<>(subPair.getLeft());
        List<Integer> channelSubs = new ArrayList<>(subPair.getRight());

        // while we keep uncovering branches, dig into them deeper
        while (!branchSubs.isEmpty()) {
            // keep track of the cells we've found in the current scan
            subOutCells.addAll(branchSubs);

            // then pop another cell and look for its sub-outlets
            iCurrent = branchSubs.remove(0);
            // The thresholds are recomputed from the popped branch's own flow, not from
            // iStartCell.
            subPair = getSubOutlets(pds, iCurrent, absoluteMinimumFacc, minFaccFraction, maxFaccFraction);
            branchSubs.addAll(subPair.getLeft());
            channelSubs.addAll(subPair.getRight());
        }

        // also keep track of all the sub channel outlets we've found
        subOutCells.addAll(channelSubs);

        // The set removes repeats, and the result order is not defined.
        return new ArrayList<>(subOutCells);
    }

    /**
     * <p>Returns true if the cell adjacent to the given iCell in the given k direction flows
     * into iCell. Returns false if not, or if the adjacent cell is off-grid</p>
     *
     * @param pds given elevation data
     * @param iCell reference cell
     * @param kDirection direction
     * @return true if the cell adjacent to iCell in direction kDirection flows into iCell
     */
    public static boolean hasInflow(ITopographicData pds, int iCell, int kDirection) {
        boolean hasFlowIn = false;

        int iAdjacent = pds.getAdjacentCellIndex(iCell, kDirection);
        if (iAdjacent != -1) {
            // get the adjacent direction code and make sure it likes here
            int iAdjacentFdir = pds.getFdirAt(iAdjacent);
            // Codes outside 1 to 8 count as no inflow.
            if ((iAdjacentFdir > 0) && (iAdjacentFdir < 9)) {
                // the adjacent cell must point in the direction opposite to kDirection
                int flowInDirection = (kDirection < 5) ? kDirection + 4 : kDirection % 4;
                // Direction k maps to the one four steps round the ring: 1 to 4 map to 5 to 8, 5
                // to 7 map to 1 to 3, and 8 maps to 4.
                if (flowInDirection == 0) flowInDirection = 4;
                hasFlowIn = iAdjacentFdir == flowInDirection;
            }
        }

        return hasFlowIn;
    }
}
