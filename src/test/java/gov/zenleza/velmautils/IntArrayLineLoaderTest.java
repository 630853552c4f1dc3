package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertThat;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Test fixture for {@link gov.zenleza.velmautils.IntArrayLineLoader}.
 */
public class IntArrayLineLoaderTest {

  // Sample data is like an int grid that is "humanly rememberable"
  // and formattable.
  protected static final int goodDataHeaderRows = 2;
  protected static final int goodDataRows = 17;
  protected static final int goodDataCols = 12;
  /**
   * The generator numbers cells 0, 1, 2 and so on in row-major order, so 17 x 12 data rows hold 0
   * through 203 and match expectGoodData.
   */
  protected static final String[] goodDataTextRows =
      generateSourceDataText(
          goodDataRows,
          goodDataCols,
          goodDataHeaderRows,
          new ICellTextGenerator() {
            private int startValue = 0;
            @Override
            public String getNextElement() {
              return String.valueOf(startValue++);
            }
          });
  static {
    // Runs after goodDataTextRows is assigned because static initializers execute in textual
    // order; replaces the blank header rows, which the tests skip rather than parse.
    goodDataTextRows[0] = "nrow " + goodDataRows;
    goodDataTextRows[1] = "ncol " + goodDataCols;
  }

  // Expected int (AKA data[]) is basically int range of
  // element count.
  protected static int[] expectGoodData;
  static {
    int totalCount = goodDataRows * goodDataCols;
    expectGoodData = new int[totalCount];
    for (int i = 0; i < totalCount;i++) {
      expectGoodData[i] = i;
    }
  }


  /**
   * @throws Exception n/a
   */
  @BeforeClass
  public static void setUpBeforeClass() throws Exception {
  }

  /**
   * @throws Exception n/a
   */
  @AfterClass
  public static void tearDownAfterClass() throws Exception {
  }

  /**
   * @throws Exception n/a
   */
  @Before
  public void setUp() throws Exception {
  }

  /**
   * @throws Exception n/a
   */
  @After
  public void tearDown() throws Exception {
  }

  /**
   * Check of the state set up by the constructor.
   */
  @Test
  public void testIntArrayLineLoader() {
    // A fresh loader reports the array length and the untouched min/max sentinels.
    int[] actualData = new int[10];
    IntArrayLineLoader intLoader = new IntArrayLineLoader(actualData);
    assertThat("ctor DataLength check",
        intLoader.getDataLength(),
        equalTo(actualData.length));
    assertThat("ctor MinValue check",
        intLoader.getMinValue(),
        equalTo(Integer.MAX_VALUE));
    assertThat("ctor MaxValue check",
        intLoader.getMaxValue(),
        equalTo(Integer.MIN_VALUE));

  }

  /**
   * Basic check of good input (assuming decimal).
   * Expect exception if parsing failure.
   */
  @Test
  public void testApplyData() {
    // PRE
    final int expectTotalElements = goodDataRows * goodDataCols;
    final int totalRows = goodDataHeaderRows + goodDataRows;
    int[] actualGoodData = new int[expectTotalElements];
    IntArrayLineLoader intLoader = new IntArrayLineLoader(actualGoodData);

    // DO
    int actualTotalElements = 0;
    // Each row starts where the previous one ended: row 0 fills indices 0-11, row 1 fills 12-23,
    // and so on.
    for (int iLine = 0; iLine < totalRows; iLine++) {
      // Header lines are not numeric and would make applyData throw.
      if (iLine < goodDataHeaderRows) {
        continue;
      }

      int rowElementCount = intLoader.applyData(actualTotalElements, goodDataTextRows[iLine]);
      actualTotalElements += rowElementCount;
    }

    // POST
    assertThat("Number of Elements Check",
        actualTotalElements,
        equalTo(expectTotalElements));
    for (int i = 0; i < actualGoodData.length; i++) {
      String msgText = "Individual Element Check: i=" + i;
      assertThat(msgText,
          actualGoodData[i],
          equalTo(expectGoodData[i]));
    }
  }

