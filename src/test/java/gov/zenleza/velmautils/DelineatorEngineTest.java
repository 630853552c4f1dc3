package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Assert;
import org.junit.Test;

public class DelineatorEngineTest {
	
	/**
	 * Read-only fixture backed by reference arrays for a 24 by 24 grid; every setter throws, so
	 * any engine method that writes through the topo object fails here.
	 */
	private class Reference_BlueRiver_WS10_Topo implements ITopographicData {

		private static final String READ_ONLY_MSG_TEXT = "Reference ITopographicData object is read-only";
		
		private final DdValue dd = new DdValue(30.0);
		private final ClValue cl = new ClValue(30.0);
		
		private static final double XLL = 558832.11763088;
		private static final double YLL = 4896005.080683;
		private static final boolean IS_LL_CENTER = false;
	
		@Override
		public double getValueAt(int iCell) {
			// Both value and DEM accessors read the same array, so getValueAt and getDemAt agree
			// in this fixture.
			return Reference_OR_BlueRiver_WS10.demStdFlat[iCell];
		}

		@Override
		public void setValueAt(int iCell, double value) {
			throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
		}

		@Override
		public double getValueAt(int xCell, int yCell) {
			return this.getValueAt(getCellIndex(xCell, yCell));
		}

		@Override
		public void setValueAt(int xCell, int yCell, double value) {
			throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
		}

		@Override
		public int getColCount() {
			return 24;
		}

		@Override
		public int getRowCount() {
			return 24;
		}

		@Override
		public int getCellCount() {
			// 24 * 24 = 576 cells, indices 0 to 575.
			return getColCount() * getRowCount();
		}

		@Override
		public int getCellIndex(int xCell, int yCell) {
			return GridUtils.getCellIndex(xCell, yCell, 24, 24);
		}

		@Override
		public int getColIndex(int iCell) {
			return GridUtils.getColIndex(iCell, 24, 24);
		}

		@Override
		public int getRowIndex(int iCell) {
			return GridUtils.getRowIndex(iCell, 24, 24);
		}

		@Override
		public int getAdjacentCellIndex(int iCell, int kDirection) {
			return GridUtils.getAdjacentCellIndex(iCell, kDirection, 24, 24);
		}

		@Override
		public int[] getAdjacentCellIndices(int iCell) {
			return GridUtils.getAdjacentCellIndices(iCell, 24, 24);
		}

		@Override
		public double getXll() {
			return XLL;
		}

		@Override
		public double getYll() {
			return YLL;
		}

		@Override
		public boolean isLlCenter() {
			return IS_LL_CENTER;
		}

		@Override
		public float getCellSize() {
			return 30.0F;
		}

		@Override
		public double getNoDataValue() {
			return -9999.0;
		}

		@Override
		public double getDemAt(int iCell) {
			return Reference_OR_BlueRiver_WS10.demStdFlat[iCell];
		}

		@Override
		public void setDemAt(int iCell, double value) {
			throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
		}

		@Override
		public double getFaccAt(int iCell) {
			return Reference_OR_BlueRiver_WS10.facc[iCell];
		}
		
		@Override
		public void setFaccAt(int iCell, double value) {
			throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
		}
		
		@Override
		public int getFidAt(int iCell) {
			return Reference_OR_BlueRiver_WS10.fid[iCell];
		}

		@Override
		public void setFidAt(int iCell, int value) {
			throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
		}

		@Override
		public int getFdirAt(int iCell) {
			return Reference_OR_BlueRiver_WS10.fdir[iCell];
		}

		@Override
		public void setFdirAt(int iCell, int value) {
			throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
		}

		@Override
		public double dd(int kDirection) {
			return dd.dd(kDirection);
		}

		@Override
		public double cl(int kDirection) {
			return cl.cl(kDirection);
		}

		@Override
		public boolean isSidSupported() {
			return true;
		}

		@Override
		public int getSidCount() {
			// Must equal the length of the reference delineation, since testCreateSid reads this
			// many entries from the result.
			return 162;
		}

		@Override
		public int getSidAt(int iCell) {
			return Reference_OR_BlueRiver_WS10.sid[iCell];
		}

		@Override
		public int getOutletX() {
			return 4;
		}

		@Override
		public void setOutletX(int xCell) {
			throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
		}

		@Override
		public int getOutletY() {
			return 16;
		}

		@Override
		public void setOutletY(int yCell) {
			throw new UnsupportedOperationException(READ_ONLY_MSG_TEXT);
		}

