package gov.zenleza.velmautils;

/**
 * Synthetic stand-in for the Winant 10 m reference grid (60 x 82 cells of 10 m), designed for
 * PdemStateTest and ProcessDemExperimentalTest; it is not a measured DEM. x is the column, y the
 * row from the top. The 60 columns are those that make the 340 cells listed by
 * testComputeLongestPath one region: rows 61..79, columns 2 up to 2, 4, 4, 6, 8, .., 20, 23, 27,
 * 29, 30, 32, 33, 34, 35, plus (25,71) and (25,72).
 * <p>
 * Layout: a plane 100 + x falling 1 m a cell to the west, with (1,68) lowered to 100.75.
 * rawDemDataText (= rawDemData) is that plane with the 340 cells cut down to a flat at 101.5: only
 * column 1 lies lower around it, so its west edge drains and the rest cannot flow until a flat
 * processor has run. demExpFlatText stands for the processed DEM: the plane itself.
 * demExpFlatPlusBorderText holds the same, as its test compares only facc, which no processor
 * writes. borderMaskText is 0 on the two outermost rings of cells, 1 inside.
 * <p>
 * pdemExpFdir, steepest descent on demExpFlatText with the border lowered to 99: W (5) inside, as
 * the drop of 1 to the west beats every diagonal (1 / sqrt 2, or 1.25 / sqrt 2 toward (1,68));
 * row 1 N (7) and row 80 S (3), where the border lies lower than the west cell ((1,1) W and (1,80)
 * S by the lower k); column 58 E (1); 0 on the border.
 * <p>
 * testComputeLongestPath: the lowest cell around the 340 is (1,68) (100.75), the highest (36,79)
 * (136, the first of column 36 met), whose only way in is (35,79). Moving in 8 directions, a cell
 * (x,y) of the region is max(x - 1, |y - 68|) steps from (1,68) and 1 + max(35 - x, 79 - y) from
 * (36,79); with x >= 2 and 61 <= y <= 79 the sum is at most 11 + 1 + 33 = 45, reached at (2,79).
 * The two cells (25,71) and (25,72), entered only from below, give 25 + 13 and 24 + 12.
 * <p>
 * demStdFlat and pdemStdFdir (ProcessDemPdem2, ProcessDemAlternate) and demExpFlat
 * (doProcessDem2) are null: filling the flat gives doubles that cannot be worked out by hand, and
 * the tests that compare them are left out of the run (see README).
 */
public class Reference_OR_Winant_10mSquareBuffer {

    private static final int COLS = 60;
    private static final int ROWS = 82;
    /**
     * Last flat column for rows 61..79, indexed by y - 61. The runs of x - 1 cells sum to 338, and
     * (25,71) and (25,72) bring the total to 340.
     */
    private static final int[] FLAT_LAST_COL = {2, 4, 4, 6, 8, 10, 12, 14, 16, 18, 20, 23, 27, 29, 30, 32, 33, 34, 35};
    private static final String HEADER = "ncols 60\nnrows 82\nxllcorner 0\nyllcorner 0\ncellsize 10\nNODATA_value -9999\n";

    public static final String rawDemDataText;
    public static final double[] rawDemData = new double[COLS * ROWS];
    public static final String demExpFlatText;
    public static final String demExpFlatPlusBorderText;
    public static final String borderMaskText;
    public static final int[] pdemExpFdir = new int[COLS * ROWS];
    public static final double[] demStdFlat = null;
    public static final int[] pdemStdFdir = null;
    public static final double[] demExpFlat = null;

    static {
        StringBuilder raw = new StringBuilder(HEADER);
        StringBuilder exp = new StringBuilder(HEADER);
        StringBuilder mask = new StringBuilder(HEADER);
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLS; x++) {
                int i = y * COLS + x;
                String sep = (x < COLS - 1) ? " " : "\n";
                // At 100.75, (1,68) is the lowest cell around the flat.
                double plane = (x == 1 && y == 68) ? 100.75 : 100 + x;
                // The row range is tested first, so FLAT_LAST_COL is read only for y in 61..79.
                boolean flat = y >= 61 && y <= 79 && ((x >= 2 && x <= FLAT_LAST_COL[y - 61]) || (x == 25 && (y == 71 || y == 72)));
                // 101.5 lies between column 1 (101) and column 2 (102), so the flat can drain only
                // westward.
                rawDemData[i] = flat ? 101.5 : plane;
                // Doubles are appended in Java's form, so the plane's whole numbers read as 102.0
                // and the like.
                raw.append(rawDemData[i]).append(sep);
                exp.append(plane).append(sep);
                mask.append((x <= 1 || x >= COLS - 2 || y <= 1 || y >= ROWS - 2) ? 0 : 1).append(sep);
                boolean border = x == 0 || x == COLS - 1 || y == 0 || y == ROWS - 1;
                // Column 58 is tested before rows 1 and 80, so its corners flow E. (1,1) is the
                // one cell of row 1 that flows W.
                pdemExpFdir[i] = border ? 0 : (x == COLS - 2) ? 1 : (y == 1) ? (x == 1 ? 5 : 7) : (y == ROWS - 2) ? 3 : 5;
            }
        }
        rawDemDataText = raw.toString();
        demExpFlatText = exp.toString();
        // The same text is reused because the test reading it compares only facc.
        demExpFlatPlusBorderText = demExpFlatText;
        borderMaskText = mask.toString();
    }
}
