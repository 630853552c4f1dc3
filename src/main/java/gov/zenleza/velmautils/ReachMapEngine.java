package gov.zenleza.velmautils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ReachMapEngine {

    // Purpose: Provide a data structure for the results of the reach mapping.
    public static class ReachMapResults {

        public Map<Integer, Integer> iCellToReachMap;
        public TreeMap<Integer, Integer> reachOutlets;
        public TreeMap<Integer, List<Integer>> reachTree;

        public ReachMapResults() {
            iCellToReachMap = new HashMap<Integer, Integer>();
            reachTree = new TreeMap<Integer, List<Integer>>();
            reachOutlets = new TreeMap<Integer, Integer>();
        }
    }

    // Purpose: Provide a data structure to hold basic channel statistics for a
    // Reach.
    public static class ReachCellStats {

        public final int iReach;
        public final int iOutlet;
        public final long nonCount;
        public final long chtCount;
        public final double cht;

        private static final String fmt = "{%1$s: iReach=%2$s iOutlet=%3$s nonCount=%4$s chtCount=%5$s, cht=%6$s}";

        public ReachCellStats(int iReach, int iOutlet, int nonCount, int chtCount, double cht) {
            this.iReach = iReach;
            this.iOutlet = iOutlet;
            this.nonCount = nonCount;
            this.chtCount = chtCount;
            this.cht = cht;
        }

        @Override
        public String toString() {
            return String.format(fmt
                    , ReachCellStats.class.getSimpleName()
                    , iReach, iOutlet, nonCount, chtCount, cht);
        }
    }

    /*
     * static methods
     */
    public static ReachMapResults doReachMapping(ITopographicData topo, Collection<Integer> outlets) {
        ReachMapResults rmr = new ReachMapResults();

        int currentReach = 0;

        for (Integer outlet : outlets) {
            int iOutlet = outlet;

            Queue<Integer> neighbors = new LinkedList<Integer>();

            // Seed the reach with the outlet cell.
            rmr.iCellToReachMap.put(iOutlet, currentReach);
            rmr.reachOutlets.put(currentReach, iOutlet);
            neighbors.add(iOutlet);

            // Follow upstream until the queue is exhausted.
            while (!neighbors.isEmpty()) {
                // Remove one cell from the queue
                int front = neighbors.remove();

                // Only the eight neighbours are tested, so k runs 1 to 8; an fdir pointing at
                // front is the reverse of k, which is k - 4 or k + 4 (k=2 matches fdir 6, k=7
                // matches fdir 3).
                for (int k = 1; k <= 8; k++) {
                    // Look up the neighbor in direction k and its flow direction.
                    int iAdjacent = topo.getAdjacentCellIndex(front, k);
                    int adjFdir = topo.getFdirAt(iAdjacent);

                    // Flow through the neighbor is directed toward the current
                    // cell? A zero (or negative) fdir is never followed.
                    if (adjFdir > 0 && (adjFdir == k - 4 || adjFdir == k + 4)) {

                        // An outlet met while walking upstream stops the walk; its own reach is
                        // filled in by its own loop pass instead, so reaches never overlap as long
                        // as each outlet appears once.
                        if (!outlets.contains(iAdjacent)) {
                            // Core model cell. Part of the sub-reach.
                            // Add it to the neighbors queue.
                            neighbors.add(iAdjacent);
                            rmr.iCellToReachMap.put(iAdjacent, currentReach);
                        } else {
                            // A contributor sub-reach outlet.
                            if (!rmr.reachTree.containsKey(currentReach)) {
                                rmr.reachTree.put(currentReach, new ArrayList<Integer>());
                            }

                            // Map it to a contributing reach.
                            rmr.reachTree.get(currentReach).add(iAdjacent);
                        } // end if - outlet
                    } // end if - valid fdir
                }			

           } // end while queue

            // Reach IDs are the positions of the outlets in iteration order, starting at 0, so the
            // order of outlets fixes every ID.
            currentReach++;
        } // end foreach outlet

        // Replace the reach outlet cells with 
        // their (reach) mapped values.
        for (Integer parent : rmr.reachTree.keySet()) {
            int parentReach = parent;
            List<Integer> childOutlets = rmr.reachTree.get(parentReach);

            if (childOutlets == null || childOutlets.isEmpty()) {
                // Skip TO the next parent.
                continue;
            }

            List<Integer> childReaches = new ArrayList<Integer>();
            for (Integer childOutlet : childOutlets) {
                int iChildOutlet = childOutlet;
                // Retrieve the mapped (reach) index.
                int iChildReach = rmr.iCellToReachMap.get(iChildOutlet);
                childReaches.add(iChildReach);
            } // end foreach
            // Replace the outlet (cells) with their mapped reach
            // (indices).
            rmr.reachTree.put(parentReach, childReaches);
        } // end foreach

        return rmr;
    } // end doReachMapping

    /**
     * Returns reach ID to number of cells; reaches with no cells are absent. An empty map gives an
     * empty result.
     */
    public static Map<Integer, Long> getReachCellCounts(Map<Integer, Integer> iCellToReachMap) {
        // Count the cells mapped to each reach.
        return iCellToReachMap.values().stream()
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
    }

    // Map the All Contributing Reach IDs for Reach.
    public static Map<Integer, Set<Integer>> getAllReachContributors(ITopographicData topo, ReachMapResults rmr) {
        Map<Integer, Set<Integer>> allReachContributors = new TreeMap<Integer, Set<Integer>>();

        for (Integer reach : rmr.reachOutlets.keySet()) {
            int iReach = reach;
            allReachContributors.put(iReach, getAllReachContributorIds(iReach, topo, rmr));
        }

        return allReachContributors;
    }

    // Purpose: collect the IDs of all reaches contributing to the given reach.
    public static Set<Integer> getAllReachContributorIds(int iReach, ITopographicData topo, ReachMapResults rmr) {
        // Use a Set to prevent duplicates while following the tree up.
        Set<Integer> contributorIds = new TreeSet<Integer>();

        // Use a queue since a single reach may be reached via 2 or more
        // sub-branches.
        Queue<Integer> unprocessedIds = new LinkedList<Integer>();

        if (!rmr.reachTree.containsKey(iReach)) {
            // Terminal reach. Return the empty set of contributor Ids.
            return contributorIds;
        }

        // Seed the queue.
        unprocessedIds.addAll(rmr.reachTree.get(iReach));

        // Search upstream until the reach tree is exhausted.
        while (!unprocessedIds.isEmpty()) {
            // Remove one reach from the front of the queue.
            int iContributor = unprocessedIds.remove();

            // A reach reached through two branches is counted once; this also ends the loop if the
            // tree holds a cycle.
            if (contributorIds.contains(iContributor)) {
                // Safeguard against cyclic tree structure where a value of the child list
                // matches one of the parents.
                continue;
            }

            // Add the current reach ID to the visited set.
            contributorIds.add(iContributor);

            // Put any subordinate (branch) reaches
            // into the queue of yet to visit.
            List<Integer> childContributors = rmr.reachTree.get(iContributor);
            if (childContributors == null) {
                // No children (branches) to process.
                // Keep going.
                continue;
            }

            for (Integer childContributor : childContributors) {
                int iChildContributor = childContributor;

                // Ignore self-referencing pointers and children of the
                // starting reach itself.
                if (iChildContributor != iContributor && iContributor != iReach) {
                    // Queue the child for a later visit.
                    unprocessedIds.add(iChildContributor);
                }
            }
        } // end while queue

        return contributorIds;
    } // end getAllReachContributorIds

    /**
     * Scans the whole map for each call, so per-reach stats over all reaches costs reaches times
     * cells.
     */
    public static ReachCellStats getReachCellStats(double channelThreshold, int iReach, ITopographicData topo,
            ReachMapResults rmr) {
        // Get the cells that belong to the given reach.
        List<Integer> reachCells = rmr.iCellToReachMap.entrySet().stream().filter(e -> e.getValue() == iReach)
                .map(e -> e.getKey()).collect(Collectors.toList());

        // Count how many are strictly channel cells.
        int chtCount = (int) reachCells.stream().filter(i -> Math.log(topo.getFaccAt(i)) >= channelThreshold).count();
        int nonCount = reachCells.size() - chtCount;

        // The cht field stores the threshold that was used, not a value measured from the cells.
        // An iReach missing from reachOutlets makes this unboxing throw.
        return new ReachCellStats(iReach, rmr.reachOutlets.get(iReach), nonCount, chtCount, channelThreshold);
    }

    /**
     * Reports every reach in reachOutlets, keyed and ordered by reach ID.
     */
    public static Map<Integer, ReachCellStats> getReachCellStats(double channelThreshold, ITopographicData topo,
            ReachMapResults rmr) {
        Map<Integer, ReachCellStats> reachStats = new TreeMap<Integer, ReachCellStats>();

        for (Integer reach : rmr.reachOutlets.keySet()) {
            int iReach = reach;
            reachStats.put(iReach, getReachCellStats(channelThreshold, iReach, topo, rmr));
        }

        return reachStats;
    }

    public static String getOutletsReport(String topLine, ITopographicData topo,
            FlowAccumulatorEngine.FaccMode topoFaccMode, Collection<Integer> outlets,
            Map<Integer, Integer> iCellToReachMap, IDependencyData dependencyDataSource) {
        String newline = System.getProperty("line.separator");

        // Determine the width of the cell columns based on the largest
        // outlet IDs.
        int cMax = outlets.stream().mapToInt(i -> String.valueOf(i).length()).max().orElse(0);
        int cWidth = Math.max(5, cMax);

        // fixed width text values for the header row.
        String pfText = "PDEM facc Value";
        String vfText = "VELMA facc Value";

        // Flow accumulation value field widths.
        int fWidth = Math.max(pfText.length(), vfText.length());

        // Header format.
        String hdrFmt = new StringBuilder("%1$").append(cWidth).append("s").append("  ")
                // Outlet x column index
                .append("%2$").append(cWidth).append("s").append("  ")
                // Outlet y row index
                .append("%3$").append(cWidth).append("s").append("  ")
                // PDEM facc value
                .append("%4$").append(fWidth).append("s").append("  ")
                // VELMA facc value
                .append("%5$").append(fWidth).append("s").toString();

        // Row format.
        String rowFmt = new StringBuilder("%1$").append(cWidth).append("s").append("  ") // iCell
                .append("%2$").append(cWidth).append("s").append("  ") // xCell
                // Outlet y row index
                .append("%3$").append(cWidth).append("s").append("  ")
                // PDEM facc value
                .append("%4$").append(fWidth).append("s").append("  ")
                // VELMA facc value
                .append("%5$").append(fWidth).append(".6f").toString();

        boolean includesPrimaryOutlet = false;
        StringBuilder sbMsg = new StringBuilder();

        ITopographicData pfTopo;
        ITopographicData vfTopo;

        // The topo passed in supplies one kind of facc; the other is built by wrapping it, so each
        // row shows both.
        if (topoFaccMode == FlowAccumulatorEngine.FaccMode.PDEM) {
            pfTopo = topo;
            vfTopo = new VelmaFaccWrapper(topo, iCellToReachMap, dependencyDataSource);
        } else {
            pfTopo = new PdemFaccWrapper(topo);
            vfTopo = topo;
        }

        sbMsg.append(topLine);
        sbMsg.append(newline);

        sbMsg.append(String.format(hdrFmt, "iCell", "xCell", "yCell", pfText, vfText));
        sbMsg.append(newline);

        for (Integer outlet : outlets) {
            int iOutlet = outlet;
            int pfacc = (int) pfTopo.getFaccAt(iOutlet);
            double vfacc = vfTopo.getFaccAt(iOutlet);

            sbMsg.append(String.format(rowFmt, iOutlet, topo.getColIndex(iOutlet), topo.getRowIndex(iOutlet), pfacc,
                    vfacc));
            sbMsg.append(newline);

            // Flag the presence of the primary outlet.
            if (iOutlet == topo.getOutletI()) {
                includesPrimaryOutlet = true;
            }
        } // end for

        sbMsg.append(newline);

        if (!includesPrimaryOutlet) {
            // Sub-delineation outlets do not include the
            // original (primary) outlet.
            sbMsg.append("WARNING:");
            sbMsg.append(newline);
            sbMsg.append(String.format("The primary outlet, x=%1$s y=%2$s i=%3$s", topo.getOutletX(), topo.getOutletY(),
                    topo.getOutletI()));
            sbMsg.append(", is not included in the sub-reaches list.");
            sbMsg.append(newline);
            sbMsg.append(newline);
        }

        sbMsg.append("Here is the set of outlet values as a simple list:");
        sbMsg.append(newline);
        sbMsg.append(outlets.stream().map(Object::toString).collect(Collectors.joining(" ")));

        return sbMsg.toString();
    } // end getOutletsReport

    /**
     * Purpose: Format a representation of the delineated reaches. The results
     * include for each of the reaches:
     * <ul>
     * <li>reach ID</li>
     * <li>outlet cell index</li>
     * <li>column and row index of the outlet cell</li>
     * <li>total, non-channel and in-channel cell counts</li>
     * <li>a marker for reaches lacking either non-channel or in-channel cells</li>
     * </ul>
     * <p>
     * The returned human friendly message employs a simple header row to label all
     * fields, followed by a warning when the primary outlet is missing and a note.
     * </p>
     *
     * @param topLine    Top line to use for the message.
     * @param topo       Topography and outlet data provider.
     * @param reachStats VELMA model channel runoff cells tracking values.
     *
     * @return Multi-line human friendly report of the delineated reach outlet
     *         locations.
     */
    public static String getReachDataReport(String topLine, ITopographicData topo,
            Map<Integer, ReachCellStats> reachStats) {
        String newline = System.getProperty("line.separator");

        // Determine the width of the fields.
        int rWidth = Math.max(6, String.valueOf(reachStats.size()).length());
        int oMax = reachStats.values().stream().mapToInt(rcs -> String.valueOf(rcs.iOutlet).length()).max().orElse(0);
        int oWidth = Math.max(7, oMax);
        int cMax = reachStats.values().stream().mapToInt(rcs -> String.valueOf(rcs.nonCount + rcs.chtCount).length())
                .max().orElse(0);
        int cWidth = Math.max(11, cMax);

        String fmt = new StringBuilder("%1$").append(rWidth).append("s").append("  ") // iReach
                .append("%2$").append(oWidth).append("s").append("  ") // iOutlet
                // Outlet x column index
                .append("%3$").append(oWidth).append("s").append("  ")
                // Outlet y row index
                .append("%4$").append(oWidth).append("s").append("  ")
                // Cell Count
                .append("%5$").append(cWidth).append("s").append(" ")
                // non-channel cell count
                .append("%6$").append(cWidth).append("s").append(" ")
                // in-channel cell count. Some reaches may have ZERO such cells.
                .append("%7$").append(cWidth).append("s").append("  ")
                // validity marker
                .append("%8$s").toString();

        boolean includesPrimaryOutlet = false;
        StringBuilder sbMsg = new StringBuilder();

        sbMsg.append(topLine);
        sbMsg.append(newline);

        sbMsg.append(
                String.format(fmt, "iReach", "iOutlet", "xOutlet", "yOutlet", "Reach Cells", "nonChannel", "in-Channel", ""));
        sbMsg.append(newline);

        for (Map.Entry<Integer, ReachCellStats> kv : reachStats.entrySet()) {
            int iReach = kv.getKey();
            ReachCellStats rcs = kv.getValue();

            long cellCount = rcs.nonCount + rcs.chtCount;
            // A reach is marked when it has no non-channel cells or no in-channel cells.
            String validTxt = (rcs.nonCount >= 1 && rcs.chtCount >= 1) ? "" : "(Invalid Reach)";

            sbMsg.append(String.format(fmt, iReach, rcs.iOutlet, // iOutlet
                    topo.getColIndex(rcs.iOutlet), topo.getRowIndex(rcs.iOutlet), cellCount, rcs.nonCount, rcs.chtCount,
                    validTxt));
            sbMsg.append(newline);

            // Flag the presence of the primary outlet.
            if (rcs.iOutlet == topo.getOutletI()) {
                includesPrimaryOutlet = true;
            }
        } // end for

        sbMsg.append(newline);

        if (!includesPrimaryOutlet) {
            // Sub-delineation outlets do not include the
            // original (primary) outlet.
            sbMsg.append("WARNING:");
            sbMsg.append(newline);
            sbMsg.append(String.format("The primary outlet, x=%1$s y=%2$s i=%3$s", topo.getOutletX(), topo.getOutletY(),
                    topo.getOutletI()));
            sbMsg.append(", is not included in the sub-reaches list.");
            sbMsg.append(newline);
        }

        sbMsg.append("Note:");
        sbMsg.append(newline);
        sbMsg.append("The \"Reach Cells\" value is the number of cells uniquely within the iReach.");

        return sbMsg.toString();
    } // end getReachDataReport

    public static String getReachDataReport(String topLine, ITopographicData topo, ReachMapEngine.ReachMapResults rmr) {
        String newline = System.getProperty("line.separator");

        Map<Integer, Long> reachCounts = ReachMapEngine.getReachCellCounts(rmr.iCellToReachMap);

        // Determine the width of the reach header based on the number
        // of reaches or the header string.
        int rWidth = Math.max(6, String.valueOf(reachCounts.size()).length());

        // Determine the width for the outlet fields based on
        // the largest outlet index.
        int oMax = rmr.reachOutlets.values().stream().mapToInt(i -> String.valueOf(i).length()).max().orElse(0);
        // Columns take the outlet width, at least 10 characters so the "Reach Cells" header fits
        // in the shared width.
        int oWidth = Math.max(10, oMax);

        String fmt = new StringBuilder("%1$").append(rWidth).append("s").append("  ") // iReach
                .append("%2$").append(oWidth).append("s").append("  ") // iOutlet
                // Outlet x column index
                .append("%3$").append(oWidth).append("s").append("  ")
                // Outlet y row index
                .append("%4$").append(oWidth).append("s").append("  ")
                // Cell Count
                .append("%5$").append(oWidth).append("s").append("  ")
                // outlet cell flow accumulation value
                .append("%6$s").toString();

        StringBuilder sbMsg = new StringBuilder();

        sbMsg.append(topLine);
        sbMsg.append(newline);

        // Show the original grid dimensions.
        sbMsg.append("Grid Parameters");
        sbMsg.append(newline);

        sbMsg.append(String.format("Columns %1$s", topo.getColCount()));
        sbMsg.append(newline);
        sbMsg.append(String.format("Rows    %1$s", topo.getRowCount()));
        sbMsg.append(newline);
        sbMsg.append("Sub-Delineation Reach Parameters:");
        sbMsg.append(newline);

        sbMsg.append(String.format(fmt, "iReach", "iOutlet", "xOutlet", "yOutlet", "Reach Cells", "facc Count"));
        sbMsg.append(newline);

        // Rows come from the cell counts, in ascending reach ID order because the result map is a
        // TreeMap.
        for (Map.Entry<Integer, Long> kv : reachCounts.entrySet()) {
            int iReach = kv.getKey();
            int iOutlet = rmr.reachOutlets.get(iReach);
            long cellCount = kv.getValue();

            sbMsg.append(String.format(fmt, iReach, iOutlet, // iOutlet
                    topo.getColIndex(iOutlet), topo.getRowIndex(iOutlet), cellCount, (int) topo.getFaccAt(iOutlet)));
            sbMsg.append(newline);
        } // end for

        sbMsg.append(newline);
        sbMsg.append("Notes:");
        sbMsg.append(newline);
        sbMsg.append("1. \"Reach Cells\" is the number of cells uniquely within the iReach.");
        sbMsg.append(newline);
        sbMsg.append("2. The \"facc Count\" is the outlet cell's flow accumulation value.");
        sbMsg.append(newline);
        sbMsg.append("   It is NOT necessarily the same as the outlet cell's \"Reach Cells\" count.");

        return sbMsg.toString();
    }

} // end class
