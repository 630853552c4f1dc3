/*
 * Exercises the static GridUtils helpers with JUnit 4 and Hamcrest. The helpers cover row-major
 * cell numbering, neighbours in eight directions coded 1 to 8, the lower-left coordinates of a
 * cell or sub-grid, straight-line distance, parsing of cell lists, reordering an outlet list, and
 * grid text output. Each test builds its own grid sizes and expected values, calls GridUtils
 * directly and compares with equalTo. Two helper methods loop over the direction codes or wrap a
 * single call. The class keeps no fields, so no test depends on another having run first.
 */
package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GridUtilsTest {

    /**
     * The four lifecycle hooks are empty, so nothing is prepared or released around the tests and
     * every fixture has to be built inside the test method that uses it.
     */
    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
    }

    @AfterClass
    public static void tearDownAfterClass() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
    }



    /**
     * Checks the x step for each direction code. Codes run clockwise from 1 = right through 8 =
     * up-right, and 0 means no move. tx is expected to give -1 for the three left-leaning codes
     * (4, 5, 6), +1 for the three right-leaning ones (8, 1, 2) and 0 for up, down and 0.
     */
    @Test
    public void testTx() {
        // kSequence lays the codes out as a 3 by 3 neighbourhood read row by row. Slot 4 is the
        // centre and keeps the 0 that Java puts in a new int array.
        int[] kSequence = new int[9];
        final int kUpLeft   = 6,
                  kUp       = 7,
                  kUpRight  = 8,
                  kLeft     = 5,
                  // kEv = 0 (no translate)
                  kRight    = 1,
                  kDwnLeft  = 4,
                  kDwn      = 3,
                  kDwnRight = 2;

        kSequence[0] = kUpLeft;
        kSequence[1] = kUp;
        kSequence[2] = kUpRight;
        kSequence[3] = kLeft;
        // kSequence[4] stays 0 (no translation)
        kSequence[5] = kRight;
        kSequence[6] = kDwnLeft;
        kSequence[7] = kDwn;
        kSequence[8] = kDwnRight;

        // expect uses the same 3 by 3 layout, and slots left unassigned keep the default 0, which
        // is the wanted step for the middle column.
        int[] expect = new int[9];
        expect[0] = -1;
        // expect[1] = skip "up" = 0
        expect[2] =  1;
        expect[3] = -1;
        // expect[4] = skip "no translation" = 0
        expect[5] =  1;
        expect[6] = -1;
        // expect[7] = skip "down" = 0
        expect[8] =  1;

        for (int i = 0; i < kSequence.length; i++) {
            int actual = GridUtils.tx(kSequence[i]);
            // The message carries the code and both values, so a failure names the direction, e.g.
            // slot 0 passes code 6 (up-left) and expects -1.
            String msg = String.format("tx k=%1$s actual=%2$s expect=%3$s",
                                       kSequence[i], actual, expect[i]);
            assertThat(msg, actual, equalTo(expect[i]));
        }

    }



    /**
     * Mirror of testTx for the y step. Rows grow downward, so the top row of the neighbourhood
     * (codes 6, 7, 8) expects -1 and the bottom row (4, 3, 2) expects +1, while left, right and 0
     * expect 0.
     */
    @Test
    public void testTy() {
        int[] kSequence = new int[9];
        final int kUpLeft   = 6,
                  kUp       = 7,
                  kUpRight  = 8,
                  kLeft     = 5,
                  // kEv = 0 (no translate)
                  kRight    = 1,
                  kDwnLeft  = 4,
                  kDwn      = 3,
                  kDwnRight = 2;

        kSequence[0] = kUpLeft;
        kSequence[1] = kUp;
        kSequence[2] = kUpRight;
        kSequence[3] = kLeft;
        // kSequence[4] stays 0 (no translation)
        kSequence[5] = kRight;
        kSequence[6] = kDwnLeft;
        kSequence[7] = kDwn;
        kSequence[8] = kDwnRight;

        // Slots 3 to 5, the middle row of the layout, are left at the default 0.
        int[] expect = new int[9];
        expect[0] = -1;
        expect[1] = -1;
        expect[2] = -1;
        // expect[3] = "left" = 0
        // expect[4] = skip "no translation" = 0
        // expect[5] = "right" = 0
        expect[6] = 1;
        expect[7] = 1;
        expect[8] = 1;

        for (int i = 0; i < kSequence.length; i++) {
            int actual = GridUtils.ty(kSequence[i]);
            String msg = String.format("ty k=%1$s actual=%2$s expect=%3$s",
                                       kSequence[i], actual, expect[i]);
            assertThat(msg, actual, equalTo(expect[i]));
        }

    }



    /**
     * Checks row-major numbering. On an 8-column grid the cell at column c, row r is expected at r
     * * 8 + c, so column 3 of row 2 is 19. A coordinate outside either axis must give -1.
     */
    @Test
    public void testGetCellIndex() {
        int numberOfRows = 11;
        int numberOfCols = 8;

        // expectCell goes up by one per visited cell, and columns change fastest inside each row,
        // so the count equals the row-major index of every position.
        int expectCell = 0;
        for (int iRow = 0; iRow < numberOfRows; iRow++) {
            for (int iCol = 0; iCol < numberOfCols; iCol ++) {
                // The argument order is column, row, column count, row count, so x comes before y.
                int actualCell = GridUtils.getCellIndex(iCol, iRow,
                                                        numberOfCols, numberOfRows);
                String msg = String.format("xPos=%1$s yPos=%2$s nCol=%3$s nRow=%4$s expectCell=%5$s actualCell=%6$s",
                                            iCol, iRow, numberOfCols, numberOfRows, expectCell, actualCell);
                assertThat(msg, actualCell, equalTo(expectCell));
                expectCell++;
            }
        }

        // Each of the four probes steps one place past a single edge while the other coordinate
        // stays at the valid value 1, so each bound is tested on its own.
        expectCell = -1;
        int actualCell = GridUtils.getCellIndex(1, -1, numberOfCols, numberOfRows);
        assertThat("Before row zero", actualCell, equalTo(expectCell));

        actualCell = GridUtils.getCellIndex(1, numberOfRows, numberOfCols, numberOfRows);
        assertThat("Above last row", actualCell, equalTo(expectCell));

        actualCell = GridUtils.getCellIndex(-1, 1, numberOfCols, numberOfRows);
        assertThat("Below col zero", actualCell, equalTo(expectCell));

        actualCell = GridUtils.getCellIndex(numberOfCols, 1, numberOfCols, numberOfRows);
        assertThat("Above last col", actualCell, equalTo(expectCell));

    }



    /**
     * Inverse of getCellIndex for the column. On a 12-column grid the column is the index modulo
     * 12, so cell 27 is in column 3. The loops walk all 48 cells of the 4 by 12 grid in row-major
     * order.
     */
    @Test
    public void testGetColIndex() {
        int numberOfRows = 4;
        int numberOfCols = 12;

        int iCell = 0;
        for (int iRow = 0; iRow < numberOfRows; iRow++) {
            for (int iCol = 0; iCol < numberOfCols; iCol ++) {
                int expectCol = iCol;
                int actualCol = GridUtils.getColIndex(iCell, numberOfCols, numberOfRows);
                String msg = String.format("xPos=%1$s yPos=%2$s nCol=%3$s nRow=%4$s expectCol=%5$s actualCol=%6$s",
                                           iCol, iRow, numberOfCols, numberOfRows, expectCol, actualCol);
                assertThat(msg, actualCol, equalTo(expectCol));
                iCell++;
            }
        }

        // -1 and 48 (12 * 4, one past the last cell) are the nearest invalid indices on either
        // side, and both must give -1.
        int expectCol = -1;
        int actualCol = GridUtils.getColIndex(-1, numberOfCols, numberOfRows);
        assertThat("Before first iCell", actualCol, equalTo(expectCol));

        // The product of the dimensions is the first index outside the grid.
        actualCol = GridUtils.getColIndex((numberOfCols * numberOfRows),
                                          numberOfCols, numberOfRows);
        assertThat("Past last iCell", actualCol, equalTo(expectCol));

    }



    /**
     * Checks the row for a cell index. On a 12-column grid the row is the index divided by 12, so
     * cell 27 is in row 2.
     */
    @Test
    public void testGetRowIndex() {
        int numberOfRows = 4;
        int numberOfCols = 12;

        int iCell = 0;
        for (int iRow = 0; iRow < numberOfRows; iRow++) {
            int expectRow = iRow;
            // The row is fetched once per row, before the column loop, for cells 0, 12, 24 and 36.
            // The inner loop repeats that assertion and advances iCell by 12, which brings it to
            // the next row's first cell.
            int actualRow = GridUtils.getRowIndex(iCell, numberOfCols, numberOfRows);
            for (int iCol = 0; iCol < numberOfCols; iCol ++) {
                String msg = String.format("xPos=%1$s yPos=%2$s nCol=%3$s nRow=%4$s expectRow=%5$s actualRow=%6$s",
                                           iCol, iRow, numberOfCols, numberOfRows, expectRow, actualRow);
                assertThat(msg, actualRow, equalTo(expectRow));
                iCell++;
            }
        }

        // As for columns, -1 and the cell count 48 bound the valid range and must give -1.
        int expectRow = -1;
        int actualRow = GridUtils.getRowIndex(-1, numberOfCols, numberOfRows);
        assertThat("Before first iCell", actualRow, equalTo(expectRow));

        actualRow = GridUtils.getRowIndex((numberOfCols * numberOfRows),
                                          numberOfCols, numberOfRows);
        assertThat("Past last iCell", actualRow, equalTo(expectRow));
    }



    /**
     * Test for {@link GridUtils#getAdjacentCellIndex(int, int, int, int)}
     * on a 3 by 3 grid, directions k = 1..8.
     */
    @Test
    public void testGetAdjacentCellIndex() {
        // The 3 by 3 grid is numbered row by row: 0 to 2 on top, 3 to 5 in the middle, 6 to 8 at
        // the bottom, so each case can be checked by hand. off (-1) marks a neighbour that falls
        // outside the grid.
        final int numberOfRows = 3;
        final int numberOfCols = 3;
        final int off = -1;

        final String caseOneMsg = "UpperLeftCorner";
        final int    caseOneCellIndex = 0;
        // Each expect array lists the neighbour for k = 1 to 8 in order: right, down-right, down,
        // down-left, left, up-left, up, up-right. From corner 0 only right (1), down-right (4) and
        // down (3) stay inside.
        final int[]  caseOneExpect = {  1,  4,  3,
                                       off, off, off,
                                       off, off};
        testGetAdjacentIndexHelper(caseOneMsg,
                                   caseOneCellIndex,
                                   numberOfCols,
                                   numberOfRows,
                                   caseOneExpect);

        final String caseTwoMsg = "BottomCenter";
        final int    caseTwoCellIndex = 7;
        // From bottom-centre 7 every downward step leaves the grid. Right gives 8, left 6, up-left
        // 3, up 4 and up-right 5.
        final int[]  caseTwoExpect = {  8, off, off,
                                       off,   6,   3,
                                         4,   5};
        testGetAdjacentIndexHelper(caseTwoMsg,
                                   caseTwoCellIndex,
                                   numberOfCols,
                                   numberOfRows,
                                   caseTwoExpect);

        final String caseThreeMsg = "Center";
        final int    caseThreeCellIndex = 4;
        // Centre cell 4 has all eight neighbours, so this case fixes the k order: 5, 8, 7, 6, 3,
        // 0, 1, 2.
        final int[]  caseThreeExpect = {  5,  8, 7,
                                          6,  3, 0,
                                          1,  2};
        testGetAdjacentIndexHelper(caseThreeMsg,
                                   caseThreeCellIndex,
                                   numberOfCols,
                                   numberOfRows,
                                   caseThreeExpect);

        final String caseFourMsg = "LowerRightCorner";
        final int    caseFourCellIndex = 8;
        // From corner 8 only left (7), up-left (4) and up (5) remain inside.
        final int[]  caseFourExpect = { off, off, off,
                                        off,   7,   4,
                                          5, off };
        testGetAdjacentIndexHelper(caseFourMsg,
                                   caseFourCellIndex,
                                   numberOfCols,
                                   numberOfRows,
                                   caseFourExpect);

        final String caseFiveMsg = "CenterRight";
        final int    caseFiveCellIndex = 5;
        // Cell 5 lies on the right edge, so k = 1, 2 and 8 are off. Down gives 8, down-left 7,
        // left 4, up-left 1 and up 2.
        final int[]  caseFiveExpect = { off, off,   8,
                                          7,   4,   1,
                                          2, off };
        testGetAdjacentIndexHelper(caseFiveMsg,
                                   caseFiveCellIndex,
                                   numberOfCols,
                                   numberOfRows,
                                   caseFiveExpect);

        // test invalid cell index
        int actual = GridUtils.getAdjacentCellIndex(10, 5, 3, 3);
        // Cell 10 lies past the last cell 8 of the 3 by 3 grid, so even the otherwise valid
        // direction 5 must give -1.
        assertThat("Invalid iCell",
                   actual,
                   equalTo(off));

        // test invalid k kDirection (low)
        actual = GridUtils.getAdjacentCellIndex(4, 0, 3, 3);
        // Direction codes are valid only from 1 to 8. The nearest invalid values, 0 and 9, are
        // tried from the centre cell, where every real direction has a neighbour, so the -1 can
        // only come from the code.
        assertThat("Invalid kDirection (low)",
                   actual,
                   equalTo(off));

        // test invalid kDirection (high)
        actual = GridUtils.getAdjacentCellIndex(4, 9, 3, 3);
        assertThat("Invalid kDirection (low)",
                   actual,
                   equalTo(off));
    }
    /**
     * Helper method for
     * {@link #testGetAdjacentCellIndex()}.
     *
     */
    protected void testGetAdjacentIndexHelper(String prefixMsg,
                                              int iCell,
                                              int cols, int rows,
                                              int[] expect) {
        // Runs all eight directions for one cell. expect is indexed by k - 1 because the codes
        // start at 1, and the prefix ties a failure to its named case.
        for (int k = 1; k <= 8; k++) {
            int actual = GridUtils.getAdjacentCellIndex(iCell, k, cols, rows);
            String msg = String.format("%1$s : k=%2$s iCell=%3$s expect=%4$s actual=%5$s",
                                       prefixMsg, k, iCell, expect[k - 1], actual);
            assertThat(msg,
                       actual,
                       equalTo(expect[k - 1]));
        }
    }


    /**
     * Test method for
     * {@link GridUtils#getAdjacentCellIndices(int, int, int)}
     * on a 3 by 3 grid.
     */
    @Test
    public void testGetAdjacentCellIndices() {
        // Uses the same 3 by 3 numbering and k order as testGetAdjacentCellIndex. Here the method
        // returns all eight neighbours at once, as an array whose slot k - 1 holds direction k.
        final int numberOfRows = 3;
        final int numberOfCols = 3;
        final int off = -1;

        final String caseOneMsg = "UpperRightCorner";
        final int    caseOneCellIndex = 2;
        // Corner 2 keeps only down (5), down-left (4) and left (1).
        final int[]  caseOneExpect = { off, off,   5,
                                         4,   1, off,
                                       off, off };
        testGetAdjacentCellIndicesHelper(caseOneMsg,
                                         caseOneCellIndex,
                                         numberOfCols,
                                         numberOfRows,
                                         caseOneExpect);

        final String caseTwoMsg = "LowerLeftCorner";
        final int    caseTwoCellIndex = 6;
        // Corner 6 keeps only right (7), up (3) and up-right (4).
        final int[]  caseTwoExpect = {   7, off, off,
                                       off, off, off,
                                         3,   4 };
        testGetAdjacentCellIndicesHelper(caseTwoMsg,
                                         caseTwoCellIndex,
                                         numberOfCols,
                                         numberOfRows,
                                         caseTwoExpect);

        final String caseThreeMsg = "TopCenter";
        final int    caseThreeCellIndex = 1;
        // Top-centre 1 loses the three upward directions: right 2, down-right 5, down 4, down-left
        // 3, left 0.
        final int[]  caseThreeExpect = {   2,   5, 4,
                                           3,   0, off,
                                         off, off };
        testGetAdjacentCellIndicesHelper(caseThreeMsg,
                                         caseThreeCellIndex,
                                         numberOfCols,
                                         numberOfRows,
                                         caseThreeExpect);

        final String caseFourMsg = "CenterLeft";
        final int    caseFourCellIndex = 3;
        // Left-edge cell 3 loses the three leftward directions: right 4, down-right 7, down 6, up
        // 0, up-right 1.
        final int[]  caseFourExpect = {   4,   7, 6,
                                        off, off, off,
                                          0,   1 };
        testGetAdjacentCellIndicesHelper(caseFourMsg,
                                         caseFourCellIndex,
                                         numberOfCols,
                                         numberOfRows,
                                         caseFourExpect);

        final String caseFiveMsg = "iCell too small";
        final int    caseFiveCellIndex = -1;
        // An index outside 0 to 8 must still give a full eight-slot array with every entry -1, not
        // an empty or null result.
        final int[]  caseFiveExpect = {off, off, off,
                                       off, off, off,
                                       off, off};
        testGetAdjacentCellIndicesHelper(caseFiveMsg,
                                         caseFiveCellIndex,
                                         numberOfCols,
                                         numberOfRows,
                                         caseFiveExpect);

        final String caseSixMsg = "iCell too large";
        final int    caseSixCellIndex = 9;
        final int[]  caseSixExpect = {off, off, off,
                                      off, off, off,
                                      off, off};
        testGetAdjacentCellIndicesHelper(caseSixMsg,
                                         caseSixCellIndex,
                                         numberOfCols,
                                         numberOfRows,
                                         caseSixExpect);

    }

    /**
     * Helper method for
     * {@link #testGetAdjacentCellIndices()}.
     *
     */
    protected void testGetAdjacentCellIndicesHelper(String prefixMsg,
                                                    int iCell,
                                                    int cols, int rows,
                                                    int[] expect) {
        // Hamcrest's equalTo compares arrays element by element, so the result matches only with
        // the same length and the same value in every slot.
        int[] actual = GridUtils.getAdjacentCellIndices(iCell, cols, rows);
        String msg = String.format("%1$s : iCell=%2$s expect=%3$s actual=%4$s",
                                   prefixMsg, iCell, actual, expect);
        assertThat(msg, actual, equalTo(expect));
    }



    /**
     * Checks the x coordinate of a cell's lower-left corner on a 7-column grid with 30-unit cells.
     * With a corner origin it is fullXll + column * cellSize, so column 3 gives 125 + 90 = 215.
     */
    @Test
    public void testGetXllValue() {
        int fullCols = 7;
        double cellSize = 30d;

        // xCell holds columns 0 to 6, and slot 0 keeps the default 0.
        int[] xCell = new int[7];
        // xCell[0] = 0
        xCell[1] = 1;
        xCell[2] = 2;
        xCell[3] = 3;
        xCell[4] = 4;
        xCell[5] = 5;
        xCell[6] = 6;

        double[] expectXll = {125d, 155d, 185d, 215d, 245d, 275d, 305d};
        double fullXll = 125d;
        boolean isLlCenter = false;
        for (int i = 0; i < xCell.length; i++) {
            double actualXll = GridUtils.getXllValue(xCell[i], fullCols,
                                                     fullXll, isLlCenter, cellSize);
            assertThat(actualXll, equalTo(expectXll[i]));
        }

        // With isLlCenter true and fullXll 140, the test expects the same corners as the first
        // pass.
        fullXll = 140d;
        // With isLlCenter set, fullXll is read as a cell centre half a cell (15) away from the
        // corner, so 140 - 15 = 125 gives the same corner values as the first pass.
        isLlCenter = true;
        for (int i = 0; i < xCell.length; i++) {
            double actualXll = GridUtils.getXllValue(xCell[i], fullCols,
                                                     fullXll, isLlCenter, cellSize);
            assertThat(actualXll, equalTo(expectXll[i]));
        }

        // invalid xLLCenter
        final double NaN = Double.NaN;
        // Invalid input gives NaN. equalTo can match it because the boxed Double.equals treats NaN
        // as equal to NaN, which == does not. Column 7 is one past the last valid column 6.
        assertThat("zero fullCols",
                   GridUtils.getXllValue(0, 0, fullXll, isLlCenter, cellSize),
                   equalTo(NaN));
        assertThat("subUpLeftCol < 0",
                   GridUtils.getXllValue(-1, 7, fullXll, isLlCenter, cellSize),
                   equalTo(NaN));
        assertThat("subUpLeftCol >= fullRows",
                   GridUtils.getXllValue(7, 7, fullXll, isLlCenter, cellSize),
                   equalTo(NaN));
    }



    /**
     * Each valid code maps to its opposite, four steps round the compass: 1 and 5, 2 and 6, 3 and
     * 7, 4 and 8 swap, so right (1) inverts to left (5). Codes outside 1 to 8, here -2, -1, 0, 9
     * and 10, give -1.
     */
    @Test
    public void testGetInverseDirection() {
        // source[2] keeps the default 0, so 0 is also checked as an invalid code.
        int[] source = new int[13];
        source[0] = -2; // invalid k
        source[1] = -1; // invalid k
        // source[2] = 0, invalid k
        source[3] = 1;
        source[4] = 2;
        source[5] = 3;
        source[6] = 4;
        source[7] = 5;
        source[8] = 6;
        source[9] = 7;
        source[10] = 8;
        source[11] = 9; // invalid k
        source[12] = 10; // invalid k

        final int off = -1;
        int[] expect = {off, off, off,
                        5, 6, 7, 8,
                        1, 2, 3, 4,
                        off, off};

        for (int i = 0; i < source.length; i++) {
            int kDirection = source[i];
            int actual = GridUtils.getInverseDirection(kDirection);

            assertThat ("kDirection=" + kDirection,
                        actual,
                        equalTo(expect[i]));
        }
    }



    /**
     * Checks the y coordinate of the lower-left corner of a sub-grid whose top row is yCell and
     * which spans subRows rows. Rows count from the top, so the corner lies fullRows - yCell -
     * subRows cells above the grid's bottom edge; yCell 5 with one row gives 125 + 1 * 30 = 155.
     */
    @Test
    public void testGetYllValue() {
        int fullRows = 7;
        double cellSize = 30d;

        // Top rows run from 6 down to 0 twice, and slots 6 and 13 keep the default 0.
        int[] yCell = new int[14];

        yCell[0] = 6;
        yCell[1] = 5;
        yCell[2] = 4;
        yCell[3] = 3;
        yCell[4] = 2;
        yCell[5] = 1;
        // yCell[6] = 0
        yCell[7] = 6; // repeat so we can test each row
        yCell[8] = 5;
        yCell[9] = 4;
        yCell[10] = 3;
        yCell[11] = 2;
        yCell[12] = 1;
        // yCell[13] = 0


        int[] subRows = {           1,
                                    2,
                                    3,
                                    4,
                                    5,
                                    6,
                                    7,
                         1, 1,   1, 1,      1,
                                 1, 1 };

        // In the first seven cases top rows 6 down to 0 are paired with heights 1 to 7, so each
        // sub-grid ends on bottom row 6 and all of them expect 125. The last seven use height 1
        // and climb one cell (30) per row, from 125 for row 6 to 305 for row 0.
        double[] expectYll = {125d, 125d, 125d, 125d, 125d, 125d, 125d,
                              125d, 155d, 185d, 215d, 245d, 275d, 305d};

        double fullYll = 125d;
        boolean isLlCenter = false;
        for (int i = 0; i < yCell.length; i++) {
            double actualYll = GridUtils.getYllValue(yCell[i],
                                                     subRows[i],
                                                     fullRows,
                                                     fullYll,
                                                     isLlCenter,
                                                     cellSize);
            assertThat(actualYll, equalTo(expectYll[i]));
        }

        // With isLlCenter true and fullYll 140, the test expects the same values as the first
        // pass.
        fullYll = 140d;
        // As for x, isLlCenter makes fullYll a cell centre half a cell above the corner, so 140 -
        // 15 = 125 and the expected values do not change.
        isLlCenter = true;
        for (int i = 0; i < yCell.length; i++) {
            double actualYll = GridUtils.getYllValue(yCell[i],
                                                     subRows[i],
                                                     fullRows,
                                                     fullYll,
                                                     isLlCenter,
                                                     cellSize);
            assertThat(actualYll, equalTo(expectYll[i]));
        }

        // invalid yLLCenter
        final double NaN = Double.NaN;
        // A grid with zero rows, a sub-grid with zero rows, and a top row of -1 or 7 (outside rows
        // 0 to 6) each give NaN.
        assertThat("zero fullRows",
                   GridUtils.getYllValue(0, 7, 0, fullYll, isLlCenter, cellSize),
                   equalTo(NaN));
        assertThat("zero subRows",
                   GridUtils.getYllValue(0, 0, 7, fullYll, isLlCenter, cellSize),
                   equalTo(NaN));
        assertThat("subUpLeftRow < 0",
                   GridUtils.getYllValue(-1, 3, 7, fullYll, isLlCenter, cellSize),
                   equalTo(NaN));
        assertThat("subUpLeftRow >= fullRows",
                   GridUtils.getYllValue(7, 3, 7, fullYll, isLlCenter, cellSize),
                   equalTo(NaN));
    }



    @Test
    public void testGetLinearDistance2d() {
        // 2D
        double expect = Math.sqrt(2);
        // The int and the double overloads of the four-argument form are both checked against the
        // same value. The sqrt(2) cases use exact equality, so the result must be bit-identical to
        // Math.sqrt(2).
        double actual = GridUtils.getLinearDistance(0, 0, 1, 1);
        assertThat("Integer Unit square",
                   actual,
                   equalTo(expect));

        expect = Math.sqrt(2);
        actual = GridUtils.getLinearDistance(0d, 0d, 1d, 1d);
        assertThat("Double Unit square",
                   actual,
                   equalTo(expect));

        expect = Math.sqrt(25);
        // The points differ by 4 in x and 3 in y, so the distance is sqrt(16 + 9) = 5 exactly and
        // needs no rounding slack.
        actual = GridUtils.getLinearDistance(-2d, -1.5d, 2d, 1.5d);
        assertThat("Double Translated square",
                   actual,
                   equalTo(expect));
     }



    /**
     * 2d is always z=0
     */
    @Test
    public void testGetLinearDistance3d() {
        // 2D
        double expect = Math.sqrt(2);
        // The six-argument form takes each point as x, y, z. With z = 0 at both ends, these repeat
        // the 2D cases and must give the same results.
        double actual = GridUtils.getLinearDistance(0, 0, 0, 1, 1, 0);
        assertThat("Integer Unit square",
                   actual,
                   equalTo(expect));

        expect = Math.sqrt(2);
        actual = GridUtils.getLinearDistance(0d, 0d, 0d, 1d, 1d, 0d);
        assertThat("Double Unit square",
                   actual,
                   equalTo(expect));

        expect = Math.sqrt(25);
        actual = GridUtils.getLinearDistance(-2d, -1.5d, 0d, 2d, 1.5d, 0d);
        assertThat("Double Unit square",
                   actual,
                   equalTo(expect));


        // 3D
        expect = Math.sqrt(3);
        // Opposite corners of a unit cube differ by 1 on each axis, giving sqrt(1 + 1 + 1). The
        // last case spans 2 on each axis, giving sqrt(4 + 4 + 4) = sqrt(12).
        actual = GridUtils.getLinearDistance(0, 0, 0, 1, 1, 1);
        assertThat("Integer Unit Cube",
                   actual,
                   equalTo(expect));

        expect = Math.sqrt(3);
        actual = GridUtils.getLinearDistance(0d, 0d, 0d, 1d, 1d, 1d);
        assertThat("Double Unit Cube",
                   actual,
                   equalTo(expect));

        expect = Math.sqrt(12);
        actual = GridUtils.getLinearDistance(-1d, -1d, -1d, 1d, 1d, 1d);
        assertThat("Double Translated Cube",
                   actual,
                   equalTo(expect));
    }



    /**
     * Checks parsing of a cell list written either as bare linear indices or as parenthesised x y
     * pairs, where a pair maps to y * cols + x. Extra spaces around tokens are accepted. Any
     * malformed token is expected to make the whole result an empty list, not a partial one.
     */
    @Test
    public void testParseLinearIndices() {
        Integer[] iValue;

        // single i-value
        String prefixMsg = "Trim Single Linear Index";
        // A bare index is expected back unchanged; 55 is within the 400 cells of a 20 by 20 grid.
        String sourceText = "55";
        int sourceCols = 20;
        int sourceRows = 20;
        iValue = new Integer[1];
        iValue[0] = 55;
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);

        prefixMsg = "Sloppy Single Linear Index";
        sourceText = "    55  ";
        testParseLinearIndicesHelper(prefixMsg,
                sourceCols,
                sourceRows,
                sourceText,
                iValue);


        // longer list
        prefixMsg = "Trim Multiple Linear Index";
        sourceText = "1 2 3 4 5 6 7 8 9 10";
        sourceCols = 20;
        sourceRows = 20;
        iValue = new Integer[10];
        iValue[0] = 1;
        iValue[1] = 2;
        iValue[2] = 3;
        iValue[3] = 4;
        iValue[4] = 5;
        iValue[5] = 6;
        iValue[6] = 7;
        iValue[7] = 8;
        iValue[8] = 9;
        iValue[9] = 10;
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);

        prefixMsg = "Sloppy Multiple Linear Index";
        sourceText = " 1  2   3 4 5 6 7  8  9 10    ";
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);



        // single pair: e.g. (9 9) center of 20 by 20 ==> 189 center
        prefixMsg = "Trim Single Pair";
        // On a 20-column grid (9 9) maps to 9 * 20 + 9 = 189 and (10 10) maps to 10 * 20 + 10 =
        // 210, so x is the column and y the row.
        sourceText = "(9 9)";
        sourceCols = 20;
        sourceRows = 20;
        iValue = new Integer[1];
        iValue[0] = 189;
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);

        prefixMsg = "Sloppy Single Pair";
        sourceText = " (  9    9    ) ";
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);



        // two pairs: ==> 189, 210 (center, then one off)
        prefixMsg = "Trim Multiple Pair";
        // Pairs may follow one another with no space between them.
        sourceText = "(9 9)(10 10)";
        sourceCols = 20;
        sourceRows = 20;
        iValue = new Integer[2];
        iValue[0] = 189;
        iValue[1] = 210;
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);

        prefixMsg = "Sloppy Multiple Pairs";
        sourceText = " (  9   9  ) ( 10 10   )  ";
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);



        // FAIL with non-integer i-value
        prefixMsg = "FAIL Linear Index: can't use decimal";
        // 4.5 is not an integer. The expected result is empty, not the three valid indices that
        // come before it.
        sourceText = "1 2 3 4.5";
        sourceCols = 20;
        sourceRows = 20;
        iValue = new Integer[0];
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);



        // FAIL with non-space character between x-y coordinates
        prefixMsg = "FAIL Pair: can't use comma";
        // Only whitespace may separate the two coordinates of a pair.
        sourceText = "(1, 2)";
        sourceCols = 20;
        sourceRows = 20;
        iValue = new Integer[0];
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);



        // FAIL with missing coordinate: "(1 2) ( 4 ) (5 6)"
        prefixMsg = "FAIL Pair: missing coordinate";
        sourceText = "(1 2) ( 4 ) (5 6)";
        sourceCols = 20;
        sourceRows = 20;
        iValue = new Integer[0];
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);



        // FAIL with missing ')': "(1 2) (3 4 (5 6)"
        prefixMsg = "FAIL Pair: missing )-delimiter";
        sourceText = "(1 2) (3 4 (5 6)";
        sourceCols = 20;
        sourceRows = 20;
        iValue = new Integer[0];
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);



        // FAIL with missing '(': "(1 2) 3 4) (5 6)"
        prefixMsg = "FAIL Pair: missing (-delimiter";
        sourceText = "(1 2) 3 4) (5 6)";
        sourceCols = 20;
        sourceRows = 20;
        iValue = new Integer[0];
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);



        // FAIL with missing '(' and coordinate: "(1 2) 3 ) (5 6)"
        prefixMsg = "FAIL Pair: missing (-delimiter AND coordinate";
        sourceText = "(1 2) 3 ) (5 6)";
        sourceCols = 20;
        sourceRows = 20;
        iValue = new Integer[0];
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);


        // FAIL with too many coordinates: "(1 2 3)"
        prefixMsg = "FAIL Pair: too many coordinates";
        sourceText = "(1 2 3)";
        sourceCols = 20;
        sourceRows = 20;
        iValue = new Integer[0];
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);


        // FAIL with null sourceText
        prefixMsg = "FAIL null inputText";
        // Null and empty input are both expected to give an empty list rather than an exception.
        sourceText = null;
        sourceCols = 20;
        sourceRows = 20;
        iValue = new Integer[0];
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);

        // FAIL with empty sourceText
        prefixMsg = "FAIL null inputText";
        sourceText = "";
        sourceCols = 20;
        sourceRows = 20;
        iValue = new Integer[0];
        testParseLinearIndicesHelper(prefixMsg,
                                     sourceCols,
                                     sourceRows,
                                     sourceText,
                                     iValue);



        // An 86-column, 47-row grid where both notations name the same five cells: (15 20) gives
        // 20 * 86 + 15 = 1735, (54 37) gives 37 * 86 + 54 = 3236, and so on for the rest.
        final int RR_ncol = 86;
        final int RR_nrow = 47;
        final String  RR_iSourceText = "1735 3236 3590 2434 2263";
        final String RR_xySourceText = "(15 20) (54 37) (64 41) (26 28) (27 26)";
        Integer[] expect = {1735, 3236, 3590, 2434, 2263};
        testParseLinearIndicesHelper("Rhode River WS109 i-values",
                                     RR_ncol,
                                     RR_nrow,
                                     RR_iSourceText,
                                     expect);
        testParseLinearIndicesHelper("Rhode River WS109 x-y-values",
                                     RR_ncol,
                                     RR_nrow,
                                     RR_xySourceText,
                                     expect);

        // check equality of expected results for x-y and i-values
        List<Integer> iActual = GridUtils.parseLinearIndices(RR_ncol,
                                                             RR_nrow,
                                                             RR_iSourceText);
        List<Integer> xyActual = GridUtils.parseLinearIndices(RR_ncol,
                                                              RR_nrow,
                                                              RR_xySourceText);
        // Comparing the two parsed lists with each other, and not only each with expect, shows
        // that the two notations agree.
        assertThat("Rhode River WS109 i and x-y equivalent",
                   xyActual,
                   equalTo(iActual));

        // check expected result for swapped rows and columns
        List<Integer> iSwappedActual = GridUtils.parseLinearIndices(RR_nrow,
                                                                    RR_ncol,
                                                                    RR_iSourceText);
        // With rows and columns swapped the grid still has 47 * 86 = 4042 cells, so every bare
        // index stays in range and the list is unchanged.
        String msg = "Rhode River WS109 i with swapped dimensions";
        assertThat(msg,
                   iSwappedActual,
                   equalTo(iActual));

        // Pairs depend on the column count, so swapping the dimensions must change the result: (15
        // 20) alone would map to 20 * 47 + 15 = 955 instead of 1735.
        List<Integer> xySwappedActual = GridUtils.parseLinearIndices(RR_nrow,
                                                                     RR_ncol,
                                                                     RR_xySourceText);
        msg = "Rhode River WS109 x-y with swapped dimensions";
        assertThat(msg,
                   xySwappedActual,
                   not(equalTo(xyActual)));

    }


    /**
     * Helper for
     * {@link #testParseLinearIndices()}.
     * Executes and checks
     * {@link GridUtils#parseLinearIndices(int, int, String)}.
     */
    private void testParseLinearIndicesHelper(String prefixMsg,
                                              int sourceCols,
                                              int sourceRows,
                                              String sourceText,
                                              Integer[] iValue) {
        // Arrays.asList wraps the expected array as a List so that equalTo compares it element by
        // element with the returned list. An empty array stands for a failed parse.
        List<Integer> expectIndices = Arrays.asList(iValue);
        List<Integer> actualIndices = GridUtils.parseLinearIndices(sourceCols,
                                                                   sourceRows,
                                                                   sourceText);
        assertThat(prefixMsg,
                   actualIndices,
                   equalTo(expectIndices));
    }



    /**
     * Checks that the list is changed in place so the given value comes first. A missing value is
     * inserted at the front. A present value has only its first occurrence moved to the front, and
     * the other elements keep their order.
     */
    @Test
    public void testEnsureFirstOutlet() {
        List<Integer> actual;
        List<Integer> expect;
        String msg;

        // good test #1: element not in list
        actual = new ArrayList<Integer>(Arrays.asList(new Integer[] {1, 2, 3, 4, 5, 6, 7} ));
        expect = new ArrayList<Integer>(Arrays.asList(new Integer[] {42, 1, 2, 3, 4, 5, 6, 7} ));
        msg = "element not in list";
        // 42 is absent, so the list grows by one with 42 at the front.
        GridUtils.ensureFirstOutlet(42, actual);
        assertThat(msg, actual, equalTo(expect));

        // good test #2: element in list
        actual = new ArrayList<Integer>(Arrays.asList(new Integer[] {1, 2, 3, 4, 5, 6, 7} ));
        expect = new ArrayList<Integer>(Arrays.asList(new Integer[] {5,1, 2, 3, 4, 6, 7} ));
        msg = "element in list";
        // 5 occurs once. It leaves index 4 for index 0 and the size stays 7.
        GridUtils.ensureFirstOutlet(5, actual);
        assertThat(msg, actual, equalTo(expect));

        // good test #3: element in list multiple times
        actual = new ArrayList<Integer>(Arrays.asList(new Integer[] {1, 2, 3, 4, 5, 4, 6, 4, 7, 4} ));
        expect = new ArrayList<Integer>(Arrays.asList(new Integer[] {4, 1, 2, 3, 5, 4, 6, 4, 7, 4} ));
        msg = "element in list multiple times";
        // Only the 4 at index 3 moves to the front. The later 4s keep their places, so duplicates
        // are not merged.
        GridUtils.ensureFirstOutlet(4, actual);
        assertThat(msg, actual, equalTo(expect));

        // bad test #4: a fixed-size list must be rejected
        Exception caughtException = null;
        try {
            // Arrays.asList returns a fixed-size list that throws UnsupportedOperationException on
            // add or remove. Putting 42 in front needs one of those, so the call must fail with
            // that type.
            actual = Arrays.asList(new Integer[] {1, 2, 3, 4, 5, 6, 7} );
            GridUtils.ensureFirstOutlet(42, actual);
        }
        catch(Exception e){
            caughtException = e;
        }
        // The catch keeps whatever Exception was thrown so its type can be checked afterwards. If
        // nothing is thrown, caughtException stays null and this assertion fails.
        assertNotNull("should have thrown", caughtException);
        assertTrue("correct exception?", caughtException instanceof UnsupportedOperationException);

    }



    /**
     * Checks the text output of a flat row-major array split into rows of three, which matches the
     * 3 passed in. Values appear in Java's double text form (1.0) separated by single spaces. Rows
     * are joined by the platform line separator, with none after the last row.
     */
    @Test
    public void testMakeGridStringDoubleArray() {
        double[] source = {1, 2, 3,
                           4, 5, 6,
                           7, 8, 9};
        // Building expect from line.separator keeps the comparison correct on platforms with
        // different line endings.
        String expect = "1.0 2.0 3.0"
                + System.getProperty("line.separator")
                + "4.0 5.0 6.0"
                + System.getProperty("line.separator")
                + "7.0 8.0 9.0";
        String actual = GridUtils.makeGridString(3, source);
        assertThat(actual, equalTo(expect));
}


}
