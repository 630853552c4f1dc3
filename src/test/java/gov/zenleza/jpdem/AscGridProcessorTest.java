/*
 * JUnit tests for AscGridProcessor that build grids with either constructor and then check three
 * things: the header state inherited from AscGrid, the list of highlighted cell indices, and the
 * image-scale spinner model. The shared helper confirmHeaderState compares every header getter
 * with expected values. Each test creates its own instance, so no state carries over between
 * tests; the setUp and tearDown hooks do nothing. The 7 by 10 test grid has 70 cells, with indices
 * 0 to 69.
 */
package gov.zenleza.jpdem;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertThat;

import gov.zenleza.velmautils.AscGrid;
import gov.zenleza.velmautils.SpatialFileHeader;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * test AscGridProcessor
 * 
 */
public class AscGridProcessorTest {

	/** number of rows */
	protected final int testGridRows = 7;

	/** number of columns */
	protected final int testGridCols = 10;

	/** total number of cells */
	protected final int testGridTotalCells = testGridRows * testGridCols;

	/** last cell index */
	protected final int testGridLastCell = testGridTotalCells - 1;

	/** cell dimension diameter */
	protected final float testGridCellSize = 15f;

	/** x origin (_ll_center = false) */
	protected final double testGridXorigin = 10.7;

	/** y origin (_ll_center = false) */
	protected final double testGridYorigin = 7.1;

	/** whether xorigin and yorigin define the lower-left cell's center */
	protected final boolean testGridIsLlCenter = false;

	/** the no-data value */
	protected final double testGridNoDataValue = -9999.0;

	/** the expected header text */
	protected final String testGridHeaderText = SpatialFileHeader
			.getStateText(testGridRows, testGridCols, testGridCellSize,
					testGridXorigin, testGridYorigin, testGridIsLlCenter,
					(float) testGridNoDataValue);

	/** expected body */
	protected final String testGridValuesText = "0.0 0.1 0.2 0.3 0.4 0.5 0.6 0.7 0.8 0.9\n"
			+ "1.0 1.1 1.2 1.3 1.4 1.5 1.6 1.7 1.8 1.9\n"
			+ "2.0 2.1 2.2 2.3 2.4 2.5 2.6 2.7 2.8 2.9\n"
			+ "3.0 3.1 3.2 3.3 3.4 3.5 3.6 3.7 3.8 3.9\n"
			+ "4.0 4.1 4.2 4.3 4.4 4.5 4.6 4.7 4.8 4.9\n"
			+ "5.0 5.1 5.2 5.3 5.4 5.5 5.6 5.7 5.8 5.9\n"
			+ "6.0 6.1 6.2 6.3 6.4 6.5 6.6 6.7 6.8 6.9\n";

	/** the expected file text */
	protected final String testGridText = testGridHeaderText
			+ testGridValuesText;

	/** instance scaffolding */
	protected AscGrid ascBase = null;

	/** instance scaffolding */
	protected AscGrid ascEmpty = null;

	/**
	 * @throws java.lang.Exception
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// ensure 1 time code
	}

	/**
	 * @throws java.lang.Exception
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		// ensure 1 time code
	}

	/**
	 * @throws java.lang.Exception
	 */
	@Before
	public void setUp() throws Exception {
		// zeroed scaffolding
	}

	/**
	 * @throws java.lang.Exception
	 */
	@After
	public void tearDown() throws Exception {
		// zeroed scaffolding
	}

	/**
	 * Test method for {@link gov.zenleza.jpdem.AscGridProcessor#AscGridProcessor()}.
	 */
	@Test
	public void testAscGridProcessor() {
		// setup
		AscGridProcessor agp = new AscGridProcessor();

		// exercise
		confirmHeaderState("Default ctor", agp, false, 0, 0, 0.0f, 0.0, 0.0,
				-9999.0);

		// The default constructor ends with setChildDataToEmpty, which clears this list, so a new
		// instance starts with no highlights.
		assertThat("Expect no highlighted cells", agp
				.getHighlightCellIndices().isEmpty(), equalTo(true));
		// getScale casts the spinner model's value to Integer; the model starts at 1 and
		// setChildDataToEmpty sets it to 1 again.
		assertThat("Expect scale of one", agp.getScale(), equalTo(1));
	}