  /**
   * Check that rows inverted as expected.
   */
  @Test
  public void testInvertDataRows() {
    // PRE
    final int expectTotalElements = goodDataRows * goodDataCols;
    final int totalRows = goodDataHeaderRows + goodDataRows;
    int[] actualGoodData = new int[expectTotalElements];
    IntArrayLineLoader intLoader = new IntArrayLineLoader(actualGoodData);

    // DO
    int actualTotalElements = 0;
    for (int iLine = 0; iLine < totalRows; iLine++) {
      if (iLine < goodDataHeaderRows) {
        continue;
      }

      int rowElementCount = intLoader.applyData(actualTotalElements, goodDataTextRows[iLine]);
      actualTotalElements += rowElementCount;
    }
    // POST
    assertThat("Number of Elements Check",
        actualTotalElements,
        equalTo(expectTotalElements));

    // All rows must be loaded first, since the inversion works on the whole array.
    intLoader.invertDataRows(goodDataRows, goodDataCols);

    // POST-POST
    int iElement = 0;
    // After inversion the first 12 stored values should be the last text row (192 to 203), so text
    // rows are walked bottom-up while the array is walked forward.
    for (int iRow = goodDataRows - 1; iRow >= 0; iRow--) {
      // Offsets past the header lines; trim keeps split from yielding an empty leading token.
      String[] rowTokens = goodDataTextRows[iRow + goodDataHeaderRows].trim().split("\\s+");
      for (int iCol = 0; iCol < goodDataCols; iCol++) {
        int expect = Integer.parseInt(rowTokens[iCol]);
        int actual = actualGoodData[iElement];
        String msgText = "Individual row-inverted element check: iRow=" + iRow + " iCol=" + iCol;
        assertThat(msgText,
            actual,
            equalTo(expect));
        ++iElement;
      }
    }
  }

  /**
   * Check that the expected (minimum) value has been correctly
   * <i>found</i> during data <i>applied</i>.
   */
  @Test
  public void testGetMinValue() {
    // PRE
    final int expectTotalElements = goodDataRows * goodDataCols;
    final int totalRows = goodDataHeaderRows + goodDataRows;
    int[] actualGoodData = new int[expectTotalElements];
    IntArrayLineLoader intLoader = new IntArrayLineLoader(actualGoodData);

    // DO
    int actualTotalElements = 0;
    for (int iLine = 0; iLine < totalRows; iLine++) {
      if (iLine < goodDataHeaderRows) {
        continue;
      }

      int rowElementCount = intLoader.applyData(actualTotalElements, goodDataTextRows[iLine]);
      actualTotalElements += rowElementCount;
    }

    // POST
    assertThat("Number of Elements Check",
        actualTotalElements,
        equalTo(expectTotalElements));

    // 0 is the first generated value.
    assertThat("MinValue check",
        intLoader.getMinValue(),
        equalTo(0));
  }

  /**
   * Check that the expected (maximum) value has been correctly
   * <i>found</i> during data <i>applied</i>.
   */
  @Test
  public void testGetMaxValue() {
    // PRE
    final int expectTotalElements = goodDataRows * goodDataCols;
    final int totalRows = goodDataHeaderRows + goodDataRows;
    int[] actualGoodData = new int[expectTotalElements];
    IntArrayLineLoader intLoader = new IntArrayLineLoader(actualGoodData);

    // DO
    int actualTotalElements = 0;
    for (int iLine = 0; iLine < totalRows; iLine++) {
      if (iLine < goodDataHeaderRows) {
        continue;
      }

      int rowElementCount = intLoader.applyData(actualTotalElements, goodDataTextRows[iLine]);
      actualTotalElements += rowElementCount;
    }

    // POST
    assertThat("Number of Elements Check",
        actualTotalElements,
        equalTo(expectTotalElements));

    // The last of 204 generated values is 203.
    assertThat("MaxValue check",
        intLoader.getMaxValue(),
        equalTo(expectTotalElements - 1));
  }

  /**
   * Check response to invalid input.
   */
  @Test
  public void testApplyDataException() {
    String prefixBad;
    String badRowText;
    int[] actualData;

    // PRE/DO/POST (anonymously)
    prefixBad = "Floating-Point value";
    // "8.0" fails parseInt after tokens 0 through 7 are already stored.
    badRowText = "0 1 2 3 4 5 6 7 8.0 9";
    actualData = new int[10];
    doTestApplyDataException(prefixBad, badRowText, actualData);

    prefixBad= "Non-numeric value";
    // The comma makes "8," non-numeric.
    badRowText = "0 1 2 3 4 5 6 7 8, 9";
    actualData = new int[10];
    doTestApplyDataException(prefixBad, badRowText, actualData);
  }


  /**
   * Check response to invalid {@code startIndex}
   */
  @Test
  public void testBadStartIndex() {
    String prefix;
    String rowTextOk;
    int[] actualData;

    // PRE/DO/POST (anonymously)
    prefix = "Invalid startIndex";
    rowTextOk = "0 1 2 3 4 5 6 7 8 9";
    actualData = new int[10];
    // -1 trips the startIndex guard, which throws IndexOutOfBoundsException, a RuntimeException
    // caught below.
    int totalElementCount = -1;
    boolean correctExceptionOccurred = false;

    try {
      IntArrayLineLoader intLoader = new IntArrayLineLoader(actualData);
      int rowElementCount = intLoader.applyData(totalElementCount, rowTextOk);
      totalElementCount += rowElementCount;

    } catch (RuntimeException ex) {
      // We expect this kind of exception
      System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
      correctExceptionOccurred = true;

      // Still -1 because applyData threw before its result could be added.
      assertThat(prefix + ": Total Element not incremented",
          totalElementCount,
          equalTo(-1));

      // Is the correct object being blamed in the error message?
      String exText = ex.toString();
      // The message is built from getSimpleName, so it names the class.
      String expectObjectName = "IntArrayLineLoader";
      assertThat(prefix + ": Exception text contains correct name",
          exText.contains(expectObjectName),
          equalTo(true));

    } catch (Exception ex) {
      System.out.println("FAIL! Unexpected Exception: " + ex.toString());
    }

    // Outside the try so the test also fails when no exception is thrown at all.
    assertThat(prefix + ": Correct Exception Occurred?",
        correctExceptionOccurred,
        equalTo(true));
  }

