package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AscGridTest {
	// Test Grid parameters - a small grid whose values follow a row.col pattern, which makes it easy to check that
	// values are in the right spot and that minZ/maxZ track changes to grid values.
	protected final int testGridRows = 7;
	protected final int testGridCols = 10;
	/**
	 * 7 x 10 gives 70 cells, numbered 0..69.
	 */
	protected final int testGridTotalCells = testGridRows * testGridCols;
	protected final int testGridLastCell = testGridTotalCells - 1;
	
	/**
	 * 15 is exactly representable as a float, so exact equality holds after the header round-trip.
	 */
	protected final float testGridCellSize = 15f;
	protected final double testGridXorigin = 10.7d;
	protected final double testGridYorigin = 7.1d;
	protected final boolean testGridIsLlCenter = false;
	protected final double testGridNoDataValue = -9999.0d;
	
	/**
	 * The header is built from the same constants the assertions use. NoData is cast to float,
	 * which is exact for -9999, so the value read back still equals testGridNoDataValue.
	 */
	protected final String testGridHeaderText = SpatialFileHeader.getStateText(testGridRows, testGridCols, testGridCellSize, testGridXorigin, testGridYorigin, testGridIsLlCenter, (float)testGridNoDataValue);
	protected final String testGridValuesText = "0.0 0.1 0.2 0.3 0.4 0.5 0.6 0.7 0.8 0.9\n" + 
	                                            "1.0 1.1 1.2 1.3 1.4 1.5 1.6 1.7 1.8 1.9\n" + 
	                                            "2.0 2.1 2.2 2.3 2.4 2.5 2.6 2.7 2.8 2.9\n" + 
	                                            "3.0 3.1 3.2 3.3 3.4 3.5 3.6 3.7 3.8 3.9\n" + 
	                                            "4.0 4.1 4.2 4.3 4.4 4.5 4.6 4.7 4.8 4.9\n" + 
	                                            "5.0 5.1 5.2 5.3 5.4 5.5 5.6 5.7 5.8 5.9\n" + 
	                                            "6.0 6.1 6.2 6.3 6.4 6.5 6.6 6.7 6.8 6.9\n";
	protected final String testGridText = testGridHeaderText + testGridValuesText;
	
	// The following are initialized in setUp() since instances of AscGrid are modified by the tests and so can not be
	// shared across tests.
	protected AscGrid ascBase = null;
	
	// Note: This is NOT a full ascGrid. No header is loaded.
	protected AscGrid ascEmpty = null;

	@SuppressWarnings("javadoc")
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@SuppressWarnings("javadoc")
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@SuppressWarnings("javadoc")
	@Before
	/**
	* Creates a loaded test grid and an empty grid.
	* <p>
	* Note: Instances of AscGrid CAN NOT be shared across tests, so they are created and loaded in setUp().
	*</p> 
	*/
	public void setUp() throws Exception {
		//Initialize for repeatable tests
		BufferedReader rdr = new BufferedReader(new StringReader(testGridHeaderText));
		SpatialFileHeader ascHeader = new SpatialFileHeader();
		ascHeader.load(rdr);
		rdr = new BufferedReader(new StringReader(testGridText));
		ascBase = new AscGrid();
		// The reader is given the full text, header lines included, while the header object was
		// loaded from a separate reader. The cell checks only pass if loadData reads past the
		// header lines itself before taking values.
		ascBase.loadData(rdr, ascHeader);
		
		ascEmpty = new AscGrid();
	}

	@SuppressWarnings("javadoc")
	@After
	public void tearDown() throws Exception {
	}

	/**
	* Prints to the console the contents of the base test grid.
	* <p>
	* Can be used to quickly visually inspect matching/non-matching cells in a grid.
	* </p>
	*/
	@SuppressWarnings("javadoc")
	protected void printGrid(AscGrid asc) {
		int iCell = 0;
		for (int iRow = 0; iRow < testGridRows; iRow++) {
			for (int iCol = 0; iCol < testGridCols; iCol++) {
				if (iCol != 0) { System.out.print(" "); }
				System.out.print(ascBase.getValueAt(iCell));
			    iCell++;
			}
			System.out.println();
		}
	}
	
	@Test
	public void testAscGridCtor() {
		AscGrid ascConstructed = new AscGrid();
		// An empty grid reports zero for everything except NoData, which defaults to -9999.
		confirmHeaderState("Empty ctor init=zeros", ascConstructed, false, 0, 0, 0f, 0d, 0d, -9999d);
	}

	@Test
	public void testAscGridCtorFullSpec() {
		int expectRows = 7;
		int expectCols = 5;
		float expectCell = 10.5f;  // Exactly representable as float, so an exact match is expected.
		double expectXll = 10001d;
		double expectYll = 20002d;
		double expectNoDataValue = -9.9d;
		
		// Argument order is rows, cols, cell size, yll, xll, NoData, with Y before X.
		// confirmHeaderState takes the same order, so a swap in either place would go unnoticed
		// when the two values are equal.
		AscGrid ascConstructed = new AscGrid(expectRows, expectCols, expectCell, expectYll, expectXll, expectNoDataValue);
		confirmHeaderState("Full Spec init=Zero", ascConstructed, true, expectRows, expectCols, expectCell, expectYll, expectXll, expectNoDataValue);
		
		// Test initialize contents: Defaults to zero since this constructor does NOT have an initial value arg.
		for (int iCell = 0; iCell < ascConstructed.getCellCount(); iCell++) {
			String msg = String.format("Default value iCell=%1$s", iCell);
			// The default fill is 0, not the NoData value of -9.9.
			Assert.assertThat(msg, ascConstructed.getValueAt(iCell), CoreMatchers.equalTo(0d));
		}
	}

	@Test
	public void testAscGridCtorFullSpecInitalValue() {
		// Initial value differs from the no-data value.
		int expectRows = 5;
		int expectCols = 7;
		float expectCell = 10.5f;  // Exactly representable as float, so an exact match is expected.
		double expectXll = 10001d;
		double expectYll = 20002d;
		double expectNoDataValue = -9999.0d;
		double expectInitialValue = 3.1415d;
		
		AscGrid ascConstructed = new AscGrid(expectRows, expectCols, expectCell, expectYll, expectXll, expectNoDataValue, expectInitialValue);
		confirmHeaderState("Full Spec init=" + expectInitialValue, ascConstructed, true, expectRows, expectCols, expectCell, expectYll, expectXll, expectNoDataValue);
		
		// Test initialize contents: All cells will be the same value as the initial
		for (int iCell = 0; iCell < ascConstructed.getCellCount(); iCell++) {
			String msg = String.format("Default value iCell=%1$s", iCell);
			Assert.assertThat(msg, ascConstructed.getValueAt(iCell), CoreMatchers.equalTo(expectInitialValue));
		}
		
		// Test initialize min and max are same since all values are the same.
		Assert.assertThat("zmin", ascConstructed.getMinZ(), CoreMatchers.equalTo(expectInitialValue));
		Assert.assertThat("zmax", ascConstructed.getMaxZ(), CoreMatchers.equalTo(expectInitialValue));
	}

	@Test
	public void testAscGridCtorFullSpecInitalNoData() {
		// Initial value matches the no-data value.
		int expectRows = 9;
		int expectCols = 3;
		float expectCell = 10.5f;  // Exactly representable as float, so an exact match is expected.
		double expectNoDataValue = -9.9d;
		double expectXll = 10001d;
		double expectYll = 20002d;
		
		// The initial value equals NoData, so no cell counts as data, yet minZ and maxZ are still
		// expected to equal NoData.
		AscGrid ascConstructed = new AscGrid(expectRows, expectCols, expectCell, expectYll, expectXll, expectNoDataValue, expectNoDataValue);
		confirmHeaderState("Full Spec init=NoData", ascConstructed, true, expectRows, expectCols, expectCell, expectYll, expectXll, expectNoDataValue);
		
		// Test initialize contents: Should be NoData
		for (int iCell = 0; iCell < ascConstructed.getCellCount(); iCell++) {
			String msg = String.format("Default value iCell=%1$s", iCell);
			Assert.assertThat(msg, ascConstructed.getValueAt(iCell), CoreMatchers.equalTo(expectNoDataValue));
		}
		
		// Test initialize min and max are same since all values are the same.
		Assert.assertThat("zmin", ascConstructed.getMinZ(), CoreMatchers.equalTo(expectNoDataValue));
		Assert.assertThat("zmax", ascConstructed.getMaxZ(), CoreMatchers.equalTo(expectNoDataValue));
	}

	@Test
	public void testAscGridCopyCtor() {
		// Copy of a non-empty instance
		AscGrid ascCopy = new AscGrid(ascBase);
		confirmExactCopy("base copied", ascCopy, ascBase);
		
		// Copy of null yields an empty instance
		ascCopy = new AscGrid(null);
		// -9999f widens to exactly -9999d, so the double comparison still holds.
		confirmHeaderState("null copy ctor", ascCopy, false, 0, 0, 0f, 0d, 0d, -9999f);
	}

	///
	///================== Test Support Methods ===========================
	/// The following methods support the testing methods above. 
	///

	/**
	* Asserts that the input grid instance matches the input header parameter values.
	*/
	@SuppressWarnings("javadoc")
	private void confirmHeaderState(String prefix, AscGrid grid1,
			                        boolean expectHasData,
			                        int expectRows, int expectCols, float expectCell, double expectYll, double expectXll,
			                        double expectNoDataValue) {
		Assert.assertThat(prefix + ": hasData", grid1.hasData(), CoreMatchers.equalTo(expectHasData));
		
		Assert.assertThat(prefix + ": rows", grid1.getRowCount(), CoreMatchers.equalTo(expectRows));
		Assert.assertThat(prefix + ": cols", grid1.getColCount(), CoreMatchers.equalTo(expectCols));
		Assert.assertThat(prefix + ": cell", grid1.getCellSize(), CoreMatchers.equalTo(expectCell));
		Assert.assertThat(prefix + ": ndata", grid1.getNoDataValue(), CoreMatchers.equalTo(expectNoDataValue));
		Assert.assertThat(prefix + ": xll", grid1.getXll(), CoreMatchers.equalTo(expectXll));
		Assert.assertThat(prefix + ": yll", grid1.getYll(), CoreMatchers.equalTo(expectYll));
		
		// The cell count must always be rows times cols, and 0 for an empty grid.
		Assert.assertThat(prefix + ": total cells", grid1.getCellCount(), CoreMatchers.equalTo(expectRows*expectCols));
	}
	
	/**
	* Asserts that the first grid's header state, cell values and minZ/maxZ match those of the second grid.
	*/
	@SuppressWarnings("javadoc")
	private void confirmExactCopy(String prefix, AscGrid grid1, AscGrid grid2) {
		confirmHeaderState(prefix, grid1, grid2.hasData(), grid2.getRowCount(), grid2.getColCount(), grid2.getCellSize(), grid2.getYll(), grid2.getXll(), grid2.getNoDataValue());
		// Test base grid contents
		for (int iCell = 0; iCell < grid1.getCellCount(); iCell++) {
			String msg = String.format("Default value iCell=%1$s", iCell);
			Assert.assertThat(msg, grid1.getValueAt(iCell), CoreMatchers.equalTo(grid2.getValueAt(iCell)));
		}
		Assert.assertThat(prefix + ": zmin", grid1.getMinZ(), CoreMatchers.equalTo(grid2.getMinZ()));
		Assert.assertThat(prefix + ": zmax", grid1.getMaxZ(), CoreMatchers.equalTo(grid2.getMaxZ()));
	}

	///
	///================== Test Methods ===========================
	///

	@Test
	public void testSetToEmpty() {
		Assert.assertThat(ascBase.hasData(), CoreMatchers.equalTo(true));
		Assert.assertThat(ascBase.getCellCount(), CoreMatchers.equalTo(testGridTotalCells));
		Assert.assertThat(ascBase.getRowCount(), CoreMatchers.equalTo(testGridRows));
		Assert.assertThat(ascBase.getColCount(), CoreMatchers.equalTo(testGridCols));
		// The values grow with cell index, so cell 0 is the minimum and the last cell is the
		// maximum.
		Assert.assertThat(ascBase.getValueAt(0), CoreMatchers.equalTo(ascBase.getMinZ()));
		Assert.assertThat(ascBase.getValueAt(testGridLastCell), CoreMatchers.equalTo(ascBase.getMaxZ()));
		
		ascBase.setToEmpty();
		
		Assert.assertThat(ascBase.hasData(), CoreMatchers.equalTo(false));
		Assert.assertThat(ascBase.getCellCount(), CoreMatchers.equalTo(0));
		Assert.assertThat(ascBase.getRowCount(), CoreMatchers.equalTo(0));
		Assert.assertThat(ascBase.getColCount(), CoreMatchers.equalTo(0));
		// After setToEmpty, minZ and maxZ reset to 0, not to NoData.
		Assert.assertThat(ascBase.getMinZ(), CoreMatchers.equalTo(0d));
		Assert.assertThat(ascBase.getMaxZ(), CoreMatchers.equalTo(0d));
	}
	
	@Test
	public void testSetDimensions() {
		// Confirm non-zero before testing for zero.
		Assert.assertThat("Confirm base and empty NOT same size", ascBase.getCellCount(), CoreMatchers.not(CoreMatchers.equalTo(ascEmpty.getCellCount())));
		
		// Zero dimensions make the grid match the empty instance and also reset minZ and maxZ to
		// 0.
		ascBase.setDimensions(0, 0, -9999d);
		Assert.assertThat("Confirm base and empty ARE same size", ascBase.getCellCount(), CoreMatchers.equalTo(ascEmpty.getCellCount()));
		Assert.assertThat("Confirm zmin zeroed", ascBase.getMinZ(), CoreMatchers.equalTo(0d));
		Assert.assertThat("Confirm zmax zeroed", ascBase.getMaxZ(), CoreMatchers.equalTo(0d));
	}

	@Test
	public void testHasData() {
		// Confirm for non-zero data then confirm for empty grid
		Assert.assertThat("Non-empty Grid", ascBase.hasData(), CoreMatchers.equalTo(true));
		Assert.assertThat("Empty Grid", ascEmpty.hasData(), CoreMatchers.equalTo(false));
	}

	@Test
	public void testGetCellCount() {
		// Confirm for non-zero data then confirm for empty grid
		Assert.assertThat("Non-empty Grid", ascBase.getCellCount(), CoreMatchers.equalTo(testGridTotalCells));
		Assert.assertThat("Empty Grid", ascEmpty.getCellCount(), CoreMatchers.equalTo(0));
	}

	@Test
	public void testGetRowCount() {
		// Confirm for non-zero data then confirm for empty grid
		Assert.assertThat("Non-empty Grid", ascBase.getRowCount(), CoreMatchers.equalTo(testGridRows));
		Assert.assertThat("Empty Grid", ascEmpty.getRowCount(), CoreMatchers.equalTo(0));
	}

	@Test
	public void testGetColCount() {
		// Confirm for non-zero data then confirm for empty grid
		Assert.assertThat("Non-empty Grid", ascBase.getColCount(), CoreMatchers.equalTo(testGridCols));
		Assert.assertThat("Empty Grid", ascEmpty.getColCount(), CoreMatchers.equalTo(0));
	}

	@Test
	public void testGetCellSize() {
		// Confirm for non-zero data then confirm for empty grid
		Assert.assertThat("Non-empty Grid", ascBase.getCellSize(), CoreMatchers.equalTo(testGridCellSize));
		Assert.assertThat("Empty Grid", ascEmpty.getCellSize(), CoreMatchers.equalTo(0f));
	}

	@Test
	public void testGetRowIndex() {
		// Test all cells from iCell= 0 to testGridTotalCells
		for (int iCell = 0; iCell < ascBase.getCellCount(); iCell++) {
			// Cells are numbered row by row, so for example iCell 23 with 10 columns is row 2, col
			// 3.
			int expectRow = iCell / testGridCols;
			int actualRow = ascBase.getRowIndex(iCell);
			String msgText = String.format("iCell=%1$s expectRow=%2$s actualRow=%3$s", iCell, expectRow, actualRow);
			Assert.assertThat(msgText, actualRow, CoreMatchers.equalTo(expectRow));
		}
	}

	@Test
	public void testGetColIndex() {
		// Test all cells from iCell= 0 to testGridTotalCells
		for (int iCell = 0; iCell < ascBase.getCellCount(); iCell++) {
			// With 10 columns, iCell 23 is column 3.
			int expectCol = iCell % testGridCols;
			int actualCol = ascBase.getColIndex(iCell);
			String msgText = String.format("iCell=%1$s expectCol=%2$s actualCol=%3$s", iCell, expectCol, actualCol);
			Assert.assertThat(msgText, actualCol, CoreMatchers.equalTo(expectCol));
		}
	}

	@Test
	public void testGetCellIndex() {
		int expectCell = 0;
		// Test all rows and cols of the test grid
		for (int iRow = 0; iRow < testGridRows; iRow++) {
			for (int iCol = 0; iCol < testGridCols; iCol++) {
				int actualCell = ascBase.getCellIndex(iRow, iCol);
				String msgText = String.format("iRow=%1$s iCol=%2s expect=%3$s actual=%4$s", iRow, iCol, expectCell, actualCell);
				Assert.assertThat(msgText, actualCell, CoreMatchers.equalTo(expectCell));
				expectCell++;
			}
		}
	}

	@Test
	public void testGetValueAtInt() {
		// Test all cells from iCell= 0 to testGridTotalCells
		int iCell = 0;
		for (int iRow = 0; iRow < testGridRows; iRow++) {
			for (int iCol = 0; iCol < testGridCols; iCol++) {
				// Build the expected iRow.iCol value. Requires that the test grid data follows the row.col pattern.
				String textVal = String.format("%1$s.%2$s", iRow, iCol);
				double expectVal = Double.parseDouble(textVal);
				double actualVal = ascBase.getValueAt(iCell);
				String msgText = String.format("iRow=%1$s iCol=%2$s iCell=%3$s expect=%4$s actual=%5$s", iRow, iCol, iCell, expectVal, actualVal);
				Assert.assertThat(msgText, actualVal, CoreMatchers.equalTo(expectVal));

				iCell++;
			}
		}
	}

	@Test
	public void testGetValueAtIntInt() {
		// Build the expected iRow.iCol value. Requires that the test grid data follows the row.col pattern.
		for (int iRow = 0; iRow < testGridRows; iRow++) {
			for (int iCol = 0; iCol < testGridCols; iCol++) {
				String textVal = String.format("%1$s.%2$s", iRow, iCol);
                double expectVal = Double.parseDouble(textVal);
				double actualVal = ascBase.getValueAt(iRow, iCol);
				String msgText = String.format("iRow=%1$s iCol=%2$s expect=%3$s actual=%4$s", iRow, iCol, expectVal, actualVal);
				Assert.assertThat(msgText, actualVal, CoreMatchers.equalTo(expectVal));
			}
		}
	}

	@Test
	public void testIsNoDataAt() {
		// Parse the testValuesText into a set of string tokens, each representing the contents of a single grid cell
		String[] expectTextVals = testGridValuesText.split("\\s+");

		// Confirm each grid cell holds its expected data value, then replace it with NoData.
		for (int iCell = 0; iCell < testGridTotalCells; iCell++) {
			double expectVal = Double.parseDouble(expectTextVals[iCell]);
			double actualVal = ascBase.getValueAt(iCell);
			String msgText = String.format("Expect data: iCell=%1$s expect=%2$s actual=%3$s", iCell, expectVal, actualVal);
			Assert.assertThat(msgText, actualVal, CoreMatchers.equalTo(expectVal));
			ascBase.setValueAt(iCell, testGridNoDataValue);
		}
		
		// Confirm all are NoData after replacing them.
		for (int iCell = 0; iCell < testGridTotalCells; iCell++) {
			String msgText = String.format("Expect NOdata at iCell=%1$s", iCell);
			Assert.assertThat(msgText, ascBase.isNoDataAt(iCell), CoreMatchers.equalTo(true));
		}
		// Once every cell is NoData, minZ and maxZ both take the NoData value instead of keeping
		// the last data extremes.
		Assert.assertThat(ascBase.getMinZ(), CoreMatchers.equalTo(-9999d));
		Assert.assertThat(ascBase.getMaxZ(), CoreMatchers.equalTo(-9999d));
		
		// Set one non-NoData value, which should be treated as data and set min and max.
		double testVal1 = 1d;
		// Every other cell still holds NoData, so min and max both become 1.0. NoData cells are
		// left out of minZ/maxZ whenever at least one data cell exists.
		ascBase.setValueAt(3, 5, testVal1);
		Assert.assertThat(ascBase.getMinZ(), CoreMatchers.equalTo(testVal1));
		Assert.assertThat(ascBase.getMaxZ(), CoreMatchers.equalTo(testVal1));
	}

	@Test
	public void testSetValueAtIntDouble() {
		// Parse the testValuesText into a set of string tokens, each representing the contents of a single grid cell
		String[] expectTextVals = testGridValuesText.split("\\s+");
		
		// Set the most negative double at all the grid cells; it differs from every value in the test grid.
		double changeVal = -Double.MAX_VALUE;
		
		// Iterate and prove all the values change from expected initial to set value
		for (int iCell = 0; iCell < testGridTotalCells; iCell++) {
			double expectVal = Double.parseDouble(expectTextVals[iCell]);
			double actualVal = ascBase.getValueAt(iCell);
			String msgText = String.format("Expect data: iCell=%1$s expect=%2$s actual=%3$s", iCell, expectVal, actualVal);
			Assert.assertThat(msgText, actualVal, CoreMatchers.equalTo(expectVal));
			
			msgText = String.format("Confirm NOT value=%1$s at iCell=%2$s", changeVal, iCell);
			Assert.assertThat(msgText, actualVal, CoreMatchers.not(CoreMatchers.equalTo(changeVal)));
			
			ascBase.setValueAt(iCell, changeVal);
		}
		
		// Iterate and prove all the values set from expected initial to set value
		for (int iCell = 0; iCell < testGridTotalCells; iCell++) {
			String msgText = String.format("Expect value=%1$s at iCell=%2$s", changeVal, iCell);
			Assert.assertThat(msgText, ascBase.getValueAt(iCell), CoreMatchers.equalTo(changeVal));
		}
	}

	@Test
	public void testSetValueAtIntIntDouble() {
		// Parse the testValuesText into a set of string tokens, each representing the contents of a single grid cell
		String[] expectTextVals = testGridValuesText.split("\\s+");
		
		// Set the most negative double at all the grid cells; it differs from every value in the test grid.
		double changeVal = -Double.MAX_VALUE;
		
		// Iterate and prove all the values change from expected initial to set value
		int iCell = 0;
		for (int iRow = 0; iRow < testGridRows; iRow++) {
			for (int iCol = 0; iCol < testGridCols; iCol++) {
				double expectVal = Double.parseDouble(expectTextVals[iCell]);
				double actualVal = ascBase.getValueAt(iCell);
				String msgText = String.format("Expect data: iRow=%1$s iCol=%2$s expect=%3$s actual=%4$s", iRow, iCol, expectVal, actualVal);
				Assert.assertThat(msgText, actualVal, CoreMatchers.equalTo(expectVal));
				
				msgText = String.format("Confirm NOT value=%1$s at iRow=%2$s iCol=%3$s", changeVal, iRow, iCol);
				Assert.assertThat(msgText, actualVal, CoreMatchers.not(CoreMatchers.equalTo(changeVal)));
				
				ascBase.setValueAt(iRow, iCol, changeVal);
				
				iCell++;
			}
		}
		
		// Iterate and prove all the values set from expected initial to set value
		for (int iRow = 0; iRow < testGridRows; iRow++) {
			for (int iCol = 0; iCol < testGridCols; iCol++) {
				String msgText = String.format("Confirm value=%1$s at iRow=%2$s iCol=%3$s", changeVal, iRow, iCol);
				Assert.assertThat(msgText, ascBase.getValueAt(iRow, iCol), CoreMatchers.equalTo(changeVal));
			}
		}
	}

	@Test
	public void testGetMinZ() {
		// Confirm minZ has been initialized properly.
		Assert.assertThat("ascBase MinZ should == value at iCell zero", ascBase.getMinZ(), CoreMatchers.equalTo(ascBase.getValueAt(0)));
		Assert.assertThat("ascEmpty MinZ should == zero", ascEmpty.getMinZ(), CoreMatchers.equalTo(0d));
		
		// Lower the minimum value and assert minZ follows it
		double originalVal = ascBase.getValueAt(0);
		// Cell 0 holds the grid minimum 0.0, so this lowers it to -1.0.
		double loweredVal = originalVal - 1d;
		ascBase.setValueAt(0, loweredVal);
		
		Assert.assertThat("MinZ should NOT be original value", ascBase.getMinZ(), CoreMatchers.not(CoreMatchers.equalTo(originalVal)));
		Assert.assertThat("MinZ should be lowered value", ascBase.getMinZ(), CoreMatchers.equalTo(loweredVal));

		// Change Min value back and assert minZ returns to it.
		ascBase.setValueAt(0, originalVal);
		Assert.assertThat("MinZ should be original value", ascBase.getMinZ(), CoreMatchers.equalTo(originalVal));
		Assert.assertThat("MinZ should NOT be lowered value", ascBase.getMinZ(), CoreMatchers.not(CoreMatchers.equalTo(loweredVal)));
		Assert.assertThat("Reconfirm ascBase MinZ should == value at iCell zero", ascBase.getMinZ(), CoreMatchers.equalTo(ascBase.getValueAt(0)));

		// ================== Test NoDataValue =========================
		// Expect that MinZ is not updated to the NoData value.
		// Set NoData at a non-min position: MinZ stays the same
		ascBase.setValueAt(1, testGridNoDataValue);
		Assert.assertThat("MinZ NOT changed by NoDataValue", ascBase.getMinZ(), CoreMatchers.equalTo(ascBase.getValueAt(0)));
		// Set NoData at the min position: MinZ moves to the next lowest data value
		ascBase.setValueAt(0, testGridNoDataValue);
		Assert.assertThat("MinZ changed by NoDataValue", ascBase.getMinZ(), CoreMatchers.equalTo(ascBase.getValueAt(2)));
	}
		
	@Test
	public void testGetMaxZ() {
		// Confirm maxZ has been initialized properly.
		Assert.assertThat("ascBase MinZ should == value at max-index iCell", ascBase.getMaxZ(), CoreMatchers.equalTo(ascBase.getValueAt(testGridLastCell)));
		Assert.assertThat("ascEmpty MinZ should == zero", ascEmpty.getMaxZ(), CoreMatchers.equalTo(0d));
		
		// Raise the maximum value and assert maxZ follows it
		double originalVal = ascBase.getValueAt(testGridLastCell);
		// The last cell holds the grid maximum 6.9, so this raises it to about 7.9.
		double raisedVal = originalVal + 1d;
		ascBase.setValueAt(testGridLastCell, raisedVal);
		
		Assert.assertThat("MaxZ should NOT be original value", ascBase.getMaxZ(), CoreMatchers.not(CoreMatchers.equalTo(originalVal)));
		Assert.assertThat("MaxZ Should be raised value", ascBase.getMaxZ(), CoreMatchers.equalTo(raisedVal));
		
		// Change Max value back and assert maxZ returns to it.
		ascBase.setValueAt(testGridLastCell, originalVal);
		Assert.assertThat("MaxZ Should be original value", ascBase.getMaxZ(), CoreMatchers.equalTo(originalVal));
		Assert.assertThat("MaxZ Should NOT be lowered value", ascBase.getMaxZ(), CoreMatchers.not(CoreMatchers.equalTo(raisedVal)));
		
		// ================== Test NoDataValue =========================
		// Give the empty grid dimensions with a special NoData value.
		double specialNoDataVal = 5d;
		// NoData is set to 5 so that it lies between the values written below. The new cells start
		// at 0, so maxZ starts at 0.
		ascEmpty.setDimensions(3, 3, specialNoDataVal);
		Assert.assertThat("MaxZ should be zero", ascEmpty.getMaxZ(), CoreMatchers.equalTo(0d));
		
		// The other eight cells are 0.0, so maxZ follows this cell: it is 6.0 here, and 4.0 after
		// the next write. That requires maxZ to drop when the maximum cell is lowered.
		ascEmpty.setValueAt(0, 6d);
		Assert.assertThat("MaxZ should be 6.0", ascEmpty.getMaxZ(), CoreMatchers.equalTo(ascEmpty.getValueAt(0)));
		ascEmpty.setValueAt(0, 4d);
		Assert.assertThat("MaxZ should be 4.0", ascEmpty.getMaxZ(), CoreMatchers.equalTo(ascEmpty.getValueAt(0)));
	}
		
	@Test
	public void testGetXlowerLeft() {
		// Exact equality holds only if the header text round-trips 10.7 to the same double.
		Assert.assertThat(ascBase.getXll(), CoreMatchers.equalTo(testGridXorigin));
	}

	@Test
	public void testGetYLowerLeft() {
		Assert.assertThat(ascBase.getYll(), CoreMatchers.equalTo(testGridYorigin));
	}

	@Test
	public void testSetXlowerLeft() {
		Assert.assertThat(ascEmpty.getXll(), CoreMatchers.equalTo(0d));
		ascEmpty.setXll(testGridXorigin);
		Assert.assertThat(ascEmpty.getXll(), CoreMatchers.equalTo(testGridXorigin));
	}

	@Test
	public void testSetYlowerLeft() {
		Assert.assertThat(ascEmpty.getYll(), CoreMatchers.equalTo(0d));
		ascEmpty.setYll(testGridYorigin);
		Assert.assertThat(ascEmpty.getYll(), CoreMatchers.equalTo(testGridYorigin));
	}

	@Test
	public void testGetCurrentStateText() {
		// Test to verify exception free execution and non-null result
		Assert.assertThat("ascBase", ascBase.getCurrentStateText(), CoreMatchers.notNullValue());
		Assert.assertThat("ascEmpty", ascEmpty.getCurrentStateText(), CoreMatchers.notNullValue());
	}

	// The following test uses an IArrayLineLoader instance to simulate the way loadData() would be used in derived classes.
	@Test
	public void testLoadDataBufferedReaderSpatialFileHeaderIArrayLineLoader() {
		boolean expectThrow = false;
		boolean actualThrow = false;
		// ================== Test Load ================================
		try {
			// Parse the testValuesText into a set of string tokens, each representing the contents of a single grid cell
			String[] expectTextVals = testGridValuesText.split("\\s+");
			// Guards against the value text and the row/column constants drifting apart. Every
			// per-cell loop below indexes the tokens by cell number.
			Assert.assertThat("Expected cell count == number of expectedTextVals?", testGridTotalCells, CoreMatchers.equalTo(expectTextVals.length));
			
			// Init header for this test: Use a BufferedReader and StringReader so we can use the header methods to load the data
			BufferedReader rdr = new BufferedReader(new StringReader(testGridHeaderText));
			SpatialFileHeader ascHeader = new SpatialFileHeader();
			ascHeader.load(rdr);
			
			// Load the grid data from the full grid text.
			rdr = new BufferedReader(new StringReader(testGridText));
			AscGrid asc = new AscGrid();
			asc.loadData(rdr, ascHeader, new TestLineLoader(asc));
			
			for (int iCell = 0; iCell < testGridTotalCells; iCell++) {
				// Convert test string value to int since the line loader stores values as int
				double expectVal = (int)Double.parseDouble(expectTextVals[iCell]);
				double actualVal = asc.getValueAt(iCell);
				String msgText = String.format("iCell=%1$s expect=%2$s actual=%3$s", iCell, expectVal, actualVal);
				Assert.assertThat(msgText, actualVal, CoreMatchers.equalTo(expectVal));
			}
		} catch (Exception e) {  // If any exception happens here simply consider the test a failure
			actualThrow = true;
			e.printStackTrace();
		}
		Assert.assertThat("Expect Pass: Exception check", actualThrow, CoreMatchers.equalTo(expectThrow));
		
		// A null header is expected to cause an exception.
		expectThrow = true;
		actualThrow = false;
		try {
			BufferedReader rdr = new BufferedReader(new StringReader(testGridText));
			AscGrid asc = new AscGrid();
			// With a null header, any exception type counts as the expected failure.
			asc.loadData(rdr, null, new TestLineLoader(asc));
		} catch (Exception e) {  // Expected here
			actualThrow = true;
		}
		Assert.assertThat("Expect Fail: Exception check", actualThrow, CoreMatchers.equalTo(expectThrow));
		
		// An unloaded header is expected to cause an IOException.
		expectThrow = true;
		actualThrow = false;
		boolean correctThrow = false;
		try {
			BufferedReader rdr = new BufferedReader(new StringReader(testGridText));
			AscGrid asc = new AscGrid();
			SpatialFileHeader ascHeader = new SpatialFileHeader();
			// The header object was never loaded. Only an IOException counts as correct here: if
			// nothing is thrown, correctThrow stays false and the second assertion fails as well.
			asc.loadData(rdr, ascHeader, new TestLineLoader(asc));
		} catch (IOException e) {  // The expected exception type
			correctThrow = true;
			actualThrow = true;
		} catch (Exception e) {  // Any other exception type is wrong
			correctThrow = false;
			actualThrow = true;
		}
		Assert.assertThat("Expect Fail: Exception check", actualThrow, CoreMatchers.equalTo(expectThrow));
		Assert.assertThat("Correct exception check", correctThrow, CoreMatchers.equalTo(true));

		// ==================================================================================
		// Verify correct operation where all values are NoData - minZ and maxZ should = NoData
		expectThrow = false;
		actualThrow = false;
		try {
			// Create test file where all values are NoData
			String allNoDataHeaderText = SpatialFileHeader.getStateText(3, 3, 10, 0d, 0d, false, -9999f);
			// Formatting -9999d as %s gives "-9999.0", repeated into three lines of three values
			// each.
			String allNoDataDataText = String.format("%1$s %1$s %1$s\n%1$s %1$s %1$s\n%1$s %1$s %1$s\n", -9999d);
			String allNoDataGridText = allNoDataHeaderText + allNoDataDataText;
			
			// Set up header for test
			BufferedReader rdr = new BufferedReader(new StringReader(allNoDataHeaderText));
			SpatialFileHeader ascHeader = new SpatialFileHeader();
			ascHeader.load(rdr);
			
			// Initialized/load BufferedReader for data for this test
			rdr = new BufferedReader(new StringReader(allNoDataGridText));
			
			// Create grid and load it with test data
			AscGrid asc = new AscGrid();
			asc.loadData(rdr, ascHeader, new TestLineLoader(asc));
			
			// Set expectVal once as a reminder that -9999.0 = NoData
			double expectVal = -9999d;
			// 9 is the 3 x 3 cell count of the all-NoData grid.
			for (int iCell = 0; iCell < 9; iCell++) {
				double actualVal = asc.getValueAt(iCell);
				String msgText = String.format("All-No-Data Grid: iCell=%1$s expect=%2$s actual=%3$s", iCell, -9999d, actualVal);
				Assert.assertThat(msgText, actualVal, CoreMatchers.equalTo(-9999d));
			}
			
			// With no data cells at all, minZ and maxZ both fall back to NoData rather than 0.
			Assert.assertThat("All-No-Data Grid minZ", asc.getMinZ(), CoreMatchers.equalTo(expectVal));
			Assert.assertThat("All-No-Data Grid maxZ", asc.getMaxZ(), CoreMatchers.equalTo(expectVal));
			
		} catch (Exception e) {  // If any exception happens here simply consider the test a failure
			actualThrow = true;
			e.printStackTrace();
		}
		Assert.assertThat("Expect Pass: Exception check", actualThrow, CoreMatchers.equalTo(expectThrow));
		
	}

	// The following test loads the test grid with the default loadData() and checks every cell value.
	@Test
	public void testLoadDataBufferedReaderSpatialFileHeader() {
		boolean expectThrow = false;
		boolean actualThrow = false;
		// ================== Test Load ================================
		try {
			// Parse the testValuesText into a set of string tokens, each representing the contents of a single grid cell
			String[] expectTextVals = testGridValuesText.split("\\s+");
			Assert.assertThat("Expected cell count == number of expectedTextVals?", testGridTotalCells, CoreMatchers.equalTo(expectTextVals.length));
			
			// Init header for this test: Use a BufferedReader and StringReader so we can use the header methods to load the data
			BufferedReader rdr = new BufferedReader(new StringReader(testGridHeaderText));
			SpatialFileHeader ascHeader = new SpatialFileHeader();
			ascHeader.load(rdr);
			
			// Load the grid data from the full grid text.
			rdr = new BufferedReader(new StringReader(testGridText));
			AscGrid asc = new AscGrid();
			asc.loadData(rdr, ascHeader);
			
			for (int iCell = 0; iCell < testGridTotalCells; iCell++) {
				double expectVal = Double.parseDouble(expectTextVals[iCell]);
				double actualVal = asc.getValueAt(iCell);
				String msgText = String.format("iCell=%1$s expect=%2$s actual=%3$s", iCell, expectVal, actualVal);
				Assert.assertThat(msgText, actualVal, CoreMatchers.equalTo(expectVal));
			}
		} catch (Exception e) {  // If any exception happens here simply consider the test a failure
			actualThrow = true;
			e.printStackTrace();
		}
		Assert.assertThat("Exception check", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

	/////
	// ============== Test Data Loader class ===================
	/////

	/**
	* Implements IArrayLineLoader to enable testing of the loadData() method that loads grid values from grid values text as encountered in the ASC file format.
	*/
	protected class TestLineLoader implements IArrayLineLoader {
		@SuppressWarnings("javadoc")
		protected AscGrid asc = null;

		@SuppressWarnings("javadoc")
		public TestLineLoader(AscGrid asc) {
			this.asc = asc;
		}

		/**
		*<p>
		* See interface definition.
		*</p>
		*
		* <p>
		* ASC notes: ASC line data are white space delimited.
		*</p>
		*
		* @param startIndex See interface definition.
		* @param line See interface definition.
		* @return The number of values applied from the line.
		*/
		@Override
		public int applyData(int startIndex, String line) {
			// Check implied value: startIndex
			if (startIndex < 0) { throw new RuntimeException("startIndex is less than zero."); }

			int lineIndex = startIndex;
			// A line that starts with whitespace would produce an empty first token, and
			// parseDouble throws on an empty string.
			String[] tokens = line.split("\\s+");    // "\\s+" is a regular expression which matches any white space.
			for (String token : tokens) {
				// Values are truncated to int before being stored.
				int demVal = (int)Double.parseDouble(token);
				
				// No bound is checked against getDataLength(). A line with more tokens than
				// remaining cells writes past the grid's cell count.
				asc.setValueAt(lineIndex, demVal);

				lineIndex++;
			}

			// This is the count of values written. For example, startIndex 20 with a ten-value
			// line writes cells 20..29 and returns 10.
			return lineIndex - startIndex;
		}

		@Override
		public void invertDataRows(int rowCount, int colCount) {
		}

		@Override
		public int getDataLength() {
			// The loader reports the grid's own cell count, so the grid must have its dimensions
			// set before loading begins.
			return asc.getCellCount();
		}
	}

}
