package gov.zenleza.velmautils;

/**
 * Spatial data loader into a single numeric layer within a three-dimensional model grid array.
 * 
 * @see SpatialDataBuilder
 * @see SpatialDataSource
 * @see IArrayLineLoader
 */
public class SpatialDataArrayLineLoader implements IArrayLineLoader {
	/**
	 * Indexed as [data element][layer]; this loader only writes the column iLayer.
	 */
	private float[][] spatialData; // layer or row storage for the model results
	private int iLayer; // current iLayer

	private float minValue; // Minimum value found in this layer
	private float maxValue; // Maximum value found in this layer

	public SpatialDataArrayLineLoader(float[][] spatialData, int iLayer) {
		this.spatialData = spatialData;
		this.iLayer = iLayer;
		// Starting at the extremes means the first stored value replaces both. -MAX_VALUE is used
		// because Float.MIN_VALUE is the smallest positive float.
		this.minValue = Float.MAX_VALUE;
		this.maxValue = -Float.MAX_VALUE;
	}

	@Override
	public int applyData(int startIndex, String line) {
		if( startIndex < 0 )
			throw new IndexOutOfBoundsException(getClass().getSimpleName() + ": startIndex=" + startIndex + " < 0");
		int iData = startIndex;
		int iToken = 0; // Token is an element from the line, which can be more than one per line.
		String tokenText = null;
		try {
			// An empty line splits into a single empty token, which fails to parse and is reported
			// as a RuntimeException.
			for( final String token : line.split("\\s+") ) {
				tokenText = token; // So we can show it in exception message!
				float fVal = Float.parseFloat(token);
				// Tokens beyond the array are still parsed, and so still validated, but are
				// neither stored nor counted.
				if( iData < spatialData.length ) { // Only store if we have room
					spatialData[iData][iLayer] = fVal;
					iData++;

					// Store largest and smallest found value
					if( fVal > maxValue )
						maxValue = fVal;
					if( fVal < minValue )
						minValue = fVal;
				}
				iToken++;
			}

		} catch (Exception ex) {
			// Values stored before the failing token stay written, and min and max already include
			// them. A bad iLayer also lands here, so every failure message carries the class name.
			String failMsg = getClass().getSimpleName() + ": Failed at element" + " iLayer=" + iLayer + " iData=" + iData + " line token[" + iToken
			        + "]=\"" + tokenText + "\" Inner Exception was: " + ex.toString();
			throw new RuntimeException(failMsg, ex);
		}
		// Count of values stored, e.g. start 0 with 10 tokens and 10 rows gives 10. Callers add it
		// to get the next startIndex.
		return iData - startIndex;
	}

	@Override
	public void invertDataRows(int rowCount, int colCount) {
		Utils.invertSpatialArray(spatialData, iLayer, rowCount, colCount);
	}

	@Override
	public int getDataLength() {
		return spatialData.length;
	}

}
