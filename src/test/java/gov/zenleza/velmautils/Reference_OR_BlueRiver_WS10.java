package gov.zenleza.velmautils;

import java.util.ArrayList;
import java.util.List;

/**
 * Synthetic stand-in for the WS10 reference grid (24 x 24 cells of 30 m, outlet (4,16) = 388),
 * designed for DelineatorEngineTest, reachMapTest, sfaccPdem2Test and FlowAccumulatorAlternateTest;
 * it is not a measured DEM. x is the column, y the row from the top.
 * <p>
 * Layout of demDataText (= demStdFlat):
 * <ul>
 * <li>Basin, columns 2..20 of rows 2..9 (152 cells): a rim at 1320 (row 2, columns 2 and 20), a
 * west half draining to trunk column 9 and an east half draining to trunk column 11, split by
 * column 10. The trunks fall 1209 - y (1206 on row 3, 1200 at the exits (9,9) and (11,9)); a side
 * cell d columns from its trunk is 1200 + 10 d (d 1..6 west, 1..8 east); column 10 is 1210 - y.</li>
 * <li>Walls at 1320: row 1, columns 1 and 21 of rows 1..10 and row 10, except F = (10,10) at 595.</li>
 * <li>Everything else (rows 11..23, column 22, the border) is the plane 600 + 5 (x - y), falling
 * south-west; (9,11) sits 5 below it at 585.</li>
 * </ul>
 * Steepest descent (ties go to the lower k; the border is lowered below everything): row 2 flows S
 * into the basin ((2,2) SE, (20,2) SW), column 2 E, column 20 W, side cells toward their trunk,
 * trunks S, column 10 SE into the east trunk but (10,9) S into F, both exits into F, F SW. The
 * plane flows SW along the diagonals x + y = const, so F's diagonal x + y = 20 runs through
 * (9,11) .. (5,15) to O = (4,16) and on to (1,19); column 1 flows W, row 22 S, column 22 E and
 * (10,11) W into the lowered (9,11). Walls fall to the border (row 1 N, column 1 W), column 21 E
 * into column 22 and row 10 S into the plane, but (9,10) falls S into (9,11) and (11,10) W into F.
 * So the delineation of O is the basin, F, (9,10), (11,10), (10,11), (9,11) .. (5,15) and O: 162.
 * <p>
 * faccJpdemStdFacc counts the cells draining through each cell: a west side cell x - 1 (2 x - 2 on
 * row 3, where the rim above adds one per cell), an east one 21 - x (42 - 2 x on row 3), the west
 * trunk 8 y - 8 (64 at its exit), the east trunk 20 on row 3 and 11 y - 12 below (87 at its exit,
 * with column 10), (10,3) 2, F 154, (9,11) 157 and one more per step down to 162 at O and 165 at
 * (1,19). A plane cell counts itself and the n = min(y - 11, 21 - x) cells up its diagonal, plus
 * the wall above the diagonal's head on row 11 unless that wall flows elsewhere; the diagonal
 * x + y = 21 starts at (9,12) below (10,11). Column 22 gets 2 where column 21 flows into it.
 * <p>
 * sid orders the delineation by elevation, ties by index descending: the 1320 cells ((11,10),
 * (9,10), columns 20 and 2 from row 9 up, row 2 from the east), then the side cells from d = 8 down
 * (row 9 up, east before west), then each level 1200 + k from k = 7 down (column 10 before the east
 * and the west trunk), then (10,11), F and the diagonal down to O.
 * <p>
 * autoDlnReachIds: reach 1 for the west half, 2 for the east half and column 10 above row 9, 0
 * for the rest of the delineation, -9999 outside it. Only at F do two upstream cells pass the
 * channel test (VELMA facc above e^4, within a factor e of F's, and at least 10 cells): the
 * basin's rim and walls stand at the same 1320 and the trunks never flow into column 10, so every
 * west half cell's flow ends at (9,9) except part of (9,2)'s: its facc is at least 63 (79 at
 * (11,9)), while F gets at most 156 cells' flow plus under 0.27 of each of the 16 row 10 walls
 * (a drop of at most 120 into the basin against at least 675 south), about 160 < 63 e. Elsewhere
 * no front has two upstream cells of 10 or more: a side cell next to a trunk counts 9 at most
 * below row 3, and on row 3 the trunk above is a rim cell of 1.
 * <p>
 * facc (VELMA multiple flow direction accumulation) is null: its exact doubles cannot be worked out
 * by hand, and the tests that compare it are left out of the run (see README).
 */
