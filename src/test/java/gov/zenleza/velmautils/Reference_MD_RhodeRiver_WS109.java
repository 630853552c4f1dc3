package gov.zenleza.velmautils;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Synthetic stand-in for the WS109 reference data (86 x 67 cells, outlet (15,20) = 1735), designed
 * for ChannelWalkerEngineTest and ReachMapEngineTest; it is not a measured DEM.
 * <p>
 * Layout: a clipped watershed of 449 cells, all draining to 1735; every other cell is NODATA (dem
 * -9, fdir 0, jfacc 0, fid -1). The cells are straight runs laid out in RUNS, "x y dirs", where
 * dirs gives one flow direction per cell from (x,y) on ("5x10" means ten cells flowing west).
 * The last run is the main channel: 73 cells from its head (67,58) = 5055 down to 1735, which
 * drains out to the north-west. Feeding it (reach cell counts in brackets):
 * <ul>
 * <li>rows 20 to 25: runs flowing west into the channel; those of rows 20, 21 and 23 hold the
 * outlets 1736 [7], 1823 [7] and 1997 [7]; (15,21..25) flows north into 1735.</li>
 * <li>2082 [6] and 2256 [6] each take a run of 5 cells from the south and flow east into the
 * channel; 2270 [7] and 2357 [7] take runs of rows 26 and 27 and flow into 2356.</li>
 * <li>branch 2433 [78]: column 25, rows 28 to 50, flowing north (2433 north-west into 2346), fed
 * by east-flowing runs of 5 cells on rows 43 to 50 and by west-flowing runs on rows 33 (2866 [7]
 * into 2865 [5], which also takes (27,29..32)), 34 (2954 [7], fed by 3040 [7], which takes row
 * 35) and 39 (3390 [7], fed by 3476 [6], which takes (36,41..45)).</li>
 * <li>3059 [6] takes (49,36..40) and flows east into 3060.</li>
 * <li>branch 3590 [100]: column 64, rows 41 to 60, flowing north into 3504, with east-flowing runs
 * of 10 cells on rows 42 to 49.</li>
 * <li>above 3505 [102]: west-flowing runs of 10 cells on rows 41 to 48 join the channel.</li>
 * </ul>
 * The channel reaches hold 1735 [6], 1822 [1], 1909 [9], 2083 [16], 2257 [4], 2347 [9], 2356 [1],
 * 2443 [15], 3060 [16]; the 26 counts add up to 449.
 * <p>
 * jfacc is the number of designed cells draining through each cell (counted by adding every cell
 * into the one it drains to, runs listed upstream first): 1735 449, 1822 436, 2346 381, 2347 263,
 * 2433 117, 3504 203, 3505 102, 3590 100. For the walk from 1735 with (100, 0.01, 0.5) this gives
 * min 100 and max 224.5: only 2433 and 3590 flow in within that range, no inflow to the branches
 * reaches 100, and the channel drops by 449 - 263 and 263 - 102, both at least 100. Every side
 * inflow is smaller than the channel cell above it, so the walk keeps to the channel.
 * <p>
 * reachContributors gives, per reach, every reach upstream of it in this layout.
 * demStdFlat is 10 at the outlet plus 1 per flow step to it; fid is 1 on the watershed. vfacc and
 * sid are read by no test and hold no data.
 */
public class Reference_MD_RhodeRiver_WS109 {

    /**
     * The flat arrays index cell (x,y) as y * COLS + x.
     */
    private static final int COLS = 86;
    private static final int ROWS = 67;
    /**
     * 20 * 86 + 15 = 1735, the cell (15,20).
     */
    private static final int OUTLET = 1735;

    /**
     * Order matters: each run must come after every run that drains into it, because jfacc is
     * built in one forward pass. "DxN" means direction D repeated N times; otherwise each digit is
     * one cell.
     */
    private static final String RUNS = ""
            + "78 41 5x10, 79 42 5x10, 79 43 5x10, 79 44 5x10, 80 45 5x10, 80 46 5x10, 80 47 5x10, 80 48 5x10,"
            + "54 42 1x10, 54 43 1x10, 54 44 1x10, 54 45 1x10, 54 46 1x10, 54 47 1x10, 54 48 1x10, 54 49 1x10,"
            + "64 60 7x20, 36 45 7x6, 42 39 5x17, 36 35 5x6, 30 35 7x1, 36 34 5x11, 27 29 3x4, 34 33 5x9,"
            + "20 43 1x5, 20 44 1x5, 20 45 1x5, 20 46 1x5, 20 47 1x5, 20 48 1x5, 20 49 1x5, 20 50 1x5,"
            + "25 50 7x22, 25 28 6x1, 49 40 7x5, 49 35 1x1, 41 27 5x7, 40 26 5x6, 34 26 3x1,"
            + "20 31 7x5, 20 26 1x1, 18 29 7x5, 18 24 1x1, 27 25 5x7, 26 24 5x7, 25 23 5x7,"
            + "24 22 5x7, 23 21 5x7, 22 20 5x7, 15 25 7x5,"
            + "67 58 7888188766677767765565665566545546765655666655556565666555445556556666666";