	/**
	 * Test method for
	 * {@link gov.zenleza.jpdem.AscGridProcessor#AscGridProcessor(int, int, float, double, double, double, double)}
	 * .
	 */
	@Test
	public void testAscGridProcessorIntIntFloatDoubleDoubleDoubleDouble() {
		// Passed as initialValue, so every cell of the new grid is expected to hold 5.0.
		final double expect = 5.0;

		// setup
		AscGridProcessor agp = new AscGridProcessor(testGridRows, testGridCols,
				testGridCellSize, testGridYorigin, testGridXorigin,
				testGridNoDataValue, expect);

		// exercise
		confirmHeaderState("Init-value ctor", agp, true, testGridRows,
				testGridCols, testGridCellSize, testGridYorigin,
				testGridXorigin, testGridNoDataValue);

		assertThat("Expect no highlighted cells", agp
				.getHighlightCellIndices().isEmpty(), equalTo(true));
		assertThat("Expect scale of one", agp.getScale(), equalTo(1));

		// getCellCount bounds the loop, so for the 7 by 10 grid it reads indices 0 to 69.
		for (int iCell = 0; iCell < agp.getCellCount(); iCell++) {
			final double actual = agp.getValueAt(iCell);
			String msg = String.format(
					"Init-value ctor iCell=%1$s expect=%2$s actual=%3$s",
					iCell, expect, actual);
			// equalTo on a boxed Double uses equals, so the stored value must be exactly 5.0, with
			// no tolerance.
			assertThat(msg, actual, equalTo(5.0));
		}
	}

	/**
	 * compare expected to grid header state
	 * 
	 * @param prefix
	 *            distinguishing label for the verification messages
	 * @param grid1
	 *            the instance to test
	 * @param expectHasData
	 *            expect data?
	 * @param expectRows
	 *            expected row-count
	 * @param expectCols
	 *            expected column-count
	 * @param expectCell
	 *            cell size
	 * @param expectYll
	 *            expect lower-left Y
	 * @param expectXll
	 *            expected lower-left X
	 * @param expectNoDataValue
	 *            expected no-data value
	 */
	private void confirmHeaderState(String prefix,
									AscGridProcessor grid1,
									boolean expectHasData,
									int expectRows,
									int expectCols,
									float expectCell,
									double expectYll,
									double expectXll,
									double expectNoDataValue) {
		// All header comparisons here use equalTo, so float and double fields must match exactly;
		// the defaults checked elsewhere are 0 rows, 0 columns, 0.0 cell size and origins, and a
		// -9999.0 no-data value.
		assertThat(prefix + ": hasData", grid1.hasData(),
				equalTo(expectHasData));
		assertThat(prefix + ": rows", grid1.getRowCount(),
				equalTo(expectRows));
		assertThat(prefix + ": cols", grid1.getColCount(),
				equalTo(expectCols));
		assertThat(prefix + ": cell", grid1.getCellSize(),
				equalTo(expectCell));
		assertThat(prefix + ": ndata", grid1.getNoDataValue(),
				equalTo(expectNoDataValue));
		assertThat(prefix + ": xll", grid1.getXll(),
				equalTo(expectXll));
		assertThat(prefix + ": yll", grid1.getYll(),
				equalTo(expectYll));
		// The helper expects the cell count to equal rows times columns: 7 * 10 = 70 for the test
		// grid, and 0 * 0 = 0 for an empty one.
		assertThat(prefix + ": total cells", grid1.getCellCount(),
				equalTo(expectRows * expectCols));
	}

