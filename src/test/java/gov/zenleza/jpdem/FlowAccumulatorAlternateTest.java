/*
 * Checks the alternate flow accumulator against reference facc values for the Ws10 DEM. A fresh
 * PdemState is built from embedded DEM text before each test.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.Reference_OR_BlueRiver_WS10;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FlowAccumulatorAlternateTest {
	private PdemState pdsWs10;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
		pdsWs10 = PdemStateTest.createPdemStateForTesting(Reference_OR_BlueRiver_WS10.demDataText);
	}

	@After
	public void tearDown() throws Exception {
		pdsWs10 = null;
	}

	@Test
	public void testFlowAccumulate() {
		// Same step order as the ALT accumulator in FlowAccumulatorFactory: computation domain,
		// then single flow direction, then accumulation.
		pdsWs10.doSetComputationDomain();
		sfdPdem2.doSingleFlowDirection(pdsWs10);
		FlowAccumulatorAlternate.flowAccumulate(pdsWs10);
		PdemStateTest.confirmFaccData("Ws10", pdsWs10, Reference_OR_BlueRiver_WS10.faccJpdemStdFacc);
	}
}
