package gov.zenleza.velmautils;

/**
 * Class FloatArrayLineLoader - An IArrayLineLoader supporting floating point binary arrays.
 * This class implements the IArrayLineLoader interface for line-based files with whitespace delimiters
 * and floating point data values. Data retrieval is accomplished by parsing the line tokens with the
 * Java regular expression "\\s+" (White space characters). Tokens beyond the array length are parsed
 * but not stored.
 */
public class FloatArrayLineLoader implements IArrayLineLoader {

  //<editor-fold defaultstate="collapsed" desc="Constructors and Methods">
    private float[] data;

    private float minValue;
    private float maxValue;

    /**
     * Class constructor. The FloatArrayLineLoader class requires the address of a valid float array upon instantiation.
     * This array should be sized to at least match the number of values added by this class.
     * @param data The address of a valid float[] array allocated by the caller to at least match the anticipated
     * number of values in the data source.
     */
    public FloatArrayLineLoader(float[] data) {
        this.data = data;
        minValue = Float.MAX_VALUE;
        // -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float, not the
        // most negative one. Until a value is stored, the minimum is above the maximum.
        maxValue = -Float.MAX_VALUE;
    }

    /**
     * Parses the specified line of text for whitespace-delimited floating point values and sets up the
     * data array for the data loaded from the specified line,
     */
    @Override
    public int applyData(int startIndex, String line) {
        if (startIndex < 0) {
            throw new IndexOutOfBoundsException(this.getClass().getSimpleName() + ": startIndex=" + startIndex + " < 0");
        }
        int iData = startIndex;
        int iToken = 0;
        String tokenText = null;
        try {
            // A line with leading whitespace splits into an empty first token. Float.parseFloat
            // rejects it, and the whole line fails.
            for (String token: line.split("\\s+")) {
                tokenText = token;
                float fVal = Float.parseFloat(token);
                // Tokens past the array end are still parsed, so bad text still fails. They are
                // not stored and do not change the minimum or maximum.
                if (iData < data.length) {
                    data[iData++] = fVal;
                    if (fVal > maxValue) maxValue = fVal;
                    if (fVal < minValue) minValue = fVal;
                }
                ++iToken;
            }
        }
        catch (Exception ex) {
            // Once the array is full, iData stops advancing while iToken keeps counting, so the
            // two can differ in this message.
            String failMsg = this.getClass().getSimpleName() + ": Failed at element iData=" + iData + " line token[" + iToken + "]=" + "\"" + tokenText + "\"" +
                             " Inner Exception was: " + ex.toString();
            throw new RuntimeException(failMsg, ex);
        }
        // Returns the number of values stored, which can be fewer than the tokens on the line. For
        // example, start 8 with length 10 and four tokens gives 2.
        return iData - startIndex;
    }

    /**
     * Inverts the data series along rowCount number of rows in a matrix by the specified number of columns,
     * where an original matrix row zero becomes the last row, etc.
     * @param rowCount Positive integer equal to the number of rows in the spatial data matrix.
     * @param colCount Positive integer equal to the number of columns in the spatial data matrix.
     */
    @Override
    public void invertDataRows(int rowCount, int colCount) {
        // Reorders the array in place. The minimum and maximum are unaffected.
        Utils.invertSpatialArray(data, rowCount, colCount);
    }

    /**
     * Returns the length of the data array
     */
    @Override
    public int getDataLength() { return data.length; }

    /**
     * Returns the encountered minimum floating point data value
     */
    public float getMinValue() { return minValue; }

    /**
     * Returns the encountered maximum floating point data value
     */
    public float getMaxValue() { return maxValue; }

    // </editor-fold>
 }
