package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertThat;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A test case for SpatialDataArrayLineLoader
 * 
 */
public class SpatialDataArrayLineLoaderTest {
	public static final String expectClassName = "SpatialDataArrayLineLoader";

	/**
	 * Ten values, matching the ten rows the tests allocate.
	 */
	public static final String validDataText = "0.0 1.1 2.2 3.3 4.4 5.5 6.6 7.7 8.8 9.9";
	public static final float[] expectValidData = { 0.0f, 1.1f, 2.2f, 3.3f, 4.4f, 5.5f, 6.6f, 7.7f, 8.8f, 9.9f };

	/**
	 * The comma in "8,8" makes token 8 fail to parse, so elements 8 and 9 keep the array default
	 * 0.0f. badDataIndex is that token's position.
	 */
	public static final String badDataText = "0.0 1.1 2.2 3.3 4.4 5.5 6.6 7.7 8,8 9.9";
	public static final int badDataIndex = 8;
	public static final float[] expectBadData = { 0.0f, 1.1f, 2.2f, 3.3f, 4.4f, 5.5f, 6.6f, 7.7f, 0.0f, 0.0f };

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
	}

	/**
	 * @throws java.lang.Exception
	 */
	@After
	public void tearDown() throws Exception {
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.SpatialDataArrayLineLoader#SpatialDataArrayLineLoader(float[][], int)}.
	 */
	@Test
	public void testSpatialDataArrayLineLoader() {
		boolean exceptionThrown = false;
		try {
			float[][] data = new float[expectValidData.length][1];
			SpatialDataArrayLineLoader lineLoader = new SpatialDataArrayLineLoader(data, 0);
			assertThat("Check Data Length", lineLoader.getDataLength(), equalTo(data.length));

		} catch (Exception ex) {
			exceptionThrown = true;
		}

		assertThat("Expect no exception", exceptionThrown, equalTo(false));
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.SpatialDataArrayLineLoader#applyData(int, java.lang.String)}.
	 */
	@Test
	public void testApplyData() {
		int totalLayers = 4;

		// Apply to each layer in turn; the other layers must stay empty
		for (int iValidLayer = 0; iValidLayer < totalLayers; iValidLayer++) {
			boolean exceptionThrown = false;
			int totalElementCount = 0;
			try {
				// A new array each pass keeps data from an earlier layer out of this check.
				float[][] data = new float[expectValidData.length][totalLayers];
				SpatialDataArrayLineLoader lineLoader = new SpatialDataArrayLineLoader(data, iValidLayer);
				assertThat("Check Data Length", lineLoader.getDataLength(), equalTo(data.length));

				// Starting at 0 makes the return value equal the number of elements stored.
				totalElementCount = lineLoader.applyData(totalElementCount, validDataText);
				assertThat("Check elements read", totalElementCount, equalTo(expectValidData.length));

				// Verify that only the valid layer contains the expected data
				for (int iLayer = 0; iLayer < totalLayers; iLayer++) {
					for (int iElement = 0; iElement < expectValidData.length; iElement++) {
						float expectValue = iLayer == iValidLayer ? expectValidData[iElement] : 0.0f;
						float actualValue = data[iElement][iLayer];
						String msg = "Check " + (iLayer == iValidLayer ? "Valid" : "Invalid") + " iLayer=" + iLayer + " iElement=" + iElement;
						assertThat(msg, actualValue, equalTo(expectValue));
					}
				}

			} catch (Exception ex) {
				// Failed assertions are Errors, not Exceptions, so they propagate past this catch;
				// only exceptions from the loader set the flag.
				exceptionThrown = true;
			}

			assertThat("Expect no exception", exceptionThrown, equalTo(false));
		}
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.SpatialDataArrayLineLoader#applyData(int, java.lang.String)}.
	 * 
	 * Verifies that a RuntimeException is thrown if badDataText cannot parse values.
	 */
	@Test
	public void testApplyDataException() {
		int totalLayers = 1;
		int iValidLayer = 0;
		boolean exceptionThrown = false;
		int totalElementCount = 0;
		float[][] data = null;
		try {
			data = new float[expectBadData.length][totalLayers];
			SpatialDataArrayLineLoader lineLoader = new SpatialDataArrayLineLoader(data, 0);
			assertThat("Check Data Length", lineLoader.getDataLength(), equalTo(data.length));

			// applyData throws before the assignment, so totalElementCount stays 0, as checked
			// below.
			totalElementCount = lineLoader.applyData(totalElementCount, badDataText);

		} catch (RuntimeException ex) {
			exceptionThrown = true;
			System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
			// The class name is only in the loader's own wrapper message, so this shows the parse
			// failure was rewrapped rather than passed on raw.
			assertThat("Exception text contains correct name", ex.toString().contains(expectClassName), equalTo(true));
		} catch (Exception ex) {
			System.out.println("FAIL! Unexpected Exception: " + ex.toString());
		}

		assertThat("Expect exception", exceptionThrown, equalTo(true));
		assertThat("Total Element not incremented", totalElementCount, equalTo(0));

		// Verify that the data layer contains the expected data up to the bad data
		for (int iElement = 0; iElement < expectValidData.length; iElement++) {
			float expectValue = iElement < badDataIndex ? expectValidData[iElement] : 0.0f;
			float actualValue = data[iElement][0];
			String msg = "Check iElement=" + iElement;
			assertThat(msg, actualValue, equalTo(expectValue));
		}
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.SpatialDataArrayLineLoader#applyData(int, java.lang.String)}.
	 * 
	 * Verifies that an exception is thrown if an undefined layer is accessed.
	 */
	@Test
	public void testApplyDataBadLayer() {
		boolean exceptionThrown = false;
		try {
			float[][] data = new float[expectValidData.length][1];
			// Writing data[0][1] into a one-column array throws inside applyData's try block,
			// where it is rewrapped with the class name.
			SpatialDataArrayLineLoader lineLoader = new SpatialDataArrayLineLoader(data, 1); // Layer1 is out of bounds!
			lineLoader.applyData(0, validDataText);

		} catch (Exception ex) {
			exceptionThrown = true;
			System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
			assertThat("Exception text contains correct name", ex.toString().contains(expectClassName), equalTo(true));
		}

		assertThat("Expect exception", exceptionThrown, equalTo(true));
	}

	/**
	 * Test method for {@link gov.zenleza.velmautils.SpatialDataArrayLineLoader#applyData(int, java.lang.String)}.
	 * 
	 * Verifies that an exception is thrown if a negative start index is given.
	 */
	@Test
	public void testApplyDataBadStartIndex() {
		boolean exceptionThrown = false;
		try {
			float[][] data = new float[expectValidData.length][1];
			SpatialDataArrayLineLoader lineLoader = new SpatialDataArrayLineLoader(data, 0);
			// A negative start is rejected before any token is parsed.
			lineLoader.applyData(-1, validDataText);

		} catch (Exception ex) {
			exceptionThrown = true;
			System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
			assertThat("Exception text contains correct name", ex.toString().contains(expectClassName), equalTo(true));
		}

		assertThat("Expect exception", exceptionThrown, equalTo(true));
	}

}
