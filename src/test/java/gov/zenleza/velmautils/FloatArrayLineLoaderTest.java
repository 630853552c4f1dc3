/*
 * Tests FloatArrayLineLoader against text rows of space-separated numbers written into a
 * caller-supplied float array. A shared synthetic grid of 17 rows by 12 columns, after two header
 * lines, holds 0.0 to 203.0 in row-major order. Each data test feeds the data lines to applyData
 * at a running offset, checks the element count, and then checks the values, the row-inverted
 * layout, or the minimum and maximum. The remaining tests check the initial state, and check that
 * bad text or a negative start index raises a RuntimeException whose text names the loader without
 * the count being advanced.
 */
package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertThat;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FloatArrayLineLoaderTest {

    /**
     * These constants describe the synthetic data-grid supporting the
     * array-under-test(s).
     * 
     * Compatible column count is important, well. Because the row-inverting
     * method is all about exactly that.
     * 
     * dataTextRows and expectGoodData are each forced to algign with certain
     * cell-interpretation and address-calculation expectations (namely to
     * always consider cell[0][0] to be the NW cell address, and to maintain a
     * top-down left-to-right method of cell address) and row-number zero will
     * always point to the top row of the grid.
     */
    // @formatter:off
    protected static final int goodDataHeaderRows = 2;
    /**
     * 17 × 12 gives 204 cells, so the values run from 0.0 to 203.0.
     */
    protected static final int goodDataRows = 17;
    protected static final int goodDataCols = 12;
    
    /**
     * The anonymous generator keeps a counter, so successive calls yield 0.0, 1.0, 2.0 and so on;
     * row 0 holds 0.0 to 11.0 and row 1 holds 12.0 to 23.0.
     */
    protected static final String[] goodDataTextRows =
            generateSourceDataText(
                    goodDataRows,
                    goodDataCols,
                    goodDataHeaderRows,
                    new ICellTextGenerator() {
                        private float startValue = 0.0f;
                        @Override
                        public String getNextElement() {
                            // The local copy is what gets returned, while the field moves on to
                            // the next value.
                            float startValue = this.startValue;
                            this.startValue = startValue + 1.0f;
                            return String.valueOf(startValue);
                        }
                    });
    static {
        // Static initializers run in textual order, so the rows already exist here; this fills the
        // two header lines, which generateSourceDataText left empty.
        goodDataTextRows[0] = "nrow " + goodDataRows;
        goodDataTextRows[1] = "ncol " + goodDataCols;
    }
    /**
     * Element i is expected to equal i, matching the counter order of the generator.
     */
    protected static float[] expectGoodData;
    
    static {
        int totalCount = (goodDataRows * goodDataCols);
        expectGoodData = new float[totalCount];
        
        for (int i = 0; i < totalCount; i++) {
            expectGoodData[i] = i;
        }
    }
    
    // @formatter:on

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

    @Test
    public void testFloatArrayLineLoader() {
        // A new loader reports the array's length, and its minimum and maximum start at the
        // opposite extremes, Float.MAX_VALUE and -Float.MAX_VALUE.
        float[] actualData = new float[10];
        FloatArrayLineLoader floatLoader = new FloatArrayLineLoader(actualData);

        assertThat("ctor DataLength check",
                floatLoader.getDataLength(),
                equalTo(actualData.length));
        assertThat("ctor MinValue check",
                floatLoader.getMinValue(), equalTo(Float.MAX_VALUE));
        assertThat("ctor MaxValue check",
                floatLoader.getMaxValue(), equalTo(-Float.MAX_VALUE));
    }

    @Test
    public void testApplyData() {
        final int expectTotalElements = goodDataRows * goodDataCols;
        float[] actualGoodData = new float[expectTotalElements];
        FloatArrayLineLoader floatLoader =
                new FloatArrayLineLoader(actualGoodData);

        // Header lines are skipped, and each data line is written from the running total, which
        // applyData's returned count advances, so the first data line fills 0 to 11 and the next
        // starts at 12.
        int actualTotalElements = 0;
        for (int iLine = 0; iLine < goodDataTextRows.length; iLine++) {
            if (iLine >= goodDataHeaderRows) {
                int rowElementCount =
                        floatLoader.applyData(
                                actualTotalElements,
                                goodDataTextRows[iLine]);
                actualTotalElements += rowElementCount;
            }
        }

        assertThat("Number of Elements Check", actualTotalElements,
                equalTo(expectTotalElements));

        for (int i = 0; i < actualGoodData.length; i++) {
            String msgText = "Individual Element Check: i=" + i;
            assertThat(msgText, actualGoodData[i],
                    equalTo(expectGoodData[i]));
        }
    }

    @Test
    public void testInvertDataRows() {
        final int expectTotalElements = goodDataRows * goodDataCols;
        float[] actualGoodData = new float[expectTotalElements];
        FloatArrayLineLoader floatLoader =
                new FloatArrayLineLoader(actualGoodData);

        int actualTotalElements = 0;
        for (int iLine = 0; iLine < goodDataTextRows.length; iLine++) {
            if (iLine >= goodDataHeaderRows) {
                int rowElementCount =
                        floatLoader.applyData(
                                actualTotalElements,
                                goodDataTextRows[iLine]);
                actualTotalElements += rowElementCount;
            }
        }

        assertThat("Number of Elements Check", actualTotalElements,
                equalTo(expectTotalElements));
        // After inversion, the top text row's values sit at the end of the array.
        floatLoader.invertDataRows(goodDataRows, goodDataCols);

        int iElement = 0;
        // Text rows are read bottom to top while iElement runs forward, so elements 0 to 11 must
        // equal the last text row, 192.0 to 203.0.
        for (int iRow = goodDataRows - 1; iRow >= 0; iRow--) {
            // Trimming before splitting on runs of whitespace keeps an empty first token out.
            String[] rowTokens =
                    goodDataTextRows[goodDataHeaderRows + iRow].trim()
                            .split("\\s+");

            for (int iCol = 0; iCol < goodDataCols; iCol++) {
                
                float expect = Float.parseFloat(rowTokens[iCol]);
                float actual = actualGoodData[iElement];

                String msgText =
                        "Individual row-inverted element check: iRow="
                                + iRow + " iCol=" + iCol;
                assertThat(msgText, actual, equalTo(expect));
                iElement++;
            }
        }
    }

    @Test
    public void testGetMinValue() {
        final int expectTotalElements = goodDataRows * goodDataCols;
        float[] actualGoodData = new float[expectTotalElements];
        FloatArrayLineLoader floatLoader =
                new FloatArrayLineLoader(actualGoodData);

        int actualTotalElements = 0;
        for (int iLine = 0; iLine < goodDataTextRows.length; iLine++) {
            if (iLine >= goodDataHeaderRows) {
                int rowElementCount =
                        floatLoader.applyData(
                                actualTotalElements,
                                goodDataTextRows[iLine]);
                actualTotalElements += rowElementCount;
            }
        }

        assertThat("Number of Elements Check", actualTotalElements,
                equalTo(expectTotalElements));

        // The smallest value is the first cell, 0.0.
        assertThat("MinValue check",
                floatLoader.getMinValue(), equalTo(0.0f));
    }

    @Test
    public void testGetMaxValue() {
        final int expectTotalElements = goodDataRows * goodDataCols;
        float[] actualGoodData = new float[expectTotalElements];
        FloatArrayLineLoader floatLoader =
                new FloatArrayLineLoader(actualGoodData);

        int actualTotalElements = 0;
        for (int iLine = 0; iLine < goodDataTextRows.length; iLine++) {
            if (iLine >= goodDataHeaderRows) {
                int rowElementCount =
                        floatLoader.applyData(
                                actualTotalElements,
                                goodDataTextRows[iLine]);
                actualTotalElements += rowElementCount;
            }
        }

        assertThat("Number of Elements Check", actualTotalElements,
                equalTo(expectTotalElements));

        // The largest value is the last cell, 204 - 1 = 203.0.
        assertThat("MaxValue check", floatLoader.getMaxValue(),
                equalTo((float)(expectGoodData.length - 1)));
    }

    @Test
    public void testApplyDataException() {
        // The eighth token has a letter in place of a digit, so parsing must fail partway through
        // the row.
        final String badRowText = "0 1.1 2 3.3 4 5.5 6 7.l 8 9.9";
        float[] actualData = new float[10];

        doTestApplyDataException(
                "Non-numeric value",
                badRowText, actualData);
    }

    @Test
    public void testBadStartIndex() {
        // A start index of -1 must be rejected before any value is stored.
        final String prefix = "Invalid startIndex";
        // @formatter:off
        final String rowTextOk = "0 1.1 2 3.3 4 5.5 6 7.7 8 9.9";
        // @formatter:on
        float[] actualData = new float[10];
        int totalElementCount = -1;
        boolean correctExceptionOccurred = false;

        try {
            FloatArrayLineLoader floatLoader =
                    new FloatArrayLineLoader(actualData);
            int rowElementCount = floatLoader.applyData(totalElementCount, rowTextOk);
            totalElementCount += rowElementCount;

        }
        catch (RuntimeException ex) {
            System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
            correctExceptionOccurred = true;

            // The += after applyData never runs when it throws, so the count keeps its starting
            // -1.
            assertThat(prefix + ": Total Element not incremented",
                    totalElementCount, equalTo(-1));

            assertThat(prefix + ": Exception text contains correct name",
                    ex.toString().contains("FloatArrayLineLoader"),
                    equalTo(true));
        }
        catch (Exception ex) {
            // Any exception other than a RuntimeException leaves the flag false, so the final
            // assertion fails.
            System.out.println("FAIL! Unexpected Exception: " + ex.toString());
        }

        assertThat(prefix + ": Correct Exception Occurred?",
                correctExceptionOccurred, equalTo(true));

    }

    /**
     * Shared check for bad row text: applyData at offset 0 must throw a RuntimeException naming
     * the loader, and the count must stay 0.
     */
    protected void doTestApplyDataException(String prefix,
            String badRowText,
            float[] actualData) {
        int totalElementCount = 0;
        boolean correctExceptionOccurred = false;

        try {
            FloatArrayLineLoader floatLoader =
                    new FloatArrayLineLoader(actualData);
            int rowElementCount =
                    floatLoader.applyData(
                            totalElementCount,
                            badRowText);
            totalElementCount += rowElementCount;

        }
        catch (RuntimeException ex) {
            System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
            correctExceptionOccurred = true;

            assertThat(prefix + ": Total Elment not incremented",
                    totalElementCount, equalTo(0));

            assertThat(prefix + ": Exception text contains correct name",
                    ex.toString().contains("FloatArrayLineLoader"),
                    equalTo(true));

        }
        catch (Exception ex) {
            System.out.println("FAIL! Unexpected Exception: " + ex.toString());
        }

        assertThat(prefix + ": Correct Exception Occurred?",
                correctExceptionOccurred, equalTo(true));

    }
    
    /**
     * Supplies cell texts one at a time, in the order the cells are laid out: top row first, left
     * to right.
     */
    protected static interface ICellTextGenerator {
        public String getNextElement();
    }

    /**
     * This method provides self-consistent methods of generating synthetic,
     * text-based grid data for use in tests related to text parsing into e.g.
     * the double[] or float[] arrayName backing a GridSite data array.
     * 
     * This problem domain provides a top-down left-to-right method of cell
     * addressing.
     */
    protected static String[]
            generateSourceDataText(final int rows,
                    final int cols,
                    final int headerRows,
                    final ICellTextGenerator cellGenerator) {
        // The separator goes between the cells of a row, not before the first one.
        String prefix = " ";

        int totalRows = headerRows + rows;
        String[] rowTexts = new String[totalRows];
        // Every row starts as an empty string, so header rows stay empty unless the caller fills
        // them.
        for (int iHeader = 0; iHeader < totalRows; iHeader++) {
            rowTexts[iHeader] = "";
        }

        // Data row iRow lands after the header rows, at headerRows + iRow.
        for (int iRow = 0; iRow < rows; iRow++) {
            StringBuilder sbRow = new StringBuilder();

            for (int iCol = 0; iCol < cols; iCol++) {
                if (iCol > 0) {
                    sbRow.append(prefix); // E.g. a space or a tab
                }
                sbRow.append(cellGenerator.getNextElement());
            }

            rowTexts[headerRows + iRow] = sbRow.toString();
        }

        return rowTexts;
    }

    protected static void printStringRows(String[] rowTexts) {
        for (String rowText : rowTexts) {
            System.out.println(rowText);
        }
    }

    /**
     * Prints data in row-major order, cols values per line separated by single spaces.
     */
    protected static void printFloatGrid(float[] data, int rows, int cols) {
        int iCell = 0;

        for (int iRow = 0; iRow < rows; iRow++) {
            for (int iCol = 0; iCol < cols; iCol++) {
                if (iCol > 0) {
                    System.out.print(" ");
                }
                System.out.print(data[iCell]);
                iCell++;
            }
            System.out.println();
        }

    }

}
