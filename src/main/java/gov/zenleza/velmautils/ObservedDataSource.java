package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class ObservedDataSource {

	/**
	 * A comma with any surrounding whitespace separates fields.
	 */
	public static final String FIELD_DELIMITER_REGEX = "\\s*,\\s*";  // csv format
	
	/**
	 * Keys come from createKey, so each year and day pair holds one value.
	 */
	protected Map<Integer,Double> obsData;
	protected int minYear;
	protected int minJday;
	protected int maxYear;
	protected int maxJday;
	protected double minVal;
	protected double maxVal;
	
	
	public ObservedDataSource() { 
		this.clearDataState();
	}
	
	public boolean hasData() {
		if ((this.obsData != null) && (this.obsData.size() > 0)) return true;
		return false;
	}
	
	public boolean hasDataValue(int year, int jday) {
		if ((this.obsData == null) || !this.obsData.containsKey(createKey(year,jday))) return false;
		return true;
	}
	
	public int getNumberOfDataValues() {
		return hasData() ? this.obsData.size() : 0;
	}
	
	public double getDataValue(int year, int jday) {
		return hasDataValue(year,jday) ? this.obsData.get(createKey(year,jday)) : Double.NaN;
	}
	
	/**
	 * The sentinels left by clearDataState mean that nothing was loaded, which is reported as -1.
	 */
	public int getMinYear() { return (minYear == Integer.MAX_VALUE) ? -1 : minYear; }
	public int getMinJday() { return (minJday == Integer.MAX_VALUE) ? -1 : minJday; }
	public int getMaxYear() { return (maxYear == Integer.MIN_VALUE) ? -1 : maxYear; }
	public int getMaxJday() { return (maxJday == Integer.MIN_VALUE) ? -1 : maxJday; }
	/**
	 * With no data these return Double.MAX_VALUE and -Double.MAX_VALUE.
	 */
	public double getMinValue() { return minVal; }
	public double getMaxValue() { return maxVal; }
	
	
	public static int createKey(int year, int jday) {
		// For example, year 1996 and day 45 give 1996045. Keys stay distinct only while jday is 0
		// to 999.
		return (year*1000) + jday;
	}

	
	/**
	 * Loads a list of observed values from the specified file. The format of each entry is <b>"year,jday,val"</b>
	 * where
	 * <ul>
	 * <li><b>year</b> is the four-digit calendar year i.e. 1996, 1997, 1998, ...</li>
	 * <li><b>jday</b> is the Julian day i.e. day of year starting at 1</li>
	 * <li><b>val</b> is the observed value represented as double</li>
	 * </ul>
	 * Entries are made in the obs map with keys of the form YYYYDDD (YYYY=4-digit year, DDD=3-digit day)
	 * @param fullFileName the full path and name of the file to load
	 * @throws NumberFormatException if processing of line elements throws a parse format exception
	 * @throws IOException if reading from the input file throws an exception
	 */
	public void loadFromCsvFile(String fullFileName) throws NumberFormatException, IOException  {
		
		File fullFile = new File(fullFileName);

		BufferedReader rdr = null;
		try {
			rdr = new BufferedReader(new FileReader(fullFile));
			this.loadFromCsvFile(rdr);
		} finally {
			// The reader is closed even when loading throws.
			if (rdr != null) rdr.close();
		}
	}
	
	/**
	 * Loads a list of observed values from the specified reader. The format of each entry is <b>"year,jday,val"</b>
	 * where
	 * <ul>
	 * <li><b>year</b> is the four-digit calendar year i.e. 1996, 1997, 1998, ...</li>
	 * <li><b>jday</b> is the Julian day i.e. day of year starting at 1</li>
	 * <li><b>val</b> is the observed value represented as double</li>
	 * </ul>
	 * Entries are made in the obs map with keys of the form YYYYDDD (YYYY=4-digit year, DDD=3-digit day)
	 * @param rdr the reader from which to read
	 * @throws NumberFormatException if processing of line elements throws a parse format exception
	 * @throws IOException if reading from the input file throws an exception
	 */
	protected void loadFromCsvFile(BufferedReader rdr) throws NumberFormatException, IOException {
		// Earlier data is always cleared first. A failed load leaves only the rows read before the
		// failure.
		this.clearDataState();

		String rowText = null;
		// iRow counts the rows already stored, so the failing line is number iRow + 1.
		int iRow = 0;
		try {
			while ((rowText=rdr.readLine()) != null) {
				// No header is skipped, so a header line ends the load with NumberFormatException.
				String[] fields = rowText.trim().split(ObservedDataSource.FIELD_DELIMITER_REGEX);

				int year = Integer.parseInt(fields[0]);
				int jday = Integer.parseInt(fields[1]);
				double dVal = Double.parseDouble(fields[2]);

				if (year < this.minYear) this.minYear = year;
				if (year > this.maxYear) this.maxYear = year;
				if (jday < this.minJday) this.minJday = jday;
				if (jday > this.maxJday) this.maxJday = jday;
				if (dVal < this.minVal) this.minVal = dVal;
				if (dVal > this.maxVal) this.maxVal = dVal;

				int key = ObservedDataSource.createKey(year, jday);
				// A repeated year and day replaces the earlier value, but the min and max still
				// include the earlier value.
				this.obsData.put(key, dVal);
				iRow += 1;
			}
		} catch (NumberFormatException ex) {
			System.out.println("FAIL: load stopped at line #" + iRow);
			throw ex;
		} catch (IOException ex) {
			System.out.println("FAIL: load stopped at line #" + iRow);
			throw ex;
		}
	}

	
	protected void clearDataState() {
		// The map is created once and reused by later loads.
		if (this.obsData == null) this.obsData = new TreeMap<Integer,Double>();
		this.obsData.clear();
		this.minYear = Integer.MAX_VALUE; this.minJday = Integer.MAX_VALUE;
		this.maxYear = Integer.MIN_VALUE; this.maxJday= Integer.MIN_VALUE;
		// -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double, not
		// the most negative.
		this.minVal = Double.MAX_VALUE;   this.maxVal = -Double.MAX_VALUE;
	}
}
