/*
 * Runs the Winant 10 m reference DEM through the full processing pipeline. It loads the raw text,
 * checks the raw values, sets the computation domain, runs doProcessDem, and compares the
 * flattened DEM and the flow directions with the stored reference arrays.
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

public class ProcessDemPdem2Test {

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
		// Any Exception is printed and recorded, so the assertion fails. AssertionError and other
		// Errors are not Exceptions and pass straight through this catch.
		try {
			PdemState pds = PdemStateTest.createPdemStateForTesting(Reference_OR_Winant_10mSquareBuffer.rawDemDataText);
			PdemStateTest.confirmDemData("Winant10m : confirm raw dem values", pds, Reference_OR_Winant_10mSquareBuffer.rawDemData);
			pds.doSetComputationDomain();
			ProcessDemPdem2.doProcessDem(pds);
			PdemStateTest.confirmDemData("Winant10m : confirm stdFlat dem values", pds, Reference_OR_Winant_10mSquareBuffer.demStdFlat);
			PdemStateTest.confirmFdirData("Winant10m : confirm fdir values after stdFlat", pds, Reference_OR_Winant_10mSquareBuffer.pdemStdFdir);
		} catch (Exception e) {
			actualThrow = true;
			e.printStackTrace();
		}
		Assert.assertThat("This test should NOT throw exception", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

}