  /**
   * Common setup and validation for test for response to invalid input.
   * 
   * @param prefix Description prefix to prepend to each post-run {@code assertThat} call
   * @param badRowText Row text expected to fail parsing
   * @param actualData Array the loader applies data to
   */
  protected void doTestApplyDataException(String prefix, String badRowText, int[] actualData) {
    // PRE
    int totalElementCount = 0;
    boolean correctExceptionOccurred = false;

    // DO
    try {
      IntArrayLineLoader intLoader = new IntArrayLineLoader(actualData);
      // Throws before returning, so totalElementCount stays 0 for the check below.
      int rowElementCount = intLoader.applyData(totalElementCount, badRowText);
      totalElementCount += rowElementCount;

    } catch (RuntimeException ex) {
      // We expect this kind of exception
      System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
      correctExceptionOccurred = true;

      assertThat(prefix + ": Total Elment not incremented",
          totalElementCount,
          equalTo(0));

      // Is the correct object being blamed in the error message?
      String exText = ex.toString();
      String expectObjectName = "IntArrayLineLoader";
      assertThat(prefix + ": Exception text contains correct name",
          exText.contains(expectObjectName),
          equalTo(true));

    } catch (Exception ex) {
      System.out.println("FAIL! Unexpected Exception: " + ex.toString());
    }

    // POST
    assertThat(prefix + ": Correct Exception Occurred?",
        correctExceptionOccurred,
        equalTo(true));
  }


  /**
   * Generate a block of source text similar to input data files.
   * Returns a string array mimicking lines of input.
   * 
   * @param rows Number of rows of data cells
   * @param cols Number of columns of data cells
   * @param headerRows Number of "header" rows to leave blank at start of set
   * @param cellGenerator Generator for individual cells; must provide <br>
   *        {@link ICellTextGenerator#getNextElement() getNextElement()}
   *        that generates well-formatted element text such as <i>12</i> for
   *        each requested cell.
   * @return {@code String} array containing {@code headerRows + rows}
   *         elements, each data row holding {@code cols} space-separated cells.
   */
  protected static String[] generateSourceDataText(
      int rows, int cols,
      int headerRows, ICellTextGenerator cellGenerator) {

    String prefix = " ";

    // Allow room for header rows at start
    int totalRows = headerRows + rows;
    // Header rows are left as empty strings; applyData would reject them, so callers skip or
    // overwrite them.
    String[] rowTexts = new String[totalRows];
    // Initialize all rows to blank strings so header rows are never null.
    for (int iHeader = 0; iHeader < totalRows; iHeader++) {
      rowTexts[iHeader] = "";
    }

    for (int iRow = 0; iRow < rows; iRow++) {
      StringBuilder sbRow = new StringBuilder();
      for (int iCol = 0; iCol < cols; iCol++) {
        // Single spaces between cells with none leading or trailing, matching the loader's split
        // on whitespace.
        if (iCol > 0) {
          sbRow.append(" ");
        }
        // Called exactly rows x cols times, row by row, so a stateful generator yields one
        // continuous sequence.
        sbRow.append(cellGenerator.getNextElement());
      }
      rowTexts[headerRows + iRow] = sbRow.toString();
    }

    return rowTexts;
  }

  protected static void printStringRows(String[] rowTexts) {
    for(String rowText : rowTexts) {
      System.out.println(rowText);
    }
  }

  /**
   * Reads data row-major from index 0; data must hold at least rows x cols values.
   */
  protected static void printIntGrid(int[] data, int rows, int cols) {
    int iCell = 0;
    for(int iRow = 0; iRow < rows; iRow++) {
      for (int iCol = 0; iCol < cols; iCol++) {
        if (iCol > 0) {
          System.out.print(" "); // separator
        }
        System.out.print(data[iCell]);
        iCell++;
      }
      System.out.println();
    }
  }

  /**
   * Interface to specify how each cell of source-data should be created.
   * This approach allows each source sample to drive its own content
   * easily by implementing a data source.
   */
  protected interface ICellTextGenerator {

    /**
     * Get the next element in the set according to ICellTextGenerator
     * implementation.
     * Note, implementations may find it easier to maintain local state
     * such as for accessing a textbuffer or for iterating to a logical
     * value such as an ascending series.
     * 
     * @return Text of next generated value
     */
    String getNextElement();
  }
}
