/*
 * Runs ProcessDemAlternate.doProcessDem on the Winant 10 m reference DEM, with the computation
 * domain set without a border mask, and compares the resulting DEM and flow-direction grids with
 * reference arrays.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.Reference_OR_Winant_10mSquareBuffer;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcessDemAlternateTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testDoProcessDem() {
		boolean expectThrow = false;
		boolean actualThrow = false;
		try
		{
			PdemState pds = PdemStateTest.createPdemStateForTesting(Reference_OR_Winant_10mSquareBuffer.rawDemDataText);
			// Checking the parsed input first means a later mismatch points at processing rather
			// than loading.
			PdemStateTest.confirmDemData("Winant10m : confirm raw dem values", pds, Reference_OR_Winant_10mSquareBuffer.rawDemData);
			pds.doSetComputationDomain();
			ProcessDemAlternate.doProcessDem(pds);
			PdemStateTest.confirmDemData("Winant10m : confirm altFlat dem values", pds, Reference_OR_Winant_10mSquareBuffer.demStdFlat);
			PdemStateTest.confirmFdirData("Winant10m : confirm fdir values after altFlat", pds, Reference_OR_Winant_10mSquareBuffer.pdemStdFdir);
		}
		catch (Exception e)
		{
			// Only Exception is caught here; an AssertionError from a confirm helper is an Error,
			// so it fails the test directly instead of setting this flag.
			actualThrow = true;
			e.printStackTrace();
		}
		Assert.assertThat("This test should NOT throw exception", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

}
