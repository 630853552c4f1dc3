package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.notNullValue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Performs tests on the {@link DemComparator} class.
 */
public class DemComparatorTest {

	/**
	 * Static but reassigned before every test by setUp, so tests do not share altered state.
	 */
	private static ITopographicData uniformGrid = null;
	private static ITopographicData pyramidGrid = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
		// data used for readability and comparability of tests
		uniformGrid = new ITopoDemStub(4, 4, new double[]{1.0, 1.0, 1.0, 1.0,
														  1.0, 1.0, 1.0, 1.0,
														  1.0, 1.0, 1.0, 1.0,
														  1.0, 1.0, 1.0, 1.0});
		// The four centre cells (indices 5, 6, 9, 10) are 3.0 and the border is 1.0, for 4 by 4
		// row-major data.
		pyramidGrid = new ITopoDemStub(4, 4, new double[]{1.0, 1.0, 1.0, 1.0,
														  1.0, 3.0, 3.0, 1.0,
														  1.0, 3.0, 3.0, 1.0,
														  1.0, 1.0, 1.0, 1.0});

	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testDemComparator() {
		// creates and tests the underlying dem
		// using the ctor
		DemComparator dcom = new DemComparator(uniformGrid);
		Assert.assertThat("ctor call completed ok?", dcom, notNullValue());
	}

	@Test
	public void testCompare() {
		// compare is based on getDemAt():
		//     equal DEM values => ordered by descending cell index
		//     higher DEM value first
		DemComparator uniCom = new DemComparator(uniformGrid);
		// Stops at cellCount-1 so c2 = c1+1 stays in range, covering pairs 0-1 up to 14-15.
		for(int c1=0; c1<uniformGrid.getCellCount()-1; c1++) {
			int c2 = c1+1;
			// On a flat grid only the index tie-break decides: the lower index gets 1 and so sorts
			// after.
			Assert.assertThat(String.format("uniform DEM (c1=%1$s,c2=%2$s)", c1, c2), uniCom.compare(c1, c2), equalTo(1));
			Assert.assertThat(String.format("uniform DEM (c2=%1$s,c1=%2$s)", c2, c1), uniCom.compare(c2, c1), equalTo(-1));
			Assert.assertThat(String.format("uniform DEM (c1=%1$s,c1=%2$s)", c1, c1), uniCom.compare(c1, c1), equalTo(0));
		}
		
		DemComparator pyrCom = new DemComparator(pyramidGrid);
		// Cell 11 is border (1.0) and cell 10 is centre (3.0), so the higher cell 10 comes first.
		Assert.assertThat("(lower dem, higher dem)", pyrCom.compare(11, 10), equalTo(1));
		Assert.assertThat("(higher dem, lower dem)", pyrCom.compare(10, 11), equalTo(-1));
		// In the uniform grid, index tie-break gives compare(11, 10) = -1, the opposite of the
		// pyramid result, which shows elevation outranks index.
		Assert.assertThat(pyrCom.compare(11, 10), not(equalTo(uniCom.compare(11, 10))));
		Assert.assertThat(pyrCom.compare(10, 11), not(equalTo(uniCom.compare(10, 11))));
		
	}

	@Test
	public void testEqualsObject() {
		// created three different objects
		// two from same data
		// proves same object relationship to itself
		// proves different info different array construction
		DemComparator uniCom = new DemComparator(uniformGrid);
		DemComparator dupCom = new DemComparator(uniformGrid);
		DemComparator pyrCom = new DemComparator(pyramidGrid);
		Assert.assertThat("same object", uniCom.equals(uniCom), equalTo(true));
		Assert.assertThat("different objects", uniCom.equals(pyrCom), equalTo(false));
		// Same grid, different instances: false, confirming equals uses identity.
		Assert.assertThat("differnt objects constructed from same data", uniCom.equals(dupCom), equalTo(false));
	}

    /**
     * Mock implementation of the {@link ITopographicData} interface.
     */
    class ITopoDemStub implements ITopographicData{

    	/**
    	 * The array is kept, not copied, so later changes by the caller show through.
    	 */
    	private double[] data = null;
    	private int nrows;
    	private int ncols;
    	
    	public ITopoDemStub(int nrows, int ncols, double[] data) {
    		this.nrows = nrows;
    		this.ncols = ncols;
    		this.data = data;
    	}
    	
		@Override
		public double getValueAt(int iCell) {
			return data[iCell];
		}

		@Override
		public void setValueAt(int iCell, double value) {
			// do nothing .. it is read-only
		}

		@Override
		public double getValueAt(int xCell, int yCell) {
			// not used
			return 0.0;
		}

		@Override
		public void setValueAt(int xCell, int yCell, double value) {
			// do nothing .. it is read-only
		}

		@Override
		public int getColCount() {
			return ncols;
		}

		@Override
		public int getRowCount() {
			return nrows;
		}

		@Override
		public int getCellCount() {
			// Cell count comes from the data length, not nrows * ncols, so a mismatched array is
			// not detected.
			return data.length;
		}

		@Override
		public int getCellIndex(int xCell, int yCell) {
			// not used
			return 0;
		}

		@Override
		public int getColIndex(int iCell) {
			// not used
			return 0;
		}

		@Override
		public int getRowIndex(int iCell) {
			// not used
			return 0;
		}

		@Override
		public int getAdjacentCellIndex(int iCell, int kDirection) {
			// not used
			return 0;
		}

		@Override
		public int[] getAdjacentCellIndices(int iCell) {
			// not used
			return null;
		}

		@Override
		public double getXll() {
			// not used
			return 0;
		}

		@Override
		public double getYll() {
			// not used
			return 0;
		}

		@Override
		public boolean isLlCenter() {
			// not used
			return false;
		}

		@Override
		public float getCellSize() {
			// not used
			return 0;
		}

		@Override
		public double getNoDataValue() {
			// not used
			return 0;
		}

		@Override
		public double getDemAt(int iCell) {
			return data[iCell];
		}

		@Override
		public void setDemAt(int iCell, double value) {
			// do nothing .. it is read-only
		}

		@Override
		public double getFaccAt(int iCell) {
			// not used
			return 0;
		}

		@Override
		public void setFaccAt(int iCell, double value) {
			// not used
		}

		@Override
		public int getFidAt(int iCell) {
			// not used
			return 0;
		}

		@Override
		public void setFidAt(int iCell, int value) {
			// do nothing .. it is read-only
		}
		
		@Override
		public int getFdirAt(int iCell) {
			// not used
			return 0;
		}

		@Override
		public void setFdirAt(int iCell, int value) {
			// do nothing .. it is read-only
		}

		@Override
		public double dd(int kDirection) {
			// not used
			return 0;
		}

		@Override
		public double cl(int kDirection) {
			// not used
			return 0;
		}

		@Override
		public boolean isSidSupported() {
			// not used
			return false;
		}

		@Override
		public int getSidCount() {
			// not used
			return 0;
		}

		@Override
		public int getSidAt(int iCell) {
			// not used
			return 0;
		}

		@Override
		public int getOutletX() {
			// not used
			return 0;
		}

		@Override
		public void setOutletX(int xCell) {
			// not used
		}

		@Override
		public int getOutletY() {
			// not used
			return 0;
		}

		@Override
		public void setOutletY(int yCell) {
			// not used
		}

		@Override
		public int getOutletI() {
			// not used
			return 0;
		}    	
    	
    }

}
