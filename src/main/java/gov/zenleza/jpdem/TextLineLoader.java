/*
 * Fills a caller-owned String array with the whitespace-separated tokens of each line, written in
 * order from a given index. Row inversion does nothing, so rows keep file order.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.IArrayLineLoader;

class TextLineLoader implements IArrayLineLoader {
	String[] values;
	
	public TextLineLoader(String[] values) {
		this.values = values;
	}
	
	@Override
	public int applyData(int startIndex, String lineText){
		if(startIndex < 0) {
			throw new RuntimeException("startIndex is less than zero.");
		}
		
		int lineIndex = startIndex;
		
		// A line with leading whitespace yields an empty first token, which is stored too. Too
		// many tokens overflow the array.
		String[] tokens = lineText.split("\\s+");
		for(String token : tokens) {
			values[lineIndex] = token.trim();
			lineIndex++;
		}
		return lineIndex - startIndex;
	}
	
	@Override
	public void invertDataRows(int rowCount, int colCount) {
		//Noop
	}
	
	@Override
	public int getDataLength() {
		return values.length;
	}
}