		@Override
		public int getOutletI() {
			// Cell index of column 4, row 16 as mapped by GridUtils.getCellIndex.
			return getCellIndex(getOutletX(), getOutletY());
		}
	}

	@Test
	public void testCreateDelineation() {
		
		Reference_BlueRiver_WS10_Topo topo = new Reference_BlueRiver_WS10_Topo();
		
		// Expected indices come in reference order, which need not match the breadth-first order,
		// hence both lists are sorted below.
		List<Integer> expect = Arrays.stream(Reference_OR_BlueRiver_WS10.deliJpdemExp).boxed().collect(Collectors.toList()); 
		List<Integer> actual = DelineatorEngine.createDelineation(topo, topo.getOutletI());				
	
		// Delineated cells should match each other -- even though sorting arrays and lists is not ideal,
		// for the equalTo() hamcrest matcher used on lists the order of the elements is part of the equality condition.
		// As such, for the delineation cell sequence we just want the delineated areas to be equal in spite of the 
		// order of the expected and actual results.
		// It is deemed simpler to sort the lists for both expected and actual and then do a simple equality test.
		Collections.sort(expect);
		Collections.sort(actual);
		
		Assert.assertThat(actual, equalTo(expect));
	}
	
	@Test
	public void testCreateFidGrid() {
		
		Reference_BlueRiver_WS10_Topo topo = new Reference_BlueRiver_WS10_Topo();
		
		// Compared against the stored fid array cell by cell, so every non-delineated cell must be
		// -1 there too.
		int[] actual = DelineatorEngine.createFidGrid(topo, topo.getOutletI());
				
		for (int iCell=0; iCell < topo.getCellCount(); iCell++) {
			Assert.assertThat("At iCell="+iCell, actual[iCell], equalTo(topo.getFidAt(iCell)));
		}     
	}

	@Test
	public void testSetFidGridIntArrayListOfInteger() {
		
		Reference_BlueRiver_WS10_Topo topo = new Reference_BlueRiver_WS10_Topo();
		List<Integer> dlnCells = DelineatorEngine.createDelineation(topo, topo.getOutletI());

		int [] actual = new int[topo.getCellCount()];
		// Prefilled with the no-data value so the test shows setFidGrid overwrites every cell, not
		// just the delineated ones.
		Arrays.fill(actual, ((int) topo.getNoDataValue()));
		
		DelineatorEngine.setFidGrid(actual, dlnCells );
				
		for (int iCell=0; iCell < topo.getCellCount(); iCell++) {
			Assert.assertThat("At iCell="+iCell, actual[iCell], equalTo(topo.getFidAt(iCell)));
		}     
	}

	@Test
	public void testCreateSidITopographicDataInt() {
		
		Reference_BlueRiver_WS10_Topo topo = new Reference_BlueRiver_WS10_Topo();
		List<Integer> actual = DelineatorEngine.createSid(topo, topo.getOutletI());
		
		for (int iSid=0; iSid < topo.getSidCount(); iSid++) {
			// Compared index by index, so the tie-break order of DemComparator matters here, not
			// only the set of cells.
			Assert.assertThat("At iSid="+iSid, actual.get(iSid), equalTo(topo.getSidAt(iSid)));
		}
	}

	/**
	 * Tests the DelineatorEngine.getCellsWithinDelineation() method.
	 */
	@Test
	public void testGetCellsWithinDelineation() {
		
		Reference_BlueRiver_WS10_Topo topo = new Reference_BlueRiver_WS10_Topo();

		// Every cell is a candidate, so the result should be exactly the delineation itself.
		List<Integer> iCandidates = IntStream.range(0,  topo.getCellCount()).boxed().collect(Collectors.toList());
		List<Integer> actual = DelineatorEngine.getCellsWithinDelineation(topo, topo.getOutletI(), iCandidates);
		List<Integer> expect = Arrays.stream(Reference_OR_BlueRiver_WS10.deliJpdemExp).boxed().collect(Collectors.toList()); 
		
		// Delineated cells should match each other -- even though sorting arrays and lists is not ideal,
		// for the equalTo() hamcrest matcher used on lists the order of the elements is part of the equality condition.
		// As such, for the delineation cell sequence we just want the delineated areas to be equal in spite of the 
		// order of the expected and actual results.
		// It is deemed simpler to sort the lists for both expected and actual and then do a simple equality test.
		Collections.sort(expect);
		Collections.sort(actual);
		
		Assert.assertThat(actual, equalTo(expect));
		
	}

}
