package gov.zenleza.velmautils;

import java.util.function.BiFunction;

public class LayeredDataFltLineLoader implements IArrayLineLoader
{
    private ILayeredDataFlt data;
    private int iLayer;
    
    private int nonFractionCount;
    
    private BiFunction<Float, Float, Float> assignmentOp;
    
    public LayeredDataFltLineLoader(SimulationDataFlt data, int iLayer)
    {    	
        // The default assignment ignores the existing value and stores the line value.
        this(data, iLayer, (dataVal, lineVal) -> { return lineVal; });
    	   
    }   
    
    public LayeredDataFltLineLoader(ILayeredDataFlt data, int iLayer, BiFunction<Float, Float, Float> assignmentOp)
    {
        this.data = data;
        this.iLayer = iLayer;
        this.assignmentOp = assignmentOp;
        this.nonFractionCount = 0;
    }
    
    /**
     * Apply the data from a line to the data structure and return the number of elements loaded.
     * 
     * @param startIndex
     * @param line
     * @return Number of elements processed from line.
     */
    public int applyData(int startIndex, String line)
    {
        if (startIndex < 0)
            throw new IndexOutOfBoundsException(getClass().getSimpleName() + ": startIndex=" + startIndex + " < 0");        
        // Checked on every call because the layer count comes from the data object.
        if (iLayer >= this.data.getLayerCount())
            throw new IndexOutOfBoundsException(getClass().getSimpleName() + ": invalid configuration! iLayer=" + iLayer + " >= layerCount=" + this.data.getLayerCount());
        
        int iData = startIndex;
        int iToken = 0;
        String tokenText = null;
        try
        {
	        String[] tokens = line.split("\\s+");
	        for (String token : tokens)
	        {
	        	tokenText = token;
	            float lineVal = Float.parseFloat(token);
	            // Tokens past the end of the data are still parsed, so a bad value anywhere on the
	            // line fails the call, but they are neither stored nor counted in the return
	            // value.
	            if (iData < this.data.getElementCount()) // This constraint allows us to parse complete the lines containing extra values
	            {
	                float dataVal = this.data.get(iData, this.iLayer);
                    float assignVal = this.assignmentOp.apply(dataVal, lineVal);
                    this.data.set(iData,  this.iLayer, assignVal);
                    // Checked on the value after assignmentOp, not on the raw line value. A NaN
                    // result fails both comparisons and is not counted. The count is never reset,
                    // so it accumulates over every call.
                    if (assignVal < 0.0f || assignVal > 1.0f)
                        ++this.nonFractionCount;
	                ++iData;
	            }
	            ++iToken;
	        }
        }
        catch (Exception ex)
        {
        	// iData and iToken only differ once the data is full, which shows whether the failure
        	// came from a surplus token.
        	String failMsg = getClass().getSimpleName() + ": Failed at element iData=" + iData + " line token[" + iToken + "]=\"" + tokenText + "\" Inner Exception was: " + ex.toString() ;
            throw new RuntimeException(failMsg, ex);
        }

        // Returns the number of elements stored, not tokens read. For example, startIndex 8 with
        // 10 elements and a 5-token line stores 2 and returns 2.
        return iData - startIndex;
    }

    /**
     * Invert the data rows.  This function knows how to apply to a layer of data within a layered data object.
     */
    public void invertDataRows(int rowCount, int colCount)
    {
        Utils.invertSpatialArray(this.data, this.iLayer, rowCount, colCount);
    }

    /**
     * The total number of data entries managed by the loader.
     * @return
     */
    public int getDataLength()
    {
        return this.data.getElementCount();
    }

    public int getNonFractionCount()
    {
        return this.nonFractionCount;
    }

}
