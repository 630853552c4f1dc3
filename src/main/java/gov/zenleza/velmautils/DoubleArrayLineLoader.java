/*
 * Parses whitespace-separated numeric lines into a caller-supplied double array, one line per
 * applyData call, while tracking the smallest and largest values stored. Callers pass their
 * running element count as startIndex and add the returned count to it.
 */
package gov.zenleza.velmautils;

public class DoubleArrayLineLoader implements IArrayLineLoader
{
    private double[] data;
    private double minValue;
    private double maxValue;

    /**
     * The array reference is kept and written in place; min and max start at opposite extremes so
     * the first stored value sets both.
     */
    public DoubleArrayLineLoader(double[] data)
    {
        this.data = data;
        this.minValue = Double.MAX_VALUE;
        this.maxValue = -Double.MAX_VALUE;
    }

    @Override
    public int applyData(int startIndex, String line)
    {
        if (startIndex < 0)
        {
            throw new IndexOutOfBoundsException(this.getClass().getSimpleName() +
                    ": startIndex=" + startIndex + " < 0");
        }

        int iData = startIndex;
        int iToken = 0;
        String tokenText = null;

        try 
        {
            // Tokens past the array end are still parsed but dropped, so the return can be smaller
            // than the token count; a line starting with whitespace yields an empty first token
            // that fails to parse.
            for (String token : line.split("\\s+"))
            {
                tokenText = token;
                final double fVal = Double.parseDouble(token);

                if (iData < this.data.length)
                {
                    this.data[iData] = fVal;
                    iData += 1;

                    if (fVal > this.maxValue)
                    {
                        this.maxValue = fVal;
                    }

                    if (fVal < this.minValue)
                    {
                        this.minValue = fVal;
                    }
                }

                iToken += 1;
            }
        }
        catch (Exception ex)
        {
            final String failMsg = this.getClass().getSimpleName() +
                ": Failed at element iData=" + iData
                + " line token["+ iToken + "]=\"" + tokenText
                + "\" Inner Exception was: " + ex.toString();

            throw new RuntimeException(failMsg, ex);
        }

        return iData - startIndex;
    }

    @Override
    public void invertDataRows(int rowCount, int colCount)
    {
        Utils.invertSpatialArray(this.data, rowCount, colCount);
    }

    @Override
    public int getDataLength()
    {
        return this.data.length;
    }

    public double getMinValue()
    {
        return this.minValue;
    }

    public double getMaxValue()
    {
        return this.maxValue;
    }
}
