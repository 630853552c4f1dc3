package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JUnit 4 builds a new instance for every test method, so this constructor refills the static test
 * data and expectations before each test. The values come out the same every time.
 */
public class ObservedDataSourceTest {

	/**
	 * The min/max year and jday getters of an empty source must return -1, not the
	 * MAX_VALUE/MIN_VALUE starting values held in the fields.
	 */
	protected final static int DEFAULT_MIN_MAX_VALUE = -1;
	
	protected static int expectTestFileDataCount;
	protected static int expectMinYear;
	protected static int expectMinJday;
	protected static double expectMinVal;
	protected static int expectMaxYear;
	protected static int expectMaxJday;
	protected static double expectMaxVal;
	
	protected static StringBuilder sbTestFileData;
	
	protected static ObservedDataSource loadedOds;
	
	protected ObservedDataSource emptyOds;

	public ObservedDataSourceTest() {
		
		//
		// Create sbTestFileData, a comma separated string of data values
		// arranged as year, day-of-year, and (a dummy) data value. Basically,
		// these look like ODS records as they'd be read from a CSV file.
		//
		final String rowFormat = "%1$s,%2$s,%3$s\n";
		int year;
		int jday;
		double dVal = 0;
		
		sbTestFileData = new StringBuilder();
		
		// Runs jday 365 down to 1. Even days go to 2001 and odd days to 1999, so every (year,
		// jday) pair is unique. The value is 365 - jday: jday 365 gets 0.0 and jday 1 gets 364.0.
		for (jday = 365; jday > 0; --jday) {
			year = (jday % 2 == 0) ? 2001 : 1999;
			sbTestFileData.append(String.format(rowFormat, year, jday, dVal++));
		}
		
		//
		// One extra row for a year not used above.
		//
		jday = 60;
		year = 2000;
		// This row takes dVal 365.0, the largest value in the set. It also adds 2000 as a year
		// that lies between the min and max years.
		sbTestFileData.append(String.format(rowFormat, year, jday, dVal++));
		
		// After the post-increments, dVal equals the number of rows written: 365 + 1 = 366.
		expectTestFileDataCount = (int)dVal;
		// Min and max span every row. Years run 1999..2001, jdays 1..365, and values 0.0 (first
		// row) to 365.0 (the extra row).
		expectMinYear = 1999;
		expectMinJday = 1;
		expectMinVal = 0d;
		expectMaxYear = 2001;
		expectMaxJday = 365;
		expectMaxVal = 365d;
		
	}

	/**
	 * @throws java.lang.Exception
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		
	}

	/**
	 * @throws java.lang.Exception
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		
	}

	/**
	 * @throws java.lang.Exception
	 */
	@Before
	public void setUp() throws Exception {
		
		//
		// Every test starts out with new ODS instances.
		//
		emptyOds = new ObservedDataSource();
		// loadedOds is rebuilt from the same string before each test. It is null if loading threw,
		// and a test that then uses it fails with a NullPointerException.
		loadedOds = createLoadedOds(sbTestFileData);
		
	}

	/**
	 * @throws java.lang.Exception
	 */
	@After
	public void tearDown() throws Exception {
		
		emptyOds = null;
		loadedOds = null;
		
	}
	