	/**
	 * Test method for
	 * {@link gov.zenleza.jpdem.AscGridProcessor#addRangeHighlightCellIndices(java.lang.Iterable)}
	 * .
	 */
	@Test
	public void testAddRangeHighlightCellIndices() {
		final double expect = 5.0;

		// setup
		AscGridProcessor agp = new AscGridProcessor(testGridRows, testGridCols,
				testGridCellSize, testGridYorigin, testGridXorigin,
				testGridNoDataValue, expect);

		assertThat("1. Initially, no highlighted cells", agp
				.getHighlightCellIndices().isEmpty(), equalTo(true));

		// The source list holds 0 to 69, and each value passes the bounds check in
		// addHighlightCellIndex (0 <= index < 70), so none should be dropped.
		List<Integer> sourceHighlights = new ArrayList<Integer>();
		for (int iCell = 0; iCell < agp.getCellCount(); iCell++) {
			sourceHighlights.add(iCell);
		}

		// exercise
		agp.addRangeHighlightCellIndices(sourceHighlights);

		// The list is an ArrayList with no duplicate check, so its size equals the number of
		// in-range indices added: 70 here.
		assertThat("2. After adding list of cell-count cells", agp
				.getHighlightCellIndices().size(), equalTo(agp.getCellCount()));

		int expectHighlight = 0;
		// Indices are appended in iteration order, so position n is expected to hold n.
		for (int iHighlight : agp.getHighlightCellIndices()) {
			String msg = String.format(
					"3. Inividual highlight values: expect=%1$s actual=%2$s",
					expectHighlight, iHighlight);
			assertThat(msg, iHighlight, equalTo(expectHighlight));
			expectHighlight++;
		}
	}

	/**
	 * Test method for
	 * {@link gov.zenleza.jpdem.AscGridProcessor#addHighlightCellIndex(int)} .
	 */
	@Test
	public void testAddHighlightCellIndex() {
		final double expect = 5.0;

		// setup
		AscGridProcessor agp = new AscGridProcessor(testGridRows, testGridCols,
				testGridCellSize, testGridYorigin, testGridXorigin,
				testGridNoDataValue, expect);

		assertThat("1. Initially, no highlighted cells", agp
				.getHighlightCellIndices().isEmpty(), equalTo(true));

		// exercise
		for (int iCell = 0; iCell < agp.getCellCount(); iCell++) {
			// Each call adds one index; an index below 0 or at or above getCellCount would be
			// ignored without any error.
			agp.addHighlightCellIndex(iCell);
		}

		assertThat("2. After adding cell-count cells", agp
				.getHighlightCellIndices().size(), equalTo(agp.getCellCount()));

		int expectHighlight = 0;
		for (int iHighlight : agp.getHighlightCellIndices()) {
			String msg = String.format(
					"3. Inividual highlight values: expect=%1$s actual=%2$s",
					expectHighlight, iHighlight);
			assertThat(msg, iHighlight, equalTo(expectHighlight));
			expectHighlight++;
		}
	}

	/**
	 * Test method for
	 * {@link gov.zenleza.jpdem.AscGridProcessor#clearHighlightCellIndices()}.
	 */
	@Test
	public void testClearHighlightCellIndices() {
		final double expect = 5.0;

		// setup
		AscGridProcessor agp = new AscGridProcessor(testGridRows, testGridCols,
				testGridCellSize, testGridYorigin, testGridXorigin,
				testGridNoDataValue, expect);

		assertThat("1. Initially, no highlighted cells", agp
				.getHighlightCellIndices().isEmpty(), equalTo(true));

		// Fills the list with all 70 indices, so the clear call below has something to remove.
		for (int iCell = 0; iCell < agp.getCellCount(); iCell++) {
			agp.addHighlightCellIndex(iCell);
		}

		assertThat("2. After adding cell-count cells", agp
				.getHighlightCellIndices().size(), equalTo(agp.getCellCount()));

		// exercise
		agp.clearHighlightCellIndices();

		// clearHighlightCellIndices empties the same list that getHighlightCellIndices returns, so
		// both size and isEmpty show the change.
		assertThat("2. After clearing all cells size=0", agp
				.getHighlightCellIndices().size(), equalTo(0));
		assertThat("2. After clearing all cells isEmpty=true", agp
				.getHighlightCellIndices().isEmpty(), equalTo(true));
	}

	/**
	 * Test method for {@link gov.zenleza.jpdem.AscGridProcessor#getScale()}.
	 */
	@Test
	public void testGetScale() {
		final int expectInitial = 1;
		// setValue stores any value from -1 to 1 as 1 and keeps all other values. For example, -1
		// and 0 both become 1, while -2 and 2 are kept.
		final int[] sourceScale = new int[] { -3, -2, -1, 0, 1, 2, 3 };
		final int[] expectScale = new int[] { -3, -2, 1, 1, 1, 2, 3 };

		// setup
		AscGridProcessor agp = new AscGridProcessor();

		assertThat("Expect initial scale of one", agp.getScale(),
				equalTo(expectInitial));

		// The result of setValue does not depend on the earlier value, so each pair of source and
		// expected values can be checked on its own.
		for (int i = 0; i < sourceScale.length; i++) {
			// exercise
			agp.getImageScaleSpinnerModel().setValue(sourceScale[i]);

			// confirm
			int actualScale = agp.getScale();
			String msg = String.format(
					"i=%1$s sourceScale=%2$s expect=%3$s actual=%4$s", i,
					sourceScale[i], expectScale[i], actualScale);
			assertThat(msg, actualScale, equalTo(expectScale[i]));
		}
	}

