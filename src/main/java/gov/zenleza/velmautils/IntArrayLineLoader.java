package gov.zenleza.velmautils;

/**
 * Loader object to apply int data from a string array (of math-interest 
 * exported text with formatting information) to an int array.
 * 
 * Assumes contiguous, tokenized lines ready for application to 
 * contiguous, single-dimension array.
 * 
 * Parsing failures are rethrown as {@code RuntimeException} naming the
 * failing element and token.
 */
public class IntArrayLineLoader implements IArrayLineLoader {

  private int[] data;
  private int dataLoadedCount;
  private int minValue;
  private int maxValue;

  /**
   * Creates a line loader that will apply integer data to the specified
   * array.
   * 
   * @param data Array to which integer data will be applied
   */
  public IntArrayLineLoader(int[] data) {
    this.data = data;
    dataLoadedCount = 0;
    // Sentinels so the first applied value replaces both; until a value is applied, getMinValue
    // returns Integer.MAX_VALUE and getMaxValue returns Integer.MIN_VALUE.
    minValue = Integer.MAX_VALUE;
    maxValue = Integer.MIN_VALUE;
  }

  @Override
  public int applyData(int startIndex, String line) {

    if (startIndex < 0) {
      throw new IndexOutOfBoundsException(getClass().getSimpleName() + ": startIndex=" + startIndex + " < 0");
    }

    int iData = startIndex;
    int iToken = 0;
    String tokenText = null;
    try {
      // A leading blank gives an empty first token, and an empty line gives a single empty token;
      // both fail parseInt and are rethrown. A null line is rethrown the same way.
      String[] tokens = line.split("\\s+");

      for (String token : tokens) {
        tokenText = token;
        // Parsed before the capacity check, so a malformed token past the end of the array still
        // fails the call.
        int fVal = Integer.parseInt(token);
        // Tokens beyond the array are dropped silently and left out of the count, min and max.
        // Values stored before a failing token stay in the array.
        if (iData < data.length) {
          data[iData] = fVal;
          ++iData;
          // Counts every store across calls, so re-applying overlapping indices counts them again.
          ++dataLoadedCount;
          if (fVal > maxValue) {
            maxValue = fVal;
          }
          if (fVal < minValue) {
            minValue = fVal;
          }
        }
        ++iToken;
      }

    } catch (Exception ex) {
      String failMsg = getClass().getSimpleName() + ": Failed at element iData=" + iData + " line token[" + iToken + "]=\"" + tokenText
          + "\" Inner Exception was: " + ex.toString();
      throw new RuntimeException(failMsg, ex);
    }

    // Only values stored by this call; callers add it to startIndex to place the next line. A
    // startIndex at or past the end returns 0.
    return iData - startIndex;
  }

  @Override
  public void invertDataRows(int rowCount, int colCount) {
    Utils.invertSpatialArray(data, rowCount, colCount);
  }

  @Override
  public int getDataLength() {
    return data.length;
  }

  /**
   * Gets the number of values actually loaded of {@link #getDataLength()} maximum.
   * 
   * @return dataLoadedCount
   */
  public int getDataLoadedCount() {
    return dataLoadedCount;
  }

  /**
   * Gets the minimum value among values <i>applied</i>. Values
   * that are beyond the capacity of the array filled are not included.
   * 
   * @return minValue
   */
  public int getMinValue() {
    return minValue;
  }

  /**
   * Gets the maximum value among values <i>applied</i>. Values
   * that are beyond the capacity of the array filled are not included.
   * 
   * @return maxValue
   */
  public int getMaxValue() {
    return maxValue;
  }
}