	/**
	 * Creates a loaded instance of the ObservedDataSource by reading a CSV
	 * formatted data set from sbDataRows.
	 * @param sbDataRows The CSV dataset of Year, Jday, and (dummy) data value
	 * rows.
	 * @return Either a fully loaded, ready-to-use instance of the
	 * ObservedDataSource, or null whenever an exception is thrown.
	 */
	protected static ObservedDataSource createLoadedOds(StringBuilder sbDataRows) {
		
		// Any exception during load is printed and turns into a null return instead of failing
		// here.
		ObservedDataSource ods = null;
		BufferedReader rdr = null;
		
		try {
			// getBytes() and InputStreamReader both use the platform default charset, so the ASCII
			// digits and commas round-trip unchanged.
			InputStream ist = new ByteArrayInputStream(sbDataRows.toString().getBytes());
			rdr = new BufferedReader(new InputStreamReader(ist));
			
			ods = new ObservedDataSource();
			ods.loadFromCsvFile(rdr);
		} catch (Exception e) {
			System.out.println("Caught: " + e);
			ods = null;
		} finally {
			if (rdr != null) {
				try {
					rdr.close();
				} catch (IOException e) {
					// assertFalse with a true condition always throws, so a failed close fails the
					// calling test.
					Assert.assertFalse("Cannot close BufferedReader -- Unexpected Exception: " + e, true);
					ods = null;
				}
			}
		}
		
		return ods;
		
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.ObservedDataSource#ObservedDataSource()}.
	 */
	@Test
	public void testObservedDataSource() {
		// A fresh source starts min fields at MAX_VALUE and max fields at the lowest values, so
		// the first loaded record replaces both.
		Assert.assertThat(emptyOds.obsData.size(), CoreMatchers.equalTo(0));
		Assert.assertThat(emptyOds.minYear, CoreMatchers.equalTo(Integer.MAX_VALUE));
		Assert.assertThat(emptyOds.minJday, CoreMatchers.equalTo(Integer.MAX_VALUE));
		Assert.assertThat(emptyOds.minVal, CoreMatchers.equalTo(Double.MAX_VALUE));
		Assert.assertThat(emptyOds.maxYear, CoreMatchers.equalTo(Integer.MIN_VALUE));
		Assert.assertThat(emptyOds.maxJday, CoreMatchers.equalTo(Integer.MIN_VALUE));
		// The low start for maxVal is -Double.MAX_VALUE. Double.MIN_VALUE would be the smallest
		// positive double.
		Assert.assertThat(emptyOds.maxVal, CoreMatchers.equalTo(-Double.MAX_VALUE));
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.ObservedDataSource#hasData()}.
	 */
	@Test
	public void testHasData() {
		Assert.assertThat("Initially Empty", emptyOds.hasData(), CoreMatchers.equalTo(false));
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.ObservedDataSource#hasDataValue(int, int)}.
	 */
	@Test
	public void testHasDataValue() {
		
		int year;
		int jday;
		
		//
		// Check all values added in the loop of the test data setup.
		//
		for (jday = 365; jday > 0; --jday) {
			// Same year rule as the data loop in the constructor.
			year = (jday % 2 == 0) ? 2001 : 1999;
			Assert.assertThat("Existing Value", loadedOds.hasDataValue(year, jday), CoreMatchers.equalTo(true));
		}
		
		Assert.assertThat("Existing Value", loadedOds.hasDataValue(2000, 60), CoreMatchers.equalTo(true));
		
		// 1923 never appears in the data, so every jday, including 0, must report missing.
		year = 1923;
		for (jday = 0; jday < 365; ++jday) {
			Assert.assertThat("Expect Missing Value", loadedOds.hasDataValue(year, jday), CoreMatchers.equalTo(false));
		}
		
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.ObservedDataSource#getNumberOfDataValues()}.
	 */
	@Test
	public void testGetNumberOfDataValues() {
		Assert.assertThat("Initially Zero Data Values", emptyOds.getNumberOfDataValues(), CoreMatchers.equalTo(0));
		Assert.assertThat("Loaded Test has data values", loadedOds.getNumberOfDataValues(), CoreMatchers.equalTo(expectTestFileDataCount));
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.ObservedDataSource#getDataValue(int, int)}.
	 */
	@Test
	public void testGetDataValue() {
		int year;
		int jday;
		double dVal = 0;
		
		for (jday = 365; jday > 0; --jday) {
			year = (jday % 2 == 0) ? 2001 : 1999;
			// dVal replays the sequence from the constructor: jday 365 -> 0.0 and so on down to
			// jday 1 -> 364.0.
			Assert.assertThat("Expect Existing Value", loadedOds.getDataValue(year, jday), CoreMatchers.equalTo(dVal++));
		}

		// The extra row written last carries 365.0.
		Assert.assertThat("Expect Existing Value", loadedOds.getDataValue(2000, 60), CoreMatchers.equalTo(dVal++));
		
		// Year 0 is never loaded. Lookups for jday 0..368, including days past 366, must all yield
		// NaN.
		year = 0;
		for (jday = 0; jday < 369; ++jday) {
			Assert.assertThat("Expect Missing Value", Double.isNaN(loadedOds.getDataValue(year, jday)), CoreMatchers.equalTo(true));
		}
		
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.ObservedDataSource#getMinYear()}.
	 */
	@Test
	public void testGetMinYear() {
		Assert.assertThat("Initial Value", emptyOds.getMinYear(), CoreMatchers.equalTo(DEFAULT_MIN_MAX_VALUE));
		Assert.assertThat("Loaded Value", loadedOds.getMinYear(), CoreMatchers.equalTo(expectMinYear));
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.ObservedDataSource#getMinJday()}.
	 */
	@Test
	public void testGetMinJday() {
		Assert.assertThat("Initial Value", emptyOds.getMinJday(), CoreMatchers.equalTo(DEFAULT_MIN_MAX_VALUE));
		Assert.assertThat("Loaded Value", loadedOds.getMinJday(), CoreMatchers.equalTo(expectMinJday));
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.ObservedDataSource#getMaxYear()}.
	 */
	@Test
	public void testGetMaxYear() {
		Assert.assertThat("Initial Value", emptyOds.getMaxYear(), CoreMatchers.equalTo(DEFAULT_MIN_MAX_VALUE));
		Assert.assertThat("Loaded Value", loadedOds.getMaxYear(), CoreMatchers.equalTo(expectMaxYear));
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.ObservedDataSource#getMinValue()}.
	 */
	@Test
	public void testGetMinValue() {
		// Unlike the year and jday getters, the value getters return the raw starting values when
		// empty.
		Assert.assertThat("Initial Value", emptyOds.getMinValue(), CoreMatchers.equalTo(Double.MAX_VALUE));
		Assert.assertThat("Loaded Value", loadedOds.getMinValue(), CoreMatchers.equalTo(expectMinVal));
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.ObservedDataSource#getMaxValue()}.
	 */
	@Test
	public void testGetMaxValue() {
		Assert.assertThat("Initial Value", emptyOds.getMaxValue(), CoreMatchers.equalTo(-Double.MAX_VALUE));
		Assert.assertThat("Loaded Value", loadedOds.getMaxValue(), CoreMatchers.equalTo(expectMaxVal));
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.ObservedDataSource#loadFromCsvFile(java.io.BufferedReader)}.
	 */
	@Test
	public void testLoadFromCsvFileBufferedReader() {
		boolean expectOk = true;
		boolean loadedOk = true;
		BufferedReader rdr = null;
		
		try {
			InputStream ist = new ByteArrayInputStream(sbTestFileData.toString().getBytes());
			rdr = new BufferedReader(new InputStreamReader(ist));
			// Loads into the fresh emptyOds so the load is checked on an untouched instance.
			emptyOds.loadFromCsvFile(rdr);
			loadedOk = true;
		} catch (Exception e) {
			System.out.println("Caught: " + e);
			loadedOk = false;
		} finally {
			if (rdr != null) {
				try {
					rdr.close();
				} catch (IOException e) {
					Assert.assertFalse("Cannot close BufferedReader -- Unexpected Exception: " + e, true);
				}
			}
		}
		
		Assert.assertThat("Loaded File", loadedOk, CoreMatchers.equalTo(expectOk));
		// Expects 366 records: 365 from the loop plus the extra 2000 row.
		Assert.assertThat("Got all records", emptyOds.getNumberOfDataValues(), CoreMatchers.equalTo(expectTestFileDataCount));
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.ObservedDataSource#createKey(int, int)}.
	 */
	@Test
	public void testCreateKey() {
		int sourceYear;
		int sourceJday;
		int actualYear;
		int actualJday;
		int intermediate;
		
		// The decode below assumes key = year * 1000 + jday. For example, (2001, 60) -> 2001060.
		// That only splits cleanly while jday stays below 1000.
		for (sourceYear = 1700; sourceYear < 3000; ++sourceYear) {
			for (sourceJday = 1; sourceJday < 367; ++sourceJday) {
				int key = ObservedDataSource.createKey(sourceYear, sourceJday);

				//
				// Re-determine year+jday from the key.
				//
				intermediate = key / 1000;
				actualYear = key / 1000;
				// The jday is the remainder after removing year * 1000.
				actualJday = key - (intermediate * 1000);

				Assert.assertThat(actualYear, CoreMatchers.equalTo(sourceYear));
				Assert.assertThat(actualJday, CoreMatchers.equalTo(sourceJday));
			}
		}
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.ObservedDataSource#clearDataState()}.
	 */
	@Test
	public void testClearDataState() {
		// Uses its own instance so that clearing leaves the shared loadedOds alone.
		ObservedDataSource testOds = createLoadedOds(sbTestFileData);

		Assert.assertThat("Confirm Loaded", testOds.getNumberOfDataValues(), CoreMatchers.not(CoreMatchers.equalTo(0)));
		
		testOds.clearDataState();
		
		Assert.assertThat("Confirm Cleared", testOds.getNumberOfDataValues(), CoreMatchers.equalTo(0));
		Assert.assertThat(emptyOds.obsData.size(), CoreMatchers.equalTo(0));
		Assert.assertThat(emptyOds.minYear, CoreMatchers.equalTo(Integer.MAX_VALUE));
		Assert.assertThat(emptyOds.minJday, CoreMatchers.equalTo(Integer.MAX_VALUE));
		Assert.assertThat(emptyOds.minVal, CoreMatchers.equalTo(Double.MAX_VALUE));
		Assert.assertThat(emptyOds.maxYear, CoreMatchers.equalTo(Integer.MIN_VALUE));
		Assert.assertThat(emptyOds.maxJday, CoreMatchers.equalTo(Integer.MIN_VALUE));
		Assert.assertThat(emptyOds.maxVal, CoreMatchers.equalTo(-Double.MAX_VALUE));

	}

	/**
	 * A load that stops at an unparsable row leaves no source under its key and returns null.
	 */
	@Test
	public void testManagerKeepsNoSourceFromAFailedLoad() throws IOException {
		File csv = File.createTempFile("observed", ".csv");
		csv.deleteOnExit();
		Files.write(csv.toPath(), Arrays.asList("1996,1,1.5", "1996,2,x"));
		ObservedDataSourceManager manager = new ObservedDataSourceManager();
		Assert.assertNull(manager.loadFromCsvFile("flow", csv.getPath(), false));
		Assert.assertFalse(manager.hasDataSource("flow"));
	}
}