public class Reference_OR_BlueRiver_WS10 {

    /**
     * The grid is 24 by 24, indexed row-major as y * 24 + x, so the outlet O = (4,16) is 16 * 24 +
     * 4 = 388.
     */
    private static final int N = 24;

    public static final String demDataText;
    public static final double[] demStdFlat = new double[N * N];
    public static final int[] fdir = new int[N * N];
    public static final int[] fid = new int[N * N];
    public static final double[] faccJpdemStdFacc = new double[N * N];
    public static final double[] autoDlnReachIds = new double[N * N];
    public static final int[] deliJpdemExp;
    public static final int[] sid;
    public static final double[] facc = null;

    static {
        StringBuilder sb = new StringBuilder("ncols 24\nnrows 24\nxllcorner 558832.11763088\n"
                + "yllcorner 4896005.080683\ncellsize 30\nNODATA_value -9999\n");
        List<Integer> deli = new ArrayList<Integer>();
        for (int y = 0; y < N; y++) {
            for (int x = 0; x < N; x++) {
                int i = y * N + x;
                demStdFlat[i] = dem(x, y);
                sb.append(dem(x, y)).append(x < N - 1 ? " " : "\n");
                fdir[i] = fdir(x, y);
                faccJpdemStdFacc[i] = facc(x, y);
                // Basin 152, the 7 diagonal cells from F (10,10) to O, plus (9,10), (11,10) and
                // (10,11): 162 cells.
                boolean in = (x >= 2 && x <= 20 && y >= 2 && y <= 9) || (x + y == 20 && y >= 10 && y <= 16)
                        || (y == 10 && (x == 9 || x == 11)) || (x == 10 && y == 11);
                fid[i] = in ? 1 : -1;
                // (10,9) flows S into F, not SE into the east trunk like the rest of column 10, so
                // it joins the 0 group.
                autoDlnReachIds[i] = !in ? -9999 : (y > 9 || (x == 10 && y == 9)) ? 0 : (x < 10) ? 1 : 2;
                if (in) {
                    deli.add(i);
                }
            }
        }
        demDataText = sb.toString();
        deliJpdemExp = deli.stream().mapToInt(Integer::intValue).toArray();

        List<Integer> order = new ArrayList<Integer>();
        order.add(10 * N + 11);
        order.add(10 * N + 9);
        for (int y = 9; y >= 3; y--) {
            order.add(y * N + 20);
            order.add(y * N + 2);
        }
        for (int x = 20; x >= 2; x--) {
            order.add(2 * N + x);
        }
        for (int d = 8; d >= 1; d--) {
            for (int y = 9; y >= 3; y--) {
                order.add(y * N + 11 + d);
                if (d <= 6) {
                    order.add(y * N + 9 - d);
                }
            }
        }
        // Level 1200 + k holds column 10 on row 10 - k (k 7..1) and both trunks on row 9 - k (k
        // 6..0). The column 10 cell is one row lower, so its index is higher and it comes first.
        for (int k = 7; k >= 0; k--) {
            if (k >= 1) {
                order.add((10 - k) * N + 10);
            }
            if (k <= 6) {
                order.add((9 - k) * N + 11);
                order.add((9 - k) * N + 9);
            }
        }
        // (10,11) on the plane and F both stand at 595; (10,11) comes first with index 274 against
        // 250.
        order.add(11 * N + 10);
        for (int y = 10; y <= 16; y++) {
            order.add(y * N + 20 - y);
        }
        sid = order.stream().mapToInt(Integer::intValue).toArray();
    }

