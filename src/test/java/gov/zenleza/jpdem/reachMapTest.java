/*
 * Each test loads a fresh PdemState from the reference watershed DEM text in setUp, runs the
 * computation-domain step, then either the single-flow-direction pass or the ALT flow accumulator,
 * and finally a reachMap routine, comparing the result cell by cell with reference arrays. Steps
 * run in that order because the later routines read the domain and flow-direction grids the
 * earlier ones fill. Failed assertions throw AssertionError, which catch(Exception) does not trap,
 * so they fail the test directly; only other exceptions reach the closing "should not throw"
 * check.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.FlowAccumulatorLegacyEngine;
import gov.zenleza.velmautils.Reference_OR_BlueRiver_WS10;

import java.util.List;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class reachMapTest {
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
	}
	
	@Test
	public void testMetaTestWs10Source() {
		// Checks the first 576 cells, confirming the loaded DEM matches the reference array before
		// other tests rely on it.
		for (int iCell=0; iCell< 576; iCell+=1) {
			double expect = Reference_OR_BlueRiver_WS10.demStdFlat[iCell];
			double actual = pdsWs10.getDemAt(iCell);
			String msg = String.format("Verify Test Data: iCell=%1$s expect=%2$s actual=%3$s",iCell,expect,actual);
			Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));
		}
	}

	@Test
	public void testSetPdemAsReachMap() {
		boolean expectThrow=false;
		boolean actualThrow=false;
		try {
			pdsWs10.doSetComputationDomain();
			// The outlet coordinates (4,16) are the same cell later passed to getCellIndex in the
			// other tests.
			pdsWs10.setOutletX(4);
			pdsWs10.setOutletY(16);
			IFlowAccumulator altFlow = FlowAccumulatorFactory.create(FlowAccumulatorFactory.FlowMode.ALT);
			altFlow.flowAccumulate(pdsWs10);
			reachMap.setPdemAsReachMap(pdsWs10, pdsWs10.getOutletX(), pdsWs10.getOutletY());
			// Only the first 162 cells are compared.
			for (int iCell=0; iCell< 162; iCell+=1) {
				// The reference value is narrowed to float before comparing with -9999.0, and such
				// no-data cells are expected to read back as 0.
				boolean isNoData = (float)Reference_OR_BlueRiver_WS10.autoDlnReachIds[iCell] == -9999.0;
				double expect = isNoData ? 0 : Reference_OR_BlueRiver_WS10.autoDlnReachIds[iCell];
				// After setPdemAsReachMap the reach ids are read back through getDemAt, so the DEM
				// grid itself holds the reach map here.
				double actual = pdsWs10.getDemAt(iCell);
				String msg = String.format("Verify reachMapp'ed Data: iCell=%1$s expect=%2$s actual=%3$s",iCell,expect,actual);
				Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));
			}
		} catch (Exception e) {
			actualThrow=true;
			e.printStackTrace();
		}
		Assert.assertThat("setPdemAsReachMap should NOT throw", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

	@Test
	public void testDelineationPixels() {
		boolean expectThrow=false;
		boolean actualThrow=false;
		try {
			pdsWs10.doSetComputationDomain();
			IFlowAccumulator altFlow = FlowAccumulatorFactory.create(FlowAccumulatorFactory.FlowMode.ALT);
			altFlow.flowAccumulate(pdsWs10);
			List<Integer> actual = reachMap.delineationPixels(pdsWs10, pdsWs10.getCellIndex(4, 16));
			// Sorting by natural order makes the comparison independent of the order in which
			// delineationPixels collects the cells.
			actual.sort(null);
			Assert.assertThat("delinationPixels count correct?", actual.size(), CoreMatchers.equalTo(162));
			for (int i=0; i<162; ++i) {
				int expect = Reference_OR_BlueRiver_WS10.deliJpdemExp[i];
				String msg = String.format("Verify reachMapp'ed Data: iCell=%1$s expect=%2$s actual=%3$s",i,expect,actual.get(i));
				Assert.assertThat(msg, actual.get(i), CoreMatchers.equalTo(expect));
			}
		} catch (Exception e) {
			actualThrow=true;
			e.printStackTrace();
		}
		Assert.assertThat("Should NOT throw", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

	@Test
	public void testCfacc() {
		boolean expectThrow=false;
		boolean actualThrow=false;
		try {
			pdsWs10.doSetComputationDomain();
			sfdPdem2.doSingleFlowDirection(pdsWs10);
			// cfacc returns a new accumulation array instead of writing into the state.
			double[] actualFacc = reachMap.cfacc(pdsWs10, pdsWs10.getCellIndex(4, 16));
			PdemStateTest.confirmFaccData("reachMap.cfacc", actualFacc, Reference_OR_BlueRiver_WS10.facc);
		} catch (Exception e) {
			actualThrow=true;
			e.printStackTrace();
		}
		Assert.assertThat("Should NOT throw", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

	@Test
	public void testCfaccCrossCheck() {
		boolean expectThrow=false;
		boolean actualThrow=false;
		try {
			pdsWs10.doSetComputationDomain();
			sfdPdem2.doSingleFlowDirection(pdsWs10);
			pdsWs10.setOutletX(4); pdsWs10.setOutletY(16);
			// The legacy engine reads the outlet from the state, so setOutletX/Y must come before
			// this call.
			double[] actualFacc = FlowAccumulatorLegacyEngine.createFacc(pdsWs10);
			PdemStateTest.confirmFaccData("reachMap vs VelmaUtils cfacc cross-check", actualFacc, Reference_OR_BlueRiver_WS10.facc);
		} catch (Exception e) {
			actualThrow=true;
			e.printStackTrace();
		}
		Assert.assertThat("Should NOT throw", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

	@Test
	public void testCfaccNew() {
		boolean expectThrow=false;
		boolean actualThrow=false;
		try {
			pdsWs10.doSetComputationDomain();
			sfdPdem2.doSingleFlowDirection(pdsWs10);
			pdsWs10.setOutletX(4); pdsWs10.setOutletY(16);
			// cfaccNew fills an array the caller allocates, sized to the full cell count.
			double[] actualFacc = new double[pdsWs10.getCellCount()];
			reachMap.cfaccNew(pdsWs10, actualFacc);
			PdemStateTest.confirmFaccData("reachMap.cfaccNew", actualFacc, Reference_OR_BlueRiver_WS10.facc);
		} catch (Exception e) {
			actualThrow=true;
			e.printStackTrace();
		}
		Assert.assertThat("Should NOT throw", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

}
