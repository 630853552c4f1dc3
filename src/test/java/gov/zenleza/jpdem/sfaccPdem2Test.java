/*
 * Checks that the standard accumulator, run after domain setup and flow directions on the
 * reference watershed, reproduces the stored accumulation values.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.Reference_OR_BlueRiver_WS10;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class sfaccPdem2Test {
	private PdemState pdsWs10;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
		pdsWs10 = PdemStateTest.createPdemStateForTesting( Reference_OR_BlueRiver_WS10.demDataText);
	}

	@After
	public void tearDown() throws Exception {
		pdsWs10=null;
	}
	
	@Test
	public void testDoSfacc() {
		// The steps must run in this order because doSfacc reads the domain mask, DEM and flow
		// directions they set.
		pdsWs10.doSetComputationDomain();
		sfdPdem2.doSingleFlowDirection(pdsWs10);
		sfaccPdem2.doSfacc(pdsWs10);
		PdemStateTest.confirmFaccData("Ws10", pdsWs10, Reference_OR_BlueRiver_WS10.faccJpdemStdFacc);
	}

}//class
