package gov.zenleza.velmautils;

import java.util.List;

/**
 * Synthetic stand-in for the WS109 "map2" reference data (86 x 67 cells, outlet (15,20) = 1735),
 * designed for FlowAccumulatorEngineTest, PdemFaccWrapperTest and ReachMapEngineTest; it is not a
 * measured DEM.
 * <p>
 * Layout: the watershed of 1735 is a T of 13 cells standing above the rest of the grid (dem 40 to
 * 50): the trunk (15..19,20) flows west (dem 40 + column - 15) and 1735 drains on into (14,20);
 * the stem (17,12..19) flows south into (17,20) (dem 62 - row), so (17,19) and (18,20) share dem
 * 43. Every other cell flows straight to the edge and never into the T: rows 21 and below south
 * (dem (66 - row) / 2), the rest of columns 0..14 west (dem column / 2), of columns 20..85 east
 * (dem (85 - column) / 2), of columns 15..19 north (dem row / 2).
 * <p>
 * jfacc counts the cells draining through each cell: y - 20 below row 20, 15 - x on the west
 * side (plus the 13 cells of the T on row 20), x - 19 on the east side, 20 - y (12 - y in column
 * 17) on the north side; in the T the stem holds 1..8 from the top, the trunk 1, 2, 11, 12, 13
 * from the east.
 * <p>
 * vfaccSolo and vfaccMulti are VELMA multiple-flow-direction accumulations over the T, 1 elsewhere.
 * Cells outside the T never count (they are in no reach, and no flow crosses between them and the
 * T), so only (17,19) has two lower neighbours: (17,20) south, 1 lower, and (16,20) south-west, 2
 * lower. Their weights cl * drop / dd are 15 * 1 / 10 and (30 sqrt2 / 4) * 2 / (10 sqrt2), both
 * 1.5, so each gets half of the 8 cells of the stem. Solo (one reach): (17,20) = 1 + 2 + 4 = 7,
 * (16,20) = 1 + 7 + 4 = 12, 1735 = 13; the stem and (18,20), (19,20) count cells as jfacc does.
 * Multi (reaches from initialReachOutlets 1735, 1651 = (17,19), 1738 = (18,20)): (17,19) and
 * (16,20) lie in different reaches with no D8 flow between them, so (17,19) sends all 8 south:
 * (17,20) = 11, the rest as in solo.
 */
public class Reference_MD_RhodeRiver_WS109_map2 {

    /**
     * The grid is 86 columns by 67 rows, indexed row-major as y * 86 + x, so the outlet (15,20) is
     * 20 * 86 + 15 = 1735.
     */
    private static final int COLS = 86;
    private static final int ROWS = 67;

    public static final double[] demStdFlat = new double[COLS * ROWS];
    public static final int[] fdir = new int[COLS * ROWS];
    public static final double[] jfacc = new double[COLS * ROWS];
    public static final double[] vfaccSolo = new double[COLS * ROWS];
    public static final double[] vfaccMulti = new double[COLS * ROWS];
    public static final int[] fid = new int[COLS * ROWS];
    // The T ordered by dem descending, ties by index descending.
    public static final int[] sid = {1049, 1135, 1221, 1307, 1393, 1479, 1739, 1565, 1738, 1651, 1737, 1736, 1735};
    public static final List<Integer> initialReachOutlets = List.of(1735, 1651, 1738);

    static {
        // This pass fills every cell as if it lay outside the T. The stem and trunk loops below
        // overwrite their own cells, so they must run after it.
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLS; x++) {
                int i = y * COLS + x;
                if (y > 20) {
                    set(i, 3, (66 - y) / 2.0, y - 20);
                } else if (x < 15) {
                    set(i, 5, x / 2.0, 15 - x + (y == 20 ? 13 : 0));
                } else if (x > 19) {
                    set(i, 1, (85 - x) / 2.0, x - 19);
                } else {
                    set(i, 7, y / 2.0, (x == 17 ? 12 : 20) - y);
                }
                fid[i] = -1;
                vfaccSolo[i] = 1;
                vfaccMulti[i] = 1;
            }
        }
        // Stem: dem 62 - y runs from 50 at row 12 down to 43 at row 19, and jfacc y - 11 runs 1..8
        // from the top.
        for (int y = 12; y < 20; y++) {
            set(y * COLS + 17, 3, 62 - y, y - 11);
        }
        // Indexed by x - 15, so 13 lands on the outlet 1735 and 1 lands on (19,20).
        int[] trunkFacc = {13, 12, 11, 2, 1};
        for (int x = 15; x < 20; x++) {
            set(20 * COLS + x, 5, 40 + x - 15, trunkFacc[x - 15]);
        }
        // Runs after the stem and trunk overwrite jfacc, so both vfacc arrays start from the T's
        // counts.
        for (int i : sid) {
            fid[i] = 1;
            vfaccSolo[i] = jfacc[i];
            vfaccMulti[i] = jfacc[i];
        }
        // 1737 is (17,20). In solo it keeps only half of the stem's 8 cells, so 11 drops to 7;
        // multi keeps 11.
        vfaccSolo[1737] = 7;
    }

    private static void set(int i, int k, double dem, int facc) {
        fdir[i] = k;
        demStdFlat[i] = dem;
        jfacc[i] = facc;
    }
}