	/**
	 * Test method for
	 * {@link gov.zenleza.jpdem.AscGridProcessor#getImageScaleSpinnerModel()}.
	 */
	@Test
	public void testGetImageScaleSpinnerModel() {
		// The expected sequence skips -1 and 0, because stepping across the gap jumps straight
		// between -2 and 1.
		final int[] expectScale = new int[] { -4, -3, -2, 1, 2, 3, 4 };

		int actual;
		int expect;
		String msg;

		// setup
		AscGridProcessor agp = new AscGridProcessor();

		// -4 lies outside -1 to 1, so setValue stores it unchanged and the walk starts there.
		agp.getImageScaleSpinnerModel().setValue(expectScale[0]);
		actual = (Integer) agp.getImageScaleSpinnerModel().getValue();
		assertThat("Initial Scale Value", actual, equalTo(expectScale[0]));

		// exercise

		for (int i = 1; i < expectScale.length; i++) {
			expect = expectScale[i];
			// getNextValue changes the model's value and fires a change event, so each call moves
			// the value forward. For example, -2 + 1 = -1 falls inside the open range from -2 to
			// 1, so it becomes 1.
			actual = (Integer) agp.getImageScaleSpinnerModel().getNextValue();
			msg = String.format(
					"getNextValue: i=%1$s expect=%2$s actual=%3$s", i, expect,
					actual);
			assertThat(msg, actual, equalTo(expect));
		}

		// exercise

		for (int i = expectScale.length - 2; i >= 0; i--) {
			expect = expectScale[i];
			actual = (Integer) agp.getImageScaleSpinnerModel()
					.getPreviousValue();
			msg = String.format(
					"getPreviousValue: i=%1$s expect=%2$s actual=%3$s", i,
					expect, actual);
			assertThat(msg, actual, equalTo(expect));
		}
	}

	/**
	 * Test method for {@link gov.zenleza.jpdem.AscGridProcessor#setToEmpty()}.
	 */
	@Test
	public void testSetToEmpty() {
		final double expect = 5.0;

		// setup
		AscGridProcessor agp = new AscGridProcessor(testGridRows, testGridCols,
				testGridCellSize, testGridYorigin, testGridXorigin,
				testGridNoDataValue, expect);

		// confirm setup state
		confirmHeaderState("Init-value ctor", agp, true, testGridRows,
				testGridCols, testGridCellSize, testGridYorigin,
				testGridXorigin, testGridNoDataValue);
		agp.addHighlightCellIndex(1);
		assertThat("Expect 1 highlighted cell", agp
				.getHighlightCellIndices().size(), equalTo(1));
		// 3 lies outside -1 to 1 and is stored as given, which lets the test show that setToEmpty
		// later resets it.
		agp.getImageScaleSpinnerModel().setValue(3);
		assertThat("Expect scale of one", agp.getScale(), equalTo(3));
		for (int iCell = 0; iCell < agp.getCellCount(); iCell++) {
			final double actual = agp.getValueAt(iCell);
			String msg = String.format(
					"Init-value ctor iCell=%1$s expect=%2$s actual=%3$s",
					iCell, expect, actual);
			assertThat(msg, actual, equalTo(5.0));
		}

		// exercise
		agp.setToEmpty();

		// After setToEmpty the header is expected to match that of a grid built with the default
		// constructor.
		confirmHeaderState("After setToEmpty: Expect Default header", agp,
				false, 0, 0, 0.0f, 0.0, 0.0, -9999.0);

		assertThat("After setToEmpty: Expect no highlighted cells", agp
				.getHighlightCellIndices().isEmpty(), equalTo(true));
		assertThat("After setToEmpty: Expect scale of one", agp.getScale(),
				equalTo(1));
	}
}
