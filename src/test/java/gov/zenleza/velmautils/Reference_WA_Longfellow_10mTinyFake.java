package gov.zenleza.velmautils;

/**
 * Synthetic stand-in for the tiny reference grid (50 x 10 cells, outlet (47,8) = 447), designed
 * for ReachMapEngineTest and FlowAccumulatorEngineTest; it is not a measured DEM.
 * <p>
 * Layout: the watershed of 447 is a comb of 241 interior cells: a channel on row 8 from (17,8)
 * flowing east to 447, which drains south into (47,9), and the columns 18..47 of rows 1..7 flowing
 * south into it (31 + 7 * 30 = 241). Every other cell flows straight off the grid and never into
 * the comb: row 0 north, row 9 south, columns 48 and 49 east, the rest west.
 * <p>
 * demAltFlat falls along every flow direction: 20 + (47 - x) / 2 on the channel, 1 more per row
 * above it in the comb; x / 2 on the west side, (49 - x) / 2 on the east side, 0 on rows 0 and 9.
 * jfacc counts the cells draining through each cell: y in the comb's columns, 1 + 8 * (x - 17) on
 * the channel (241 at 447, 242 at (47,9)), 18 - x on the west side (17 - x on row 8), x - 47 on
 * the east side, 1 elsewhere. vfacc is read by no test and holds no data.
 */
public class Reference_WA_Longfellow_10mTinyFake {

    private static final int COLS = 50;
    private static final int ROWS = 10;

    public static final double[] demAltFlat = new double[COLS * ROWS];
    public static final int[] fdir = new int[COLS * ROWS];
    public static final double[] jfacc = new double[COLS * ROWS];
    public static final double[] vfacc = {};
    public static final int[] fid = new int[COLS * ROWS];

    static {
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLS; x++) {
                // Row-major index, so the outlet (47,8) is 8 * 50 + 47 = 447.
                int i = y * COLS + x;
                fid[i] = -1;
                // Rows 0 and 9 are tested first, so their cells flow N or S whatever the column.
                if (y == 0) {
                    set(i, 7, 0, 1);
                } else if (y == 9) {
                    set(i, 3, 0, (x == 47) ? 242 : 1);
                } else if (x > 47) {
                    set(i, 1, (49 - x) / 2.0, x - 47);
                } else if (x < 17 || (x == 17 && y < 8)) {
                    set(i, 5, x / 2.0, ((y < 8) ? 18 : 17) - x);
                } else if (y < 8) {
                    set(i, 3, 20 + (47 - x) / 2.0 + 8 - y, y);
                    fid[i] = 1;
                } else {
                    set(i, (x == 47) ? 3 : 1, 20 + (47 - x) / 2.0, 1 + 8 * (x - 17));
                    fid[i] = 1;
                }
            }
        }
    }

    private static void set(int i, int k, double dem, int facc) {
        fdir[i] = k;
        demAltFlat[i] = dem;
        jfacc[i] = facc;
    }
}