    /**
     * The position in this list is the reach id (0 to 25), matched position by position with
     * CELL_COUNTS.
     */
    private static final String OUTLETS = "1735 1736 1822 1823 1909 1997 2083 2082 2257 2256 2347 2433 2866"
            + " 2865 2954 3040 2270 2356 2357 2443 3390 3476 3060 3059 3505 3590";
    /**
     * These 26 counts add up to 449, the size of the cells array.
     */
    private static final String CELL_COUNTS = "6 7 1 7 9 7 16 6 4 6 9 78 7 5 7 7 7 1 7 15 7 6 16 6 102 100";
    // Reaches not named here have no contributors.
    private static final String CONTRIBUTORS = "0:1-25, 2:3-25, 4:5-25, 6:7-25, 8:9-25, 10:16-19 22-25,"
            + " 11:12-15 20-21, 13:12, 14:15, 17:16 18-19 22-25, 19:22-25, 20:21, 22:23-25";

    public static final double[] demStdFlat = new double[COLS * ROWS];
    public static final int[] fdir = new int[COLS * ROWS];
    public static final double[] jfacc = new double[COLS * ROWS];
    public static final double[] vfacc = {};
    public static final int[] fid = new int[COLS * ROWS];
    public static final int[] sid = {};
    public static final TreeMap<Integer, Integer> reachOutlets = new TreeMap<>();
    public static final Map<Integer, Set<Integer>> reachContributors = new TreeMap<>();
    public static final Map<Integer, Long> reachCellCounts = new TreeMap<>();

    static {
        // Cells not named in RUNS keep dem -9 and fid -1, while fdir and jfacc keep the array
        // default 0.
        Arrays.fill(demStdFlat, -9);
        Arrays.fill(fid, -1);
        // Exactly 449 designed cells; more cells in RUNS would overflow this array.
        int[] cells = new int[449];
        int n = 0;
        for (String run : RUNS.split(",")) {
            String[] f = run.trim().split(" ");
            int x = Integer.parseInt(f[0]);
            int y = Integer.parseInt(f[1]);
            // Only a single-digit direction works here: "5x10" gives "5" repeated 10 times.
            String dirs = f[2].contains("x") ? f[2].substring(0, 1).repeat(Integer.parseInt(f[2].substring(2))) : f[2];
            for (char c : dirs.toCharArray()) {
                int k = c - '0';
                // The cell is recorded with its direction before stepping, so after a run x and y
                // point at the cell it drains into, which this run does not record.
                cells[n] = y * COLS + x;
                fdir[cells[n]] = k;
                fid[cells[n++]] = 1;
                x += GridUtils.tx(k);
                y += GridUtils.ty(k);
            }
        }
        // Each cell adds itself, then passes its running total downstream; this is correct only if
        // every upstream cell was visited earlier.
        for (int j = 0; j < n; j++) {
            jfacc[cells[j]] += 1;
            // The outlet has nothing downstream, so down() is never called for it.
            if (cells[j] != OUTLET) {
                jfacc[down(cells[j])] += jfacc[cells[j]];
            }
        }
        // Walked backwards, so the downstream cell already has its value: the outlet gets 10 and a
        // cell two steps up gets 12.
        for (int j = n - 1; j >= 0; j--) {
            demStdFlat[cells[j]] = (cells[j] == OUTLET) ? 10 : demStdFlat[down(cells[j])] + 1;
        }

        String[] outlets = OUTLETS.split(" ");
        String[] counts = CELL_COUNTS.split(" ");
        // If CELL_COUNTS were shorter than OUTLETS, counts[i] would throw.
        for (int i = 0; i < outlets.length; i++) {
            reachOutlets.put(i, Integer.valueOf(outlets[i]));
            reachCellCounts.put(i, Long.valueOf(counts[i]));
            // Each reach starts with an empty set, so reaches not named in CONTRIBUTORS compare as
            // empty.
            reachContributors.put(i, new TreeSet<>());
        }
        for (String entry : CONTRIBUTORS.split(",")) {
            // "10:16-19 22-25" splits into "10", "16-19", "22-25"; f[0] must be an existing reach
            // id.
            String[] f = entry.trim().split("[: ]");
            for (int i = 1; i < f.length; i++) {
                String[] range = f[i].split("-");
                // A single number such as "12" gives a one-element range, so the first and last
                // values are both 12.
                int last = Integer.parseInt(range[range.length - 1]);
                for (int r = Integer.parseInt(range[0]); r <= last; r++) {
                    reachContributors.get(Integer.valueOf(f[0])).add(r);
                }
            }
        }
    }

    /**
     * Follows the cell's own fdir; it is only called on designed cells other than the outlet.
     */
    private static int down(int iCell) {
        return GridUtils.getAdjacentCellIndex(iCell, fdir[iCell], COLS, ROWS);
    }
}