    private static int dem(int x, int y) {
        if (x == 10 && y == 10) {
            return 595;
        } else if (x == 9 && y == 11) {
            return 585;
        } else if (x == 0 || x >= 22 || y == 0 || y >= 11) {
            return 600 + 5 * (x - y);
        } else if (x == 1 || x == 21 || y <= 2 || y == 10 || x == 2 || x == 20) {
            return 1320;
        } else if (x == 10) {
            return 1210 - y;
        }
        // d is the distance from the cell's trunk (column 9 west, 11 east). For example (5,4) has
        // d = 4 and stands at 1240, while d = 0 gives the trunk 1209 - y.
        int d = (x < 10) ? 9 - x : x - 11;
        return (d == 0) ? 1209 - y : 1200 + 10 * d;
    }

    /**
     * Codes as this grid uses them: 0 border, 1 E, 2 SE, 3 S, 4 SW, 5 W, 7 N. Each branch relies
     * on the branches above having already taken the border, column 22 and rows 11 on.
     */
    private static int fdir(int x, int y) {
        if (x == 0 || x == 23 || y == 0 || y == 23) {
            return 0;
        } else if (x == 22) {
            return 1;
        } else if (y >= 11) {
            return (y == 22) ? 3 : (x == 1 || (x == 10 && y == 11)) ? 5 : 4;
        } else if (x == 1) {
            return 5;
        } else if (y == 1) {
            return 7;
        } else if (x == 21) {
            return (y == 10) ? 3 : 1;
        } else if (y == 10) {
            return (x == 10) ? 4 : (x == 11) ? 5 : 3;
        } else if (y == 2) {
            return (x == 2) ? 2 : (x == 20) ? 4 : 3;
        } else if (x == 2 || x < 9) {
            return 1;
        } else if (x == 20 || x > 11) {
            return 5;
        } else if (x == 10) {
            return (y == 9) ? 3 : 2;
        }
        return (y < 9) ? 3 : (x == 9) ? 2 : 4;
    }

    private static int facc(int x, int y) {
        if (x == 0 || x == 23 || y == 0 || y == 23) {
            return 1;
        } else if (x + y == 20 && y >= 10) {
            // F takes 64 from (9,9), 87 from (11,9), 1 each from (10,9) and (11,10), plus itself:
            // 154. (9,11) adds (9,10), (10,11) and itself to reach 157, then each step down adds
            // one.
            return (y == 10) ? 154 : 146 + y;
        } else if (x == 22) {
            return (y >= 2 && y <= 9) ? 2 : 1;
        } else if (y >= 11) {
            if (x + y == 21) {
                // (10,11) flows W, not SW, so this diagonal gains nothing from it: (9,12) counts
                // 1, and each step down counts one more.
                return Math.max(1, y - 11);
            }
            // The diagonal runs n cells up until row 11 or column 21 stops it. A head on row 11
            // also takes the wall straight above, except column 1 and (11,10), which flow W. For
            // example (5,13): n = 2, head (7,11), so 2 + 1 + 1 = 4.
            int n = Math.min(y - 11, 21 - x);
            return n + 1 + ((y - n == 11 && x + n >= 2 && x + n != 11) ? 1 : 0);
        } else if (x <= 2 || x >= 20 || y <= 2 || y == 10) {
            return 1;
        } else if (x == 10) {
            return (y == 3) ? 2 : 1;
        } else if (x == 9) {
            // Each row adds the 7 cells west of the trunk plus itself. Row 3 also takes the rim
            // above, giving 16 at (9,3) and 64 at (9,9).
            return 8 * y - 8;
        } else if (x == 11) {
            // Row 3 is (12,3)'s 18, the rim (11,2) and itself: 20. Each lower row adds 9 from
            // (12,y), itself, and the column 10 cell above-left (2 for (10,3), 1 below), giving 32
            // at (11,4) and 87 at (11,9).
            return (y == 3) ? 20 : 11 * y - 12;
        } else if (x < 9) {
            // A west side cell counts columns 2..x of its row. On row 3 the rim cell over each of
            // those adds as many again, so (3,3) = 4.
            return (y == 3) ? 2 * x - 2 : x - 1;
        }
        return (y == 3) ? 42 - 2 * x : 21 - x;
    }
}
