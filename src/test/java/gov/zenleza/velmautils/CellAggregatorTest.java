package gov.zenleza.velmautils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CellAggregatorTest {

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
	public void testAggregateCellsOriginal() {
		boolean isVerbose = false;
		
		float[] source = {
				-9f, 1f, -9f, 1f, -9f, -9f,
				-9f, 1f, -9f, 1f, -9f, -9f,
				-9f, 1f,  1f, 1f, -9f, -9f,
				
				-9f, -9f, -9f, -9f, 1f,  1f,
				-9f, -9f, -9f, -9f, -9f, 1f,
				-9f, -9f, -9f, -9f, 1f,  1f
		};
		float[] expect = {
				-9f, 1f, -9f, 1f, -9f, -9f,
				-9f, 1f, -9f, 1f, -9f, -9f,
				-9f, 1f,  1f, 1f, -9f, -9f,
				
				-9f, -9f, -9f, -9f, 2f,  2f,
				-9f, -9f, -9f, -9f, -9f, 2f,
				-9f, -9f, -9f, -9f, 2f,  2f
		};
		// In the 6x6 layout the two clusters do not touch, giving IDs 1 and 2.
		confirmAggregateCells("Pat Example original test",
				source, 6, 6, -9f, expect, isVerbose);
	}
	
	@Test
	public void testAggregateCellsAysmetricWide() {
		float[] source = {
				-9f, 1f, -9f, 1f, -9f, -9f,
				-9f, 1f, -9f, 1f, -9f, -9f,
				-9f, 1f,  1f, 1f, -9f, -9f,
				
				-9f, -9f, -9f, -9f, 1f,  1f,
				-9f, -9f, -9f, -9f, -9f, 1f,
				-9f, -9f, -9f, -9f, 1f,  1f
		};
		float[] expect = {
				-9f, 1f, -9f, 1f, -9f, -9f,
				-9f, 2f, -9f, 3f, -9f, -9f,
				-9f, 1f,  1f, 1f, -9f, -9f,
				
				-9f, -9f, -9f, -9f, 4f,  4f,
				-9f, -9f, -9f, -9f, -9f, 5f,
				-9f, -9f, -9f, -9f, 4f,  4f
		};
		// The same 36 cells read as 3 rows of 12, so cells that touched vertically in the 6x6
		// layout no longer do and split into more polygons.
		confirmAggregateCells("Asymetric wide test",
				source, 3, 12, -9f, expect, true);
	}
	
	@Test
	public void testAggregateCellsAysmetricTall() {
		float[] source = {
				-9f, 1f, -9f, 1f, -9f,
				-9f, -9f, 1f, -9f, 1f,
				-9f, -9f, -9f, 1f, 1f,
				 1f, -9f, -9f, -9f, -9f,
				-9f, -9f, 1f, 1f, -9f,
				-9f, -9f, -9f, -9f, 1f,
				-9f, -9f, -9f, -9f, 1f
		};
		float[] expect = {
				-9f, 1f, -9f, 2f, -9f,
				-9f, -9f, 3f, -9f, 4f,
				-9f, -9f, -9f, 4f, 4f,
				 5f, -9f, -9f, -9f, -9f,
				-9f, -9f, 6f, 6f, -9f,
				-9f, -9f, -9f, -9f, 7f,
				-9f, -9f, -9f, -9f, 7f
		};
		// The expected numbering follows the order of each polygon's smallest original ID, which
		// the renumbering step maps to 1 through 7.
		confirmAggregateCells("Asymetric tall test",
				source, 7, 5, -9f, expect, true);
	}
	
	@Test
	public void testAggregateCellsRowJoinsTwoLabelsAbove() {
		float[] source = {
				-9f, 1f, -9f, 1f, -9f,
				 1f, 1f,  1f, 1f, -9f
		};
		float[] expect = {
				-9f, 1f, -9f, 1f, -9f,
				 1f, 1f,  1f, 1f, -9f
		};
		// The lower row's label meets the two upper labels in turn; all three are one polygon.
		confirmAggregateCells("Row joins two labels above",
				source, 2, 5, -9f, expect, false);
	}
	
	/**
	 * Surer in place to enable multiple test case calls that otherwise differ
	 * only in their test case data in the parameters.
	 * @param prefix - test case description
	 * @param source - source data
	 * @param rowCount - number of rows in the grid
	 * @param colCount - number of columns in the grid
	 * @param noDataValue - identify "no data" values in source
	 * @param expect - expected values
	 * @param isVerbose - whether to print out diagnostic information
	 */
	private void confirmAggregateCells(String prefix, float[] source,
			int rowCount, int colCount, float noDataValue, float[] expect,
			boolean isVerbose) {
		String localPrefix = String.format(
				"%1$s Grid=%2$srows-by-%3$scols noDataValue=%4$s",
				(Utils.isNullOrEmpty(prefix)?"":prefix),
				rowCount, colCount, noDataValue);
		if (isVerbose) {
			System.out.println(localPrefix);
		}
		
		// Cells absent from the returned map are treated as no-data; every key is a flat row-major
		// index into source.
		Map<Integer, Integer> polygons = CellAggregator.aggregateCells(
				source, rowCount, colCount, noDataValue);
		
		//	Determine set of ID values
		Set<Integer> originalIds = new TreeSet<>(polygons.values());
		
		//	Derived mapping to consecutive IDs
		Map<Integer, Integer> consecutiveMapping = new HashMap<>();
		// Polygon IDs from the aggregator are arbitrary, so they are renumbered 1, 2, 3... in
		// ascending order of the original ID, letting expect arrays use small fixed numbers.
		int consecutiveId = 1;
		for (int originalId : originalIds) {
			consecutiveMapping.put(originalId, consecutiveId++);
		}
		if (isVerbose) {
			System.out.print("Mapping original->consecutive :");
			for (int originalId : consecutiveMapping.keySet()) {
				System.out.print(
						String.format(" %1$s->%2$s,",
								originalId, consecutiveMapping.get(originalId)));
			}
			System.out.println();
		}
		
		// Rebuilds a grid from the map so it can be compared cell by cell with expect, which is
		// laid out the same way.
		float[] actual = new float[source.length];
		for (int i=0; i<source.length; i++) {
			if (polygons.containsKey(i)) {
				int originalId = polygons.get(i);
				//	Translate originalId to consecutiveId
				actual[i] = consecutiveMapping.get(originalId);
			} else {
				actual[i] = noDataValue;
			}
		}
		if (isVerbose) {
			printArray("Source:", source, rowCount, colCount);
			printArray("Expect:", expect, rowCount, colCount);
			printArray("Actual:", actual, rowCount, colCount);
		}
		// Compares with exact float equality; this works because every value is a small whole
		// number or the noDataValue.
		for (int i=0; i<source.length; i++) {
			String msg = String.format("%1$s i=%2$s expect=%3$s actual=%4$s",
					localPrefix, i, expect[i], actual[i]);
			Assert.assertThat(msg, actual[i], CoreMatchers.equalTo(expect[i]));
		}
	}

	/**
	 * Show in a text format the data.
	 * @param prefix - label or description
	 * @param data - data points to display
	 * @param rowCount - number of rows in the grid
	 * @param colCount - number of columns in the grid
	 */
	private void printArray(String prefix, float[] data,
			int rowCount, int colCount) {
		if (!Utils.isNullOrEmpty(prefix)) {
			System.out.println(prefix);
		}
		for (int iCell=0, iRow=0; iRow<rowCount; iRow++) {
			for (int iCol=0; iCol<colCount; iCol++, iCell++) {
				if (iCol > 0) {
					System.out.print(" ");
				}
				// Casts to int for display only, so fractional values would print truncated.
				System.out.print(String.format("%1$3s", (int)data[iCell]));
			}
			System.out.println();
		}
	}
}
