/*
 * Unit tests for DoubleArrayLineLoader built on one shared fixture: two header rows plus 17 rows
 * of 12 space-separated cells counting 0.0 to 203.0, with expectGoodData holding 0 to 203. Each
 * data test feeds the non-header rows through applyData, using the running total of returned
 * counts as the next startIndex. It then checks counts, stored values, row inversion, or min and
 * max. Two failure tests check that a bad token or a negative start index throws a
 * RuntimeException whose text names the loader class, leaving the caller's count unchanged.
 */
package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DoubleArrayLineLoaderTest
{
    /**
     * Supplies cell text one call at a time, so the implementation's own state fixes the sequence
     * of values across rows.
     */
    protected static interface ICellTextGenerator
    {
        String getNextElement();
    }

    protected static final int goodDataHeaderRows = 2;
    protected static final int goodDataRows = 17;
    protected static final int goodDataCols = 12;
    /**
     * Initialized before the static block below, which relies on the array already existing; the
     * generator is called 204 times in row-major order.
     */
    protected static final String[] goodDataTextRows = generateSourceDataText(
            goodDataRows, goodDataCols, goodDataHeaderRows, new ICellTextGenerator()
            {
                // Float counting is exact at these sizes, so String.valueOf yields "0.0" through
                // "203.0", which parse back to the same doubles.
                private float startValue = 0.0f;

                @Override
                public String getNextElement()
                {
                    // The current value is returned before the field is incremented, so the first
                    // call yields "0.0" and the second "1.0".
                    final float startValue = this.startValue;
                    this.startValue = startValue + 1.0f;
                    return String.valueOf(startValue);
                }
            });

    static {
        // Add header rows:
        goodDataTextRows[0] = "nrow " +  goodDataRows;
        // The data loops skip both header rows by index, so this text is never parsed.
        goodDataTextRows[1] = "ncol " +  goodDataCols;
    }

    protected static double[] expectGoodData;

    static {
        // The value at index i is i, matching the generator because cell k of the row-major output
        // is k.0.
        final int totalCount = goodDataRows * goodDataCols;
        expectGoodData = new double[totalCount];

        for (int i = 0; i < totalCount; i++)
        {
            expectGoodData[i] = i;
        }
    }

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
    public void testDoubleArrayLineLoader()
    {
        double[] actualData = new double[10];
        DoubleArrayLineLoader doubleLoader = new DoubleArrayLineLoader(actualData);

        Assert.assertThat("ctor DataLength check", doubleLoader.getDataLength(), equalTo(actualData.length));
        // A fresh loader reports the extreme start values, so min exceeds max until data is
        // applied.
        Assert.assertThat("ctor MinValue check", doubleLoader.getMinValue(), equalTo(Double.MAX_VALUE));
        Assert.assertThat("ctor MaxValue check", doubleLoader.getMaxValue(), equalTo(-Double.MAX_VALUE));
    }

    @Test
    public void testApplyData()
    {
        // Hard-coded values based on header rows (goodDataHeaderRows), array dimensions
        // (goodDataRows * goodDataCols), and construction of generator
        // (startValue = 0.0f ... += 1.0f).
        final int expectTotalElements = 204;
        final int totalRows = goodDataHeaderRows + goodDataRows;

        double[] actualGoodData = new double[goodDataRows * goodDataCols];

        DoubleArrayLineLoader doubleLoader = new DoubleArrayLineLoader(actualGoodData);
        int actualTotalElements = 0;

        for (int iLine = 0; iLine < totalRows; iLine++)
        {
            // Skip 2 header rows
            if (iLine >= goodDataHeaderRows)
            {
                // The running total as startIndex places row r at r*12; each full row returns 12,
                // totalling 17 * 12 = 204.
                int rowElementCount = doubleLoader.applyData(actualTotalElements, goodDataTextRows[iLine]);
                actualTotalElements += rowElementCount;
            }
        }

        Assert.assertThat("Number of Elements Check", actualTotalElements, equalTo(expectTotalElements));

        for (int i = 0; i < actualGoodData.length; i++)
        {
            String msgText = "Individual Element Check: i=" + i;
            Assert.assertThat(msgText, actualGoodData[i], equalTo(expectGoodData[i]));
        }
    }

    @Test
    public void testInvertDataRows()
    {
        // Hard-coded values based on header rows (goodDataHeaderRows), array dimensions
        // (goodDataRows * goodDataCols), and construction of generator
        // (startValue = 0.0f ... += 1.0f).
        final int expectTotalElements = 204;
        final int totalRows = goodDataHeaderRows + goodDataRows;

        double[] actualGoodData = new double[goodDataRows * goodDataCols];
        DoubleArrayLineLoader doubleLoader = new DoubleArrayLineLoader(actualGoodData);
        int actualTotalElements = 0;

        for (int iLine = 0; iLine < totalRows; iLine++)
        {
            // Skip 2 header rows
            if (iLine >= goodDataHeaderRows)
            {
                int rowElementCount = doubleLoader.applyData(actualTotalElements, goodDataTextRows[iLine]);
                actualTotalElements += rowElementCount;
            }
        }

        Assert.assertThat("Number of Elements Check", actualTotalElements, equalTo(expectTotalElements));

        // After inversion the last source row is expected first, so element 0 should equal row
        // 16's first cell, 192.0.
        doubleLoader.invertDataRows(goodDataRows, goodDataCols);

        int iElement = 0;

        for (int iRow = goodDataRows - 1; iRow >= 0; iRow--)
        {
            // Offset by header rows for element retrieval.
            String[] rowTokens = goodDataTextRows[iRow + goodDataHeaderRows].trim().split("\\s+");

            for (int iCol = 0; iCol < goodDataCols; iCol++)
            {
                final double expect = Double.parseDouble(rowTokens[iCol]);
                final double actual = actualGoodData[iElement];
                String msgText = "Individual row-inverted element check: iRow=" + iRow + " iCol=" + iCol;

                Assert.assertThat(msgText, actual, equalTo(expect));

                iElement += 1;
            }
        }

    }

    @Test
    public void testGetMinValue()
    {
        // Hard-coded values based on header rows (goodDataHeaderRows), array dimensions
        // (goodDataRows * goodDataCols), and construction of generator
        // (startValue = 0.0f ... += 1.0f).
        final int expectTotalElements = 204;
        final int totalRows = goodDataHeaderRows + goodDataRows;

        double[] actualGoodData = new double[goodDataRows * goodDataCols];
        DoubleArrayLineLoader doubleLoader = new DoubleArrayLineLoader(actualGoodData);
        int actualTotalElements = 0;

        for (int iLine = 0; iLine < totalRows; iLine++)
        {
            // Skip 2 header rows
            if (iLine >= goodDataHeaderRows)
            {
                int rowElementCount = doubleLoader.applyData(actualTotalElements, goodDataTextRows[iLine]);
                actualTotalElements += rowElementCount;
            }
        }

        Assert.assertThat("Number of Elements Check", actualTotalElements, equalTo(expectTotalElements));

        // The generator starts at 0.0, so the minimum is the first cell.
        Assert.assertThat("MinValue check", doubleLoader.getMinValue(), equalTo(0.0));
    }

    @Test
    public void testGetMaxValue()
    {
        // Hard-coded values based on header rows (goodDataHeaderRows), array dimensions
        // (goodDataRows * goodDataCols), and construction of generator
        // (startValue = 0.0f ... += 1.0f).
        final int expectTotalElements = 204;
        final int totalRows = goodDataHeaderRows + goodDataRows;

        double[] actualGoodData = new double[goodDataRows * goodDataCols];
        DoubleArrayLineLoader doubleLoader = new DoubleArrayLineLoader(actualGoodData);
        int actualTotalElements = 0;

        for (int iLine = 0; iLine < totalRows; iLine++)
        {
            // Skip 2 header rows
            if (iLine >= goodDataHeaderRows)
            {
                int rowElementCount = doubleLoader.applyData(actualTotalElements, goodDataTextRows[iLine]);
                actualTotalElements += rowElementCount;
            }
        }

        Assert.assertThat("Number of Elements Check", actualTotalElements, equalTo(expectTotalElements));

        // The largest value is the last generated cell, 204 - 1 = 203.0.
        Assert.assertThat("MaxValue check", doubleLoader.getMaxValue(), equalTo(203.0));
    }

    @Test
    public void testApplyDataException()
    {
        // The token 7.l contains a letter, so parsing fails at the eighth token after seven values
        // have been stored.
        String badRowText = "0 1.1 2 3.3 4 5.5 6 7.l 8 9.9";
        double[] actualData = new double[10];

        doTestApplyDataException("Non-numeric value", badRowText, actualData);
    }

    @Test
    public void testBadStartIndex()
    {
        String prefix = "Invalid startIndex";
        String rowTextOk = "0 1.1 2 3.3 4 5.5 6 7.7 8 9.9";
        double[] actualData = new double[10];
        // Starting at -1 both triggers the startIndex check and lets the catch confirm the count
        // was never updated.
        int totalElementCount = -1;

        boolean correctExceptionOccurred = false;

        try
        {
            DoubleArrayLineLoader doubleLoader = new DoubleArrayLineLoader(actualData);

            // Add another row to accrue row element count.
            int rowElementCount = doubleLoader.applyData(totalElementCount, rowTextOk);
            totalElementCount += rowElementCount;
        }
        catch (RuntimeException ex)
        {
            // IndexOutOfBoundsException is a RuntimeException and lands here; any other exception
            // falls to the next branch, leaves the flag false and fails the final assertion.
            System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
            correctExceptionOccurred = true;
            Assert.assertThat(prefix + ": Total Element not incremented", totalElementCount
                    , equalTo(-1));
            Assert.assertThat(prefix + ": Exception text contains correct name", ex.toString()
                    .contains(DoubleArrayLineLoader.class.getSimpleName()), equalTo(true));
        }
        catch (Exception ex)
        {
            System.out.println("FAIL! Unexpected Exception: " + ex.toString());
        }

        Assert.assertThat(prefix + ": Correct Exception Occurred?", correctExceptionOccurred
                , equalTo(true));

        return;
    }

    /**
     * Shared body for bad-row tests: the count must stay 0 because the addition after applyData
     * never runs when it throws.
     */
    protected void doTestApplyDataException(String prefix, String badRowText, double[] actualData)
    {
        int totalElementCount = 0;

        boolean correctExceptionOccurred = false;

        try
        {
            DoubleArrayLineLoader doubleLoader = new DoubleArrayLineLoader(actualData);

            // Add another row to accrue row element count.
            int rowElementCount = doubleLoader.applyData(totalElementCount, badRowText);
            totalElementCount += rowElementCount;
        }
        catch (RuntimeException ex)
        {
            System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
            correctExceptionOccurred = true;
            Assert.assertThat(prefix + ": Total Elment not incremented", totalElementCount
                    , equalTo(0));
            Assert.assertThat(prefix + ": Exception text contains correct name", ex.toString()
                    .contains(DoubleArrayLineLoader.class.getSimpleName()), equalTo(true));
        }
        catch (Exception ex)
        {
            System.out.println("FAIL! Unexpected Exception: " + ex.toString());
        }

        Assert.assertThat(prefix + ": Correct Exception Occurred?", correctExceptionOccurred
                , equalTo(true));

        return;
    }

    protected static String[] generateSourceDataText(int rows, int cols, int headerRows,
            ICellTextGenerator cellGenerator)
    {
        // A single space between cells matches the loader's whitespace split, and no separator
        // before the first cell keeps the first token non-empty.
        final String prefix = " ";

        final int totalRows = headerRows + rows;
        final String[] rowTexts = new String[totalRows];

        /** Assign empty string to all rows; header rows stay empty. */
        for (int iHeader = 0; iHeader < totalRows; iHeader++)
        {
            rowTexts[iHeader] = "";
        }

        // Data rows start after headerRows, each taking cols successive generator values.
        for (int iRow = 0; iRow < rows; iRow++)
        {
            StringBuilder sbRow = new StringBuilder();

            for (int iCol = 0; iCol < cols; iCol++)
            {
                if (iCol > 0)
                {
                    sbRow.append(prefix);
                }

                sbRow.append(cellGenerator.getNextElement());
            }

            rowTexts[headerRows + iRow] = sbRow.toString();
        }

        return rowTexts;
    }

    protected static void printStringRows(String[] rowTexts)
    {
        for (String rowText : rowTexts)
        {
            System.out.println(rowText);
        }
    }

    /**
     * Prints data as a row-major grid; data must hold at least rows*cols values or an
     * ArrayIndexOutOfBoundsException follows.
     */
    protected static void printFloatGrid(double[] data, int rows, int cols)
    {
        int iCell = 0;

        for (int iRow = 0; iRow < rows; iRow++)
        {
            for (int iCol = 0; iCol < cols; iCol++)
            {
                if (iCol > 0)
                {
                    System.out.print(" ");
                }

                System.out.print(data[iCell]);
                iCell += 1;
            }

            System.out.println();
        }
    }
}
