package gov.zenleza.jpdem;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import gov.zenleza.velmautils.DoubleArrayLineLoader;
import gov.zenleza.velmautils.GridUtils;
import gov.zenleza.velmautils.IArrayLineLoader;
import gov.zenleza.velmautils.ITopographicData;
import gov.zenleza.velmautils.IntArrayLineLoader;
import gov.zenleza.velmautils.IoUtils;
import gov.zenleza.velmautils.Reference_OR_Winant_10mSquareBuffer;
import gov.zenleza.velmautils.SpatialFileHeader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PdemStateTest {
	/**
	 * Row-major elevations for the 15x20 grid built below, top row first. Exactly 300 values are
	 * needed: the constructor reads 300, and testLoad compares the cell count with this length.
	 * testLoad hard-codes the extremes 394.62 and 305.14, and testGetCellIndices relies on 338.92
	 * occurring exactly once.
	 */
	double[] fakeFileDemData = 
		{
			315.18, 312.74, 310.98, 313.23, 314.32, 314.50, 
			308.22, 309.65, 309.32, 309.26, 310.62, 310.82, 308.74, 308.83, 309.16, 
			316.51, 313.24, 313.56, 314.45, 315.73, 316.64, 314.99, 305.14, 309.15, 308.90, 308.25, 307.75, 307.76, 308.73, 310.80, 
			313.15, 312.22, 314.55, 314.50, 315.40, 314.17, 313.34, 311.62, 308.65, 308.07, 309.67, 308.93, 308.06, 307.47, 308.73, 
			313.74, 315.37, 316.13, 316.34, 315.78, 313.17, 312.98, 311.78, 311.25, 312.15, 305.38, 306.59, 307.55, 309.01, 
			310.14, 315.00, 311.18, 314.04, 315.54, 316.01, 316.03, 316.14, 313.97, 312.75, 313.13, 311.71, 311.16, 305.87, 
			309.10, 309.62, 316.38, 317.81, 315.02, 318.78, 319.96, 321.64, 322.74, 324.29, 335.02, 325.04, 319.73, 317.45, 
			316.06, 316.18, 316.72, 317.92, 317.96, 317.19, 317.94, 327.54, 336.12, 349.73, 358.75, 368.52, 340.83, 335.09, 
			325.45, 332.56, 341.14, 323.68, 318.16, 315.90, 318.15, 317.24, 350.76, 376.42, 374.84, 366.09, 367.74, 369.10, 
			366.92, 363.19, 353.24, 365.01, 340.13, 318.12, 317.67, 320.80, 320.34, 356.48, 366.08, 357.45, 349.51, 360.16, 
			377.17, 380.25, 381.14, 375.42, 376.35, 365.51, 319.71, 319.97, 319.49, 321.97, 336.86, 344.77, 340.99, 347.91, 
			371.17, 369.61, 364.58, 371.57, 375.45, 388.46, 388.50, 320.61, 320.57, 321.19, 320.48, 325.16, 329.08, 334.47, 
			346.66, 362.84, 351.40, 357.41, 375.65, 381.51, 394.62, 386.14, 321.04, 320.49, 320.99, 321.21, 324.45, 329.01, 
			330.58, 338.89, 342.96, 341.58, 357.46, 372.98, 388.08, 391.04, 376.07, 325.72, 324.87, 324.83, 324.24, 323.07, 
			321.07, 328.85, 334.72, 336.54, 342.83, 353.16, 366.44, 385.91, 385.08, 364.64, 331.57, 329.36, 329.13, 328.08, 
			324.64, 321.47, 322.36, 329.27, 343.69, 355.03, 364.18, 370.77, 387.28, 377.73, 360.01, 337.02, 332.64, 331.66, 
			328.97, 326.79, 325.67, 322.71, 326.33, 336.96, 349.86, 359.21, 358.78, 368.29, 363.97, 349.00, 343.36, 338.17, 
			330.96, 331.22, 331.70, 329.23, 326.22, 325.96, 327.68, 332.13, 337.48, 344.22, 354.89, 352.75, 341.45, 346.76, 
			338.40, 335.44, 336.58, 336.57, 331.90, 326.97, 328.01, 328.32, 327.18, 330.80, 335.66, 339.93, 340.90, 335.53, 
			346.56, 343.17, 339.26, 340.88, 339.68, 331.73, 330.32, 335.80, 331.35, 328.22, 330.31, 330.22, 335.28, 338.15, 
			337.41, 344.61, 347.71, 341.76, 342.92, 344.81, 334.87, 332.18, 342.19, 342.39, 334.37, 333.16, 333.69, 335.06, 
			336.05, 336.78, 357.51, 350.57, 344.06, 344.16, 347.39, 337.24, 334.46, 351.57, 353.75, 337.79, 345.69, 343.06, 
			341.47, 342.47, 338.92
		};

	
	
	/**
	 * Six header lines followed by one text line per grid row.
	 */
	String[] fakeFileLines = new String[20+6]; // adjust for ncols: 15, nrows: 20

	/**
	 * JUnit 4 creates a new instance for each test method, so every test gets its own freshly
	 * built fakeFileLines.
	 */
	public PdemStateTest() {
		// Construct the text lines that represent our pretend file
		fakeFileLines[0] = "ncols         15";
		fakeFileLines[1] = "nrows         20";
		fakeFileLines[2] = "xllcorner     706155";
		fakeFileLines[3] = "yllcorner     4326675";
		fakeFileLines[4] = "cellsize      125";
		fakeFileLines[5] = "NODATA_value  -9999";
		// Add the dem data
		int iCell = 0;
		// Data rows start at index 6, after the header lines.
		for(int iRow=6; iRow<20+6; iRow++) {
			StringBuilder sb = new StringBuilder();
			for(int iCol=0; iCol<15; iCol++) {
				if(iCol > 0) {
					sb.append(" ");
				}
				// Two decimals give the same text as the literals, so the values read back equal
				// the array entries that testLoad compares with equalTo.
				sb.append(String.format("%1$.2f", fakeFileDemData[iCell]));
				iCell++;
			}
			fakeFileLines[iRow] = sb.toString();
		}
	}
	
	@Test
	public void testEmptyCtor() {
		// Arrange
		PdemState pds = new PdemState();
		// Act + Assert
		this.confirmEmptyPdemState(pds);
	}
	
	/**
	 * Joins the lines into an in-memory reader. Each call returns a new reader positioned at the
	 * start of the text.
	 */
	private BufferedReader getTextLinesAsBufferedReader(String[] textLines) {
		// Add the full file text
		StringBuilder sbFakeFileText = new StringBuilder();
		for(String textLine : textLines) {
			// Every line gets a separator, including the last one.
			sbFakeFileText.append(textLine + System.getProperty("line.separator"));
		}
		// Convert the string to a BufferedReader
		InputStream inStrm = new ByteArrayInputStream(sbFakeFileText.toString().getBytes());
		return new BufferedReader(new InputStreamReader(inStrm));
	}

	/**
	 * Defaults of a state with no loaded data. The NODATA value is already -9999 before any load.
	 */
	private void confirmEmptyPdemState(PdemState pds) {
		assertThat("Expect no data", pds.hasData(), equalTo(false));
		assertThat(pds.getColCount(), equalTo(0));
		assertThat(pds.getRowCount(), equalTo(0));
		assertThat(pds.getXll(), equalTo(0.0D));
		assertThat(pds.getYll(), equalTo(0.0D));
		assertThat(pds.getCellSize(), equalTo(0.0f));
		assertThat(pds.getNoDataValue(), equalTo(-9999.0D));
		assertThat(pds.getMaxZ(), equalTo(0.0D));
		assertThat(pds.getMinZ(), equalTo(0.0D));
	}
	
	/**
	 * Loads the 15x20 grid from fakeFileLines. On any failure it prints the message and returns
	 * null instead of throwing. Callers that do not assert non-null then fail with a
	 * NullPointerException.
	 */
	private PdemState createPdemStateForTesting() {
		PdemState pds = new PdemState();
		
		try {
			// Make the file reader that the loadData() method wants
			BufferedReader fakeFileRdr = getTextLinesAsBufferedReader(fakeFileLines);
			// Get the header information that the loadData() method wants
			SpatialFileHeader headerInfo = new SpatialFileHeader();
			headerInfo.load(fakeFileRdr);
			//-- reader is consumed by load()
			fakeFileRdr = getTextLinesAsBufferedReader(fakeFileLines);
			// Finally load the data
			pds.loadData(fakeFileRdr, headerInfo);
		} catch(Exception ex) {
			pds = null;
			System.out.println("createTestPdemState: Unexpected Exception=\"" + ex.getMessage() + "\"");
		}
		
		return pds;
	}
	
	@Test
	public void testLoad() {
		// Arrange
		PdemState pds = this.createPdemStateForTesting();
		assertThat(pds, notNullValue());
		// Assert
		assertThat(pds.hasData(), equalTo(true));
		assertThat(pds.getColCount(), equalTo(15));
		assertThat(pds.getRowCount(), equalTo(20));
		assertThat(pds.getXll(), equalTo(706155.0D));
		assertThat(pds.getYll(), equalTo(4326675.0D));
		assertThat(pds.getCellSize(), equalTo(125.0f));
		assertThat(pds.getNoDataValue(), equalTo(-9999.0D));
		// These are the largest and smallest entries of fakeFileDemData and must change with the
		// data.
		assertThat(pds.getMaxZ(), equalTo(394.62D));
		assertThat(pds.getMinZ(), equalTo(305.14D));
		assertThat(pds.getCellCount(), equalTo(fakeFileDemData.length));
		// Check the grid values
		for(int iCell=0; iCell < fakeFileDemData.length; iCell++) {
			assertThat("At iCell=" + iCell, pds.getDemAt(iCell), equalTo(fakeFileDemData[iCell]));
		}
	}
	
	/**
	 * Indices are row-major with ncols per row. The bottom-row test uses ">", so the first
	 * bottom-row cell is caught by the left-column test instead: with 15 columns and 300 cells,
	 * 285 is not greater than 285, but 285 % 15 == 0. iCell is not range-checked.
	 */
	public static boolean isGridBorderCell(int iCell, int numberOfColumns, int numberOfGridCells) {
		boolean isBorderCell = false;	// True = border cell, False = inner cell
		
		if(iCell < numberOfColumns) {
			// Top row
			isBorderCell = true;
		} else if(iCell > numberOfGridCells - numberOfColumns) {
			// Bottom row
			isBorderCell = true;
		} else if((iCell % numberOfColumns) == 0) {
			// Left column
			isBorderCell = true;
		} else if((iCell % numberOfColumns) == (numberOfColumns - 1)) {
			// Right column
			isBorderCell = true;
		}
		
		return isBorderCell;
	}
	
	@Test
	public void testCopyCtor() {
		// Arrange
		PdemState clonePds = null;
		// The dd values are recorded from the clone while the source is still reachable and
		// rechecked after the source is released. This shows the clone does not depend on the
		// source's storage.
		Map<Integer, Double> expectDd = new HashMap<Integer, Double>();
		PdemState sourcePds = createPdemStateForTesting();

		// Act: Test the copy constructor
		clonePds = new PdemState(sourcePds);

		// Confirm
		for(int k=1; k<=8; k++) {
			// Save the expected dd value
			expectDd.put(k, clonePds.dd(k));
			// Check sub-library calls
			assertThat("k="+k+": ddPdem", clonePds.dd(k), equalTo(sourcePds.dd(k)));
			assertThat("k="+k+": clPdem", clonePds.cl(k), equalTo(sourcePds.cl(k)));
		}

		// Check the local members
		assertThat("ncol", clonePds.getColCount(), equalTo(sourcePds.getColCount()));
		assertThat("nrow", clonePds.getRowCount(), equalTo(sourcePds.getRowCount()));
		assertThat("cell", clonePds.getColCount(), equalTo(sourcePds.getColCount()));
		assertThat("xll", clonePds.getXll(), equalTo(sourcePds.getXll()));
		assertThat("yll", clonePds.getYll(), equalTo(sourcePds.getYll()));
		assertThat("isLlCenter", clonePds.isLlCenter(), equalTo(sourcePds.isLlCenter()));
		assertThat("ndata", clonePds.getNoDataValue(), equalTo(sourcePds.getNoDataValue()));
		assertThat("zmax", clonePds.getMaxZ(), equalTo(sourcePds.getMaxZ()));
		assertThat("zmin", clonePds.getMinZ(), equalTo(sourcePds.getMinZ()));
		assertThat("maxLogFacc", clonePds.getMaxLogFacc(), equalTo(sourcePds.getMaxLogFacc()));
		assertThat("minLogFacc", clonePds.getMinLogFacc(), equalTo(sourcePds.getMinLogFacc()));
		assertThat("delx", clonePds.getOutletX(), equalTo(sourcePds.getOutletX()));
		assertThat("dely", clonePds.getOutletY(), equalTo(sourcePds.getOutletY()));
		assertThat("outletI", clonePds.getOutletI(), equalTo(sourcePds.getOutletI()));
		assertThat("wa", clonePds.getWatershedAreaSqMeters(), equalTo(sourcePds.getWatershedAreaSqMeters()));
		assertThat("computationDomainIsSet", clonePds.isComputationDomainSet(), equalTo(sourcePds.isComputationDomainSet()));
		
		// Test the cell data arrays
		for(int iCell=0; iCell < sourcePds.getCellCount(); iCell++) {
			assertThat("iCell="+iCell+": val", clonePds.getValueAt(iCell), equalTo(sourcePds.getDemAt(iCell)));
			assertThat("iCell="+iCell+": dem", clonePds.getDemAt(iCell), equalTo(sourcePds.getValueAt(iCell)));
			assertThat("iCell="+iCell+": dm", clonePds.getDmAt(iCell), equalTo(sourcePds.getDmAt(iCell)));
			assertThat("iCell="+iCell+": gid", clonePds.getGidAt(iCell), equalTo(sourcePds.getGidAt(iCell)));
			assertThat("iCell="+iCell+": flat", clonePds.getFlatAt(iCell), equalTo(sourcePds.getFlatAt(iCell)));
			assertThat("iCell="+iCell+": fdir", clonePds.getFdirAt(iCell), equalTo(sourcePds.getFdirAt(iCell)));
			assertThat("iCell="+iCell+": fid", clonePds.getFidAt(iCell), equalTo(sourcePds.getFidAt(iCell)));
			assertThat("iCell="+iCell+": fout", clonePds.getFoutAt(iCell), equalTo(sourcePds.getFoutAt(iCell)));
			assertThat("iCell="+iCell+": facc", clonePds.getFaccAt(iCell), equalTo(sourcePds.getFaccAt(iCell)));
		}
		
		// Check a collection
		assertThat("outlets", clonePds.getOutletsCache(), equalTo(sourcePds.getOutletsCache()));
		// Delete the source object
		sourcePds = null;
		// System.gc() is only a request. The recheck below must hold whether or not the source is
		// collected.
		System.gc();
		// And confirm the clone is a "true" copy
		for(int k=1; k<=8; k++) {
			assertThat("k="+k+": ddPdem", clonePds.dd(k), equalTo(expectDd.get(k)));
		}
	}
	
	@Test
	public void testDmGrid() {
		boolean expectThrow = false;
		boolean actualThrow = false;
		// Only Exceptions are caught here. An AssertionError from the comparison loop is an Error,
		// so it fails the test directly.
		try {
			// Arrange
			PdemState pds = createPdemStateForTesting(Reference_OR_Winant_10mSquareBuffer.rawDemDataText);
			// Act: Get a newly calculated dm
			pds.doSetComputationDomain();
			// Compare results
			int[] utilDm = new int[pds.getCellCount()];
			for(int iCell=0; iCell<pds.getCellCount(); iCell++) {
				// The expected dm is 0 on the one-cell border and 1 everywhere inside.
				utilDm[iCell] = (isGridBorderCell(iCell, pds.getColCount(), pds.getCellCount()) ? 0 : 1);
			}
			for(int iCell=0; iCell<pds.getCellCount(); iCell++) {
				assertThat("iCell=" + iCell, utilDm[iCell], equalTo(pds.getDmAt(iCell)));
			}
		} catch(Exception e) {
			actualThrow = true;
			e.printStackTrace();
		}
		assertThat("This test should NOT throw an exception", actualThrow, equalTo(expectThrow));
	}

	@Test
	public void testProcess() {
		// Arrange
		PdemState pds = createPdemStateForTesting();
		pds.doSetComputationDomain();
		// Execute the flat processor
		gov.zenleza.jpdem.ProcessDemPdem2.doProcessDem(pds);

		// Verify border cells must have a direction of 0 (none) and inner cells must have 1 to 8
		int rowCount = pds.getRowCount();
		int colCount = pds.getColCount();
		// Cells in the first or last row or column must end with fdir 0. Every inner cell needs a
		// direction from 1 to 8.
		for(int iRow=0; iRow<rowCount; iRow++) {
			for(int iCol=0; iCol<colCount; iCol++) {
				int iCell = pds.getCellIndex(iCol, iRow);
				boolean isInnerCell = (iRow > 0) && (iRow < (rowCount-1)) && (iCol > 0) && (iCol < (colCount-1));
				String msg = (isInnerCell ? "Inner:" : "Border:") + " iRow=" + iRow + " iCol=" + iCol + " iCell=" + iCell + " fid=" + pds.getGidAt(iCell);
				if(isInnerCell) {
					boolean isInRange = (pds.getFdirAt(iCell) >= 1) && (pds.getFdirAt(iCell) <= 8);
					assertTrue(msg, isInRange);
				} else {
					assertThat(msg, pds.getFdirAt(iCell), equalTo(0));
				}
			}
		}
	}
	
	@Test
	public void testStandardFlatProcess() {
		// Arrange
		PdemState pds = createPdemStateForTesting();
		assertThat("dm is not initially set", pds.isComputationDomainSet(), equalTo(false));

		pds.doSetComputationDomain();
		assertThat("dm is set after method call", pds.isComputationDomainSet(), equalTo(true));

		// Execute the flat processor
		boolean caughtException = false;
		try {
			gov.zenleza.jpdem.ProcessDemPdem2.doProcessDem(pds);
		} catch(Exception e) {
			caughtException = true;
			e.printStackTrace();
		}
		assertThat("Standard Flat-Process was exception-free", caughtException, equalTo(false));

		// Verify border cells must have a direction of 0 (none) and inner cells must have 1 to 8
		int rowCount = pds.getRowCount();
		int colCount = pds.getColCount();
		for(int iRow=0; iRow<rowCount; iRow++) {
			for(int iCol=0; iCol<colCount; iCol++) {
				int iCell = pds.getCellIndex(iCol, iRow);
				boolean isInnerCell = (iRow > 0) && (iRow < (rowCount-1)) && (iCol > 0) && (iCol < (colCount-1));
				String msg = (isInnerCell ? "Inner:" : "Border:") + " iRow=" + iRow + " iCol=" + iCol + " iCell=" + iCell + " fid=" + pds.getGidAt(iCell);
				if(isInnerCell) {
					boolean isInRange = (pds.getFdirAt(iCell) >= 1) && (pds.getFdirAt(iCell) <= 8);
					assertTrue(msg, isInRange);
				} else {
					assertThat(msg, pds.getFdirAt(iCell), equalTo(0));
				}
			}
		}
	}
	
	@Test
	public void testAlternateFlatProcess() {
		// Arrange
		PdemState pds = createPdemStateForTesting();
		assertThat("dm is not initially set", pds.isComputationDomainSet(), equalTo(false));

		pds.doSetComputationDomain();
		assertThat("dm is set after method call", pds.isComputationDomainSet(), equalTo(true));

		// Execute the flat processor
		boolean caughtException = false;
		try {
			gov.zenleza.jpdem.ProcessDemAlternate.doProcessDem(pds);
		} catch(Exception e) {
			caughtException = true;
			e.printStackTrace();
		}
		assertThat("Alternate Flat-Process was exception-free", caughtException, equalTo(false));

		// Verify border cells must have a direction of 0 (none) and inner cells must have 1 to 8
		int rowCount = pds.getRowCount();
		int colCount = pds.getColCount();
		for(int iRow=0; iRow<rowCount; iRow++) {
			for(int iCol=0; iCol<colCount; iCol++) {
				int iCell = pds.getCellIndex(iCol, iRow);
				boolean isInnerCell = (iRow > 0) && (iRow < (rowCount-1)) && (iCol > 0) && (iCol < (colCount-1));
				String msg = (isInnerCell ? "Inner:" : "Border:") + " iRow=" + iRow + " iCol=" + iCol + " iCell=" + iCell + " fid=" + pds.getGidAt(iCell);
				if(isInnerCell) {
					boolean isInRange = (pds.getFdirAt(iCell) >= 1) && (pds.getFdirAt(iCell) <= 8);
					assertTrue(msg, isInRange);
				} else {
					assertThat(msg, pds.getFdirAt(iCell), equalTo(0));
				}
			}
		}
	}
		
	@Test
	public void testExperimentalFlatProcess() {
		// Arrange
		PdemState pds = createPdemStateForTesting();
		assertThat("dm is not initially set", pds.isComputationDomainSet(), equalTo(false));

		pds.doSetComputationDomain();
		assertThat("dm is set after method call", pds.isComputationDomainSet(), equalTo(true));

		// Execute the flat processor
		boolean caughtException = false;
		try {
			gov.zenleza.jpdem.ProcessDemExperimental.doProcessDem2(pds);
		} catch(Exception e) {
			caughtException = true;
			e.printStackTrace();
		}
		assertThat("Experimental Flat-Process was exception-free", caughtException, equalTo(false));

		// Verify border cells must have a direction of 0 (none) and inner cells must have 1 to 8
		int rowCount = pds.getRowCount();
		int colCount = pds.getColCount();
		for(int iRow=0; iRow<rowCount; iRow++) {
			for(int iCol=0; iCol<colCount; iCol++) {
				int iCell = pds.getCellIndex(iCol, iRow);
				boolean isInnerCell = (iRow > 0) && (iRow < (rowCount-1)) && (iCol > 0) && (iCol < (colCount-1));
				String msg = (isInnerCell ? "Inner:" : "Border:") + " iRow=" + iRow + " iCol=" + iCol + " iCell=" + iCell + " fid=" + pds.getGidAt(iCell);
				if(isInnerCell) {
					boolean isInRange = (pds.getFdirAt(iCell) >= 1) && (pds.getFdirAt(iCell) <= 8);
					assertTrue(msg, isInRange);
				} else {
					assertThat(msg, pds.getFdirAt(iCell), equalTo(0));
				}
			}
		}
	}
		
	@Test
	public void testFlatProcessorsComparison() {
		// Arrange
		PdemState stdPds = createPdemStateForTesting();
		// Execute the method
		boolean caughtException = false;
		try {
			stdPds.doSetComputationDomain();
			gov.zenleza.jpdem.ProcessDemPdem2.doProcessDem(stdPds);
		} catch(Exception e) {
			caughtException = true;
			e.printStackTrace();
		}
		assertThat("Standard Flat-Process was exception-free", caughtException, equalTo(false));

		// Each processor runs on its own freshly loaded state, since processing changes the grids
		// in place.
		PdemState altPds = createPdemStateForTesting();
		caughtException = false;
		try {
			altPds.doSetComputationDomain();
			gov.zenleza.jpdem.ProcessDemAlternate.doProcessDem(altPds);
		} catch(Exception e) {
			caughtException = true;
			e.printStackTrace();
		}
		assertThat("Alternate Flat-Process was exception-free", caughtException, equalTo(false));

		PdemState expPds = createPdemStateForTesting();
		caughtException = false;
		try {
			expPds.doSetComputationDomain();
			gov.zenleza.jpdem.ProcessDemExperimental.doProcessDem2(expPds);
		} catch(Exception e) {
			caughtException = true;
			e.printStackTrace();
		}
		assertThat("Experimental Flat-Process was exception-free", caughtException, equalTo(false));

		// Only the alternate result is compared cell by cell with the standard one. The
		// experimental result is checked for grid size only.
		int rowCount = stdPds.getRowCount();
		int colCount = stdPds.getColCount();

		assertThat("Alt Cols match Std Cols", altPds.getColCount(), equalTo(colCount));
		assertThat("Alt Rows match Std Rows", altPds.getRowCount(), equalTo(rowCount));
		
		assertThat("Exp Rows match Std Rows", expPds.getColCount(), equalTo(colCount));
		assertThat("Exp Cols match Std Cols", expPds.getRowCount(), equalTo(rowCount));
		
		// Verify the DEM values of the flat-processed PDEM state
		// We simply confirm the ALT grid values match the STD grid values
		for(int iRow=0; iRow<rowCount; iRow++) {
			for(int iCol=0; iCol<colCount; iCol++) {
				// Compare these two cells of the STD grid AND the ALT grid
				int iCell = stdPds.getCellIndex(iCol, iRow);
				
				double stdDemVal = stdPds.getDemAt(iCell);
				double altDemVal = altPds.getDemAt(iCell);
				
				assertThat("At iCell=" + iCell + " alt DEM == std DEM", altDemVal, equalTo(stdDemVal));
			}
		}

	}

	@Test
	public void testStdDelineator() {
		// Arrange
		PdemState pds = createPdemStateForTesting();
		pds.doSetComputationDomain();
		gov.zenleza.jpdem.ProcessDemPdem2.doProcessDem(pds);
		// Set the outlet location
		pds.setOutletX(3);
		// The outlet is column 3, row 11, which is cell 11*15+3 = 168. The expected count of 84
		// depends on this location and on fakeFileDemData.
		pds.setOutletY(11);
		// Execute the delineator
		gov.zenleza.jpdem.DelineatorEngineOriginal.doDelineate(pds);
		// Verify the delineated cell count and that it matches the non-NODATA delineated values
		assertThat(pds.getDelineatedCellCount(), equalTo(84));
		// Cells outside the delineated area come back as NODATA, so the number of other values
		// must equal getDelineatedCellCount().
		int delineatedCount = 0;
		for(double demVal : pds.getDelineatedGridValues(PdemState.GridSourceType.DEM)) {
			if(demVal != pds.getNoDataValue()) {
				delineatedCount++;
			}
		}
		assertThat(delineatedCount, equalTo(pds.getDelineatedCellCount()));
	}
	
	@Test
	public void testDelineatorsComparison() {
		// Setup same PDEM test object for each delineator
		PdemState stdPds = createStdFlatProcessedPdemStateForTesting(3, 11);
		gov.zenleza.jpdem.DelineatorEngineOriginal.doDelineate(stdPds);
		
		PdemState altPds = createStdFlatProcessedPdemStateForTesting(3, 11);
		gov.zenleza.jpdem.DelineatorEngine.doDelineate(altPds);
		
		PdemState expPds = createStdFlatProcessedPdemStateForTesting(3, 11);
		gov.zenleza.jpdem.DelineatorEngineExperimental.doDelineate(expPds);

		// Check that they yielded same results, i.e. same fid values
		assertThat("Delineated Cell Count std correct", stdPds.getDelineatedCellCount(), equalTo(84));
		assertThat("Delineated Cell Count alt == std", altPds.getDelineatedCellCount(), equalTo(stdPds.getDelineatedCellCount()));
		assertThat("Delineated Cell Count exp == std", expPds.getDelineatedCellCount(), equalTo(stdPds.getDelineatedCellCount()));

		// After delineation fid holds only 0 or 1, and all three engines must mark the same cells.
		for(int iCell=0; iCell < stdPds.getCellCount(); iCell++) {
			assertTrue("std fid value is 0 or 1 at iCell=" + iCell, (stdPds.getFidAt(iCell) == 0) || (stdPds.getFidAt(iCell) == 1));
			assertTrue("alt fid value is 0 or 1 at iCell=" + iCell, (altPds.getFidAt(iCell) == 0) || (altPds.getFidAt(iCell) == 1));
			assertTrue("exp fid value is 0 or 1 at iCell=" + iCell, (expPds.getFidAt(iCell) == 0) || (expPds.getFidAt(iCell) == 1));
			
			String stdVsAltMsg = "At iCell=" + iCell + " stdfid=" + stdPds.getFidAt(iCell) + " altfid=" + altPds.getFidAt(iCell);
			assertThat(stdVsAltMsg, altPds.getFidAt(iCell), equalTo(stdPds.getFidAt(iCell)));
			
			String stdVsExpMsg = "At iCell=" + iCell + " stdfid=" + stdPds.getFidAt(iCell) + " expfid=" + expPds.getFidAt(iCell);
			assertThat(stdVsExpMsg, expPds.getFidAt(iCell), equalTo(stdPds.getFidAt(iCell)));
		}
	}
	
	/**
	 * Sets the domain and runs the standard processor before placing the outlet, so each
	 * delineator starts from identical state.
	 */
	private PdemState createStdFlatProcessedPdemStateForTesting(int xOutlet, int yOutlet) {
		// Initialize the PDEM object
		PdemState pds = createPdemStateForTesting();
		// Set the computation domain
		pds.doSetComputationDomain();
		// Calculate the flat grids
		gov.zenleza.jpdem.ProcessDemPdem2.doProcessDem(pds);
		// Set the outlet location
		pds.setOutletX(xOutlet);
		pds.setOutletY(yOutlet);

		// Return it
		return pds;
	}
	
	@Test
	public void testFlowAccumulatorsComparison() {
		// Create PdemState pds1 and calculate facc values
		// Create PdemState pds2 and calculate facc values
		
		// Initialize the PDEM object
		PdemState pds1 = createPdemStateForTesting();
		pds1.doSetComputationDomain();
		gov.zenleza.jpdem.ProcessDemPdem2.doProcessDem(pds1);
		gov.zenleza.jpdem.sfaccPdem2.doSfacc(pds1);

		PdemState pds2 = createPdemStateForTesting();
		pds2.doSetComputationDomain();
		gov.zenleza.jpdem.ProcessDemPdem2.doProcessDem(pds2);
		gov.zenleza.jpdem.FlowAccumulatorAlternate.doSfaccNew(pds2);
		
		// Confirm pds1 and pds2 have same facc grid values

		int cellCount = pds2.getCellCount();
		// Both accumulators ran on the same standard-processed grid and must agree exactly, with
		// no tolerance.
		for(int iFacc=0; iFacc<cellCount; iFacc++) {
			double oldFacc = pds1.getFaccAt(iFacc);
			double newFacc = pds2.getFaccAt(iFacc);
			String msg = "At cell=" + iFacc + " facc old=" + oldFacc + " new=" + newFacc;
			assertThat(msg, oldFacc, equalTo(newFacc));
		}
	}
	
	@Test
	public void testTxTyRotation() {
		// Setup
		PdemState pds = createPdemStateForTesting();
		// Determine the mid-raster cell
		int xCell = pds.getColCount()/2;
		int yCell = pds.getRowCount()/2;
		// The mid-raster cell is x=15/2=7, y=20/2=10, so iCell=10*15+7=157. With y growing
		// downward, k=1..8 steps right (158), down-right (173), down (172), down-left (171), left
		// (156), up-left (141), up (142) and up-right (143). k=0 is the cell itself.
		int iCell = pds.getCellIndex(xCell, yCell);
		// Expected cell index for each k (k=0 is the cell itself)
	    int[] iExpected = {157, 158, 173, 172, 171, 156, 141, 142, 143};
	    // Enumerate the cells
	    for(int k=0; k<=8; k++) {
	    	// Increment the cell x,y as needed
	    	int xAdjacent = xCell + GridUtils.tx(k);
	    	int yAdjacent = yCell + GridUtils.ty(k);
	    	// Calculate the index (for JPdem, origin is top-left)
	    	int iAdjacent = (yAdjacent * pds.getColCount()) + xAdjacent;
	    	// Define a message for assert statements
	    	StringBuilder sb = new StringBuilder("testTxTyRotation:");
	    	sb.append(" k=" + k);
	    	sb.append(" iCell=" + iCell);
	    	sb.append(" iExpected=" + iExpected[k]);
	    	sb.append(" xAdjacent=" + xAdjacent);
	    	sb.append(" yAdjacent=" + yAdjacent);
	    	sb.append(" iAdjacent=" + iAdjacent);
	    	String msg = sb.toString();
	    	// Verify the expected cell index
	    	assertThat(msg, iAdjacent, equalTo(iExpected[k]));
	    }
	}

	@Test
	public void testGetNeighborhoodIndices() {
		// Setup
		PdemState pds = createPdemStateForTesting();
		// Determine the mid-raster cell
		int xCell = pds.getColCount()/2;
		int yCell = pds.getRowCount()/2;
		int iCell = pds.getCellIndex(xCell, yCell);
		// Expected order of adjacent cells (left-to-right, top-to-bottom)
	    //                                 0, 1,  2,   3,   4,  5,   6,   7,   8
	    //                                 6, 7,  8,   5,   0,  1,   4,   3,   2
	    int[][] neighborHood = pds.getNeighborhoodIndices(iCell);
	    // kSequence maps the 3x3 positions, read left to right and top to bottom, to k values,
	    // with the centre position mapped to k=0. This relies on getNeighborhoodIndices returning
	    // exactly 3 rows of 3; any extra entry would run past kSequence.
	    int[] kSequence = {6, 7, 8, 5, 0, 1, 4, 3, 2};
	    int kIndex = 0;
	    // Enumerate the cells
	    for(int row=0; row<neighborHood.length; row++) {
	    	for(int col=0; col<neighborHood[row].length; col++) {
	    		int iNeighbor = neighborHood[row][col];
	    		// Lookup the k-neighbor
	    		int k = kSequence[kIndex];
		    	// Increment the cell x,y as needed
		    	int xAdjacent = xCell + GridUtils.tx(k);
		    	int yAdjacent = yCell + GridUtils.ty(k);
		    	// Calculate the index (for JPdem, origin is top-left)
		    	int iAdjacent = (yAdjacent * pds.getColCount()) + xAdjacent;
		    	// Define a message for assert statements
		    	StringBuilder sb = new StringBuilder("testGetNeighborhooIndices:");
		    	sb.append(" iCell=" + iCell);
		    	sb.append(" row=" + row);
		    	sb.append(" col=" + col);
		    	sb.append(" iNeighbor=" + iNeighbor);
		    	sb.append(" kIndex=" + kIndex);
		    	sb.append(" k=" + k);
		    	sb.append(" xAdjacent=" + xAdjacent);
		    	sb.append(" yAdjacent=" + yAdjacent);
		    	sb.append(" iAdjacent=" + iAdjacent);
		    	String msg = sb.toString();
		    	// Verify the expected cell index
		    	assertThat(msg, iNeighbor, equalTo(iAdjacent));
		    	// Iterate to next k value
		    	kIndex++;
	    	}
	    }
	}
	
	@Test
	public void testGetOutletX() {
		// Setup
		PdemState pds = createPdemStateForTesting();
		// Set a new outlet location
		int expectX = pds.getColCount()/2;
		pds.setOutletX(expectX);
		// Act: Call the getOutletX() method
		int actualX = pds.getOutletX();
		// Assert
		assertThat(actualX, equalTo(expectX));
	}
	
	@Test
	public void testGetOutletY() {
		// Setup
		PdemState pds = createPdemStateForTesting();
		// Set a new outlet location
		int expectY = pds.getRowCount()/2;
		pds.setOutletY(expectY);
		// Act: Call the getOutletY() method
		int actualY = pds.getOutletY();
		// Assert
		assertThat(actualY, equalTo(expectY));
	}

	@Test
	public void testGetOutletI() {
		// Setup
		PdemState pds = createPdemStateForTesting();
		// Set a new outlet location
		int expectX = pds.getColCount()/2;
		int expectY = pds.getRowCount()/2;
		// The outlet index is row-major: 10*15+7 = 157.
		int expectI = (expectY * pds.getColCount()) + expectX;
		pds.setOutletX(expectX);
		pds.setOutletY(expectY);
		// Act: Call the getOutletI() method
		int actualI = pds.getOutletI();
		// Assert
		assertThat(actualI, equalTo(expectI));
	}
	
	@Test
	public void testGetCellIndex() {
		// Setup
		PdemState pds = createPdemStateForTesting();
		// Act + Assert: Loop through all cells confirming expected vs actual
		int nrow = pds.getRowCount();
		int ncol = pds.getColCount();
		for(int y=0; y<nrow; y++) {
			for(int x=0; x<ncol; x++) {
				// Compute based on x,y
				int actualCell = pds.getCellIndex(x, y);
				// Manual calculation
				int expectCell = (y * ncol) + x;
				// Define a message for assert statements
				StringBuilder sb = new StringBuilder("testGetCellIndices:");
				sb.append(" x=" + x);
				sb.append(" y=" + y);
				sb.append(" actualCell=" + actualCell);
				sb.append(" expectCell=" + expectCell);
				String msg = sb.toString();
				// Verify
				assertThat(msg, actualCell, equalTo(expectCell));
			}
		}
		// Test some invalid row,col values
		int[] xBad = {-1, ncol, 0, ncol, -1, ncol};
		int[] yBad = {-1, nrow, nrow, 0, nrow, -1};
		int expectCell = -1;
		for(int i=0; i<xBad.length; i++) {
			// Compute based on x,y
			int actualCell = pds.getCellIndex(xBad[i], yBad[i]);
			// Define a message for assert statements
			StringBuilder sb = new StringBuilder("testGetCellIndices:");
			sb.append(" x=" + xBad[i]);
			sb.append(" y=" + yBad[i]);
			sb.append(" actualCell=" + actualCell);
			sb.append(" expectCell=" + expectCell);
			String msg = sb.toString();
			System.out.println(msg);
			// Verify
			assertThat(msg, actualCell, equalTo(-1));
		}
	}

	@Test
	public void testGetCellIndices() {
		// Setup
		PdemState pds = createPdemStateForTesting();
		// Range bounds are inclusive. All values lie between 305.14 and 394.62, so 0..500 selects
		// all 300 cells.
		double minVal = 0.0;
		double maxVal = 500.0;
		List<Integer> actualIndices = pds.getCellIndices(minVal, maxVal);
		assertThat("Range min,max selects all cells", actualIndices.size(), equalTo(pds.getCellCount()));
		// Min == max
		minVal = 338.92;
		maxVal = minVal;
		actualIndices = pds.getCellIndices(minVal, maxVal);
		assertThat("Range min==max, selects one cell", actualIndices.size(), equalTo(1));
		// Min == max => NO cells selected
		minVal = -1.0;
		maxVal = -1.0;
		actualIndices = pds.getCellIndices(minVal, maxVal);
		assertThat("Range min==max, selects NO cells", actualIndices.size(), equalTo(0));
		// Range greater than min
		minVal = 0.0;
		// No value is below 300, so this range selects nothing. The assertion only requires fewer
		// than all cells.
		maxVal = 300;
		actualIndices = pds.getCellIndices(minVal, maxVal);
		assertThat("Range min,max selects subset of cells", actualIndices.size() < pds.getCellCount(), equalTo(true));
	}

	@Test
	public void testGetOutletsCache() {
		// Setup
		PdemState pds = new PdemState();
		// The constructor creates the cache, and clearOutletCache empties it rather than dropping
		// it, so it is never null here.
		List<Integer> outlets = pds.getOutletsCache();
		assertThat("After ctor, outlets cache is not null", outlets, notNullValue());
		assertThat("After ctor, outlets cache is empty", outlets.isEmpty(), equalTo(true));

		// Add outlet cells
		int outletCount = 10;
		for(int iOutlet=0; iOutlet < outletCount; iOutlet++) {
			pds.addOutletCell(iOutlet);
		}
		
		// Confirm values
		outlets = pds.getOutletsCache();
		for(int iOutlet=0; iOutlet < outletCount; iOutlet++) {
			String msg = "Outlets cache should contain iOutlet=" + iOutlet;
			assertThat(msg, outlets.contains(iOutlet), equalTo(true));
		}
		
		// Clear the cache
		pds.clearOutletCache();
		
		// Confirm cache is empty
		outlets = pds.getOutletsCache();
		assertThat("After clear, outlets cache is not null", outlets, notNullValue());
		assertThat("After clear, outlets cache is empty", outlets.isEmpty(), equalTo(true));
	}
	
	@Test
	public void testParseFloat() {
		// The closing assertTrue(true) always passes, so the test fails only if a string does not
		// parse. epsilon prints the precision lost by parsing to float.
		String[] dTextVals = {"402.33500000000004", "371.94499999999994", "384.81999999999994", "401.8499999999999", 
				              "413.40999999999997", "415.28999999999996", "399.92499999999995", "409.30499999999995"};
		// Test that each one parses as double and as a float
		double dVal = 0;
		float fVal = 0;
		for(String dText : dTextVals) {
			try {
				dVal = Double.parseDouble(dText);
			} catch(Exception ex) {
				assertFalse("Failed to parse " + Arrays.toString(dTextVals) + " as double.", true);
			}
			try {
				fVal = Float.parseFloat(dText);
			} catch(Exception ex) {
				assertFalse("Failed to parse " + Arrays.toString(dTextVals) + " as float.", true);
			}
			double epsilon = dVal - fVal;
			System.out.println("dText=" + dText + " dVal=" + dVal + " fVal=" + fVal + " epsilon=" + epsilon);
			assertTrue("Parsed double and float OK", true);
		}
	}
	
	@SuppressWarnings("unused")
	@Test
	public void testDoSetComputationalDomain() {
		// Arrange: Clean source grid (no NODATA)
		double[] cleanSourceGridDemData = {
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 9.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 9.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 9.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 9.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 9.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 9.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0
		};
		// Arrange: grid with a NODATA_value
		double[] sourceGridDemData = {
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, -9999.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, -9999.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, -9999.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, -9999.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, -9999.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, -9999.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0,
				5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0
		};
		// Both arrays hold 15x15 = 225 values. The six -9999.0 cells sit at the same interior
		// positions as the six 9.0 cells of the clean grid, so the two grids differ only there.
		int sourceGridDemNcols = 15;
		int sourceGridDemNrows = 15;
		double sourceGridDemCellSize = 15d;
		double sourceGridDemXllCorner = 15.15d;
		double sourceGridDemYllCorner = 15.15d;
		double sourceGridDemNoData = -9999;

		List<String> sourceGridDemTextLines = new ArrayList<String>();
		// Add the header section
		sourceGridDemTextLines.add(String.format("ncols %1$s", sourceGridDemNcols));
		sourceGridDemTextLines.add(String.format("nrows %1$s", sourceGridDemNrows));
		// Here cellsize comes before xllcorner, unlike in fakeFileLines. Both grids load only
		// because SpatialFileHeader.load accepts the keys in either order.
		sourceGridDemTextLines.add(String.format("cellsize %1$s", sourceGridDemCellSize));
		sourceGridDemTextLines.add(String.format("xllcorner %1$s", sourceGridDemXllCorner));
		sourceGridDemTextLines.add(String.format("yllcorner %1$s", sourceGridDemYllCorner));
		sourceGridDemTextLines.add(String.format("NODATA_value %1$s", sourceGridDemNoData));
		// Add the dem data
		int iDem = 0;
		for(int iRow=6; iRow<15+6; iRow++) {
			StringBuilder sb = new StringBuilder();
			for(int iCol=0; iCol<15; iCol++) {
				if(iCol > 0) {
					sb.append(" ");
				}
				sb.append(String.format("%1$.1f", sourceGridDemData[iDem]));
				iDem++;
			}
			sourceGridDemTextLines.add(sb.toString());
		}

		//---
		// Confirm doSetComputationDomain() throws an exception with this grid
		//---
		boolean expectException = true;
		boolean actualException = false;
		Exception actualExceptionThrown = null;
		PdemState pds = new PdemState();
		try {
			try {
				// Make the file reader that the loadData() method wants
				BufferedReader fakeFileRdr = getTextLinesAsBufferedReader(sourceGridDemTextLines.toArray(new String[0]));
				// Get the header information that the loadData() method wants
				SpatialFileHeader headerInfo = new SpatialFileHeader();
				headerInfo.load(fakeFileRdr);
				//-- reader is consumed by load()
				fakeFileRdr = getTextLinesAsBufferedReader(sourceGridDemTextLines.toArray(new String[0]));
				// Finally load the data
				pds.loadData(fakeFileRdr, headerInfo);
			} catch(Exception ex) {
				pds = null;
				System.out.println("Loading sourceGridDemData : Unexpected Exception=\"" + ex.getMessage() + "\"");
			}
			// A failed load makes this assertion throw an AssertionError, which the outer
			// catch(Exception) does not catch. The test therefore stops here rather than going on
			// with a null pds.
			assertThat("pds with NODATA_value should load OK", pds, notNullValue());
			// Act + Assert
			pds.doSetComputationDomain();
		} catch(Exception ex) {
			actualException = true;
			actualExceptionThrown = ex;
		}
		// Confirm results
		assertThat("Exception WAS thrown by doSetComputationDomain", actualException, equalTo(expectException));
		assertThat("doSetComputationDomain exception was correct type", (actualExceptionThrown instanceof IllegalStateException), equalTo(true));
		assertThat("computation domain is NOT set", pds.isComputationDomainSet(), equalTo(false));

		//---
		// Confirm doSetComputationDomain() works on clean grid
		// Then confirm repeat calls to doSetComputationDomain() throws an exception
		//---
		// Arrange: Have a valid computation domain
		PdemState pds1 = createPdemStateForTesting();
		pds1.doSetComputationDomain();
		// Assert: domain is set
		assertThat("computation domain set", pds1.isComputationDomainSet(), equalTo(true));
		// Track state properties
		int[] dmT1 = new int[pds1.getCellCount()];
		int[] foutT1 = new int[pds1.getCellCount()];
		double[] demT1 = new double[pds1.getCellCount()];
		for(int i=0; i<pds1.getCellCount(); i++) {
			dmT1[i] = pds1.getDmAt(i);
			foutT1[i] = pds1.getFoutAt(i);
			demT1[i] = pds1.getDemAt(i);
		}
		
		// Act: Call doSetComputationDomain a second time confirm an exception is thrown
		actualExceptionThrown = null;
		try {
			pds1.doSetComputationDomain();
		} catch(Exception ex) {
			actualExceptionThrown = ex;
		}
		// Confirm
		assertThat("repeat computation domain call should exception", actualExceptionThrown, notNullValue());
		assertThat("repeat computation domain call exception type", (actualExceptionThrown instanceof IllegalStateException), equalTo(true));
		// And confirm state has *not* changed
		assertThat("computation domain *still* set", pds1.isComputationDomainSet(), equalTo(true));
		for(int i=0; i<pds1.getCellCount(); i++) {
			assertThat("dm unchanged", pds1.getDmAt(i), equalTo(dmT1[i]));
			assertThat("fout unchanged", pds1.getFoutAt(i), equalTo(foutT1[i]));
			assertThat("dem unchanged", pds1.getDemAt(i), equalTo(demT1[i]));
		}
		
		//---
		// Use a freshly loaded "clean" grid and then compute the computation domain
		// -> pds1 has had state changed so we simply reload pds1
		//---
		// Reload PDSTATE
		List<String> cleanSourceGridDemTextLines = new ArrayList<String>();
		// Add the header section
		cleanSourceGridDemTextLines.add(String.format("ncols %1$s", sourceGridDemNcols));
		cleanSourceGridDemTextLines.add(String.format("nrows %1$s", sourceGridDemNrows));
		cleanSourceGridDemTextLines.add(String.format("cellsize %1$s", sourceGridDemCellSize));
		cleanSourceGridDemTextLines.add(String.format("xllcorner %1$s", sourceGridDemXllCorner));
		cleanSourceGridDemTextLines.add(String.format("yllcorner %1$s", sourceGridDemYllCorner));
		cleanSourceGridDemTextLines.add(String.format("NODATA_value %1$s", sourceGridDemNoData));
		// Add the dem data
		iDem = 0;
		for(int iRow=6; iRow<15+6; iRow++) {
			StringBuilder sb = new StringBuilder();
			for(int iCol=0; iCol<15; iCol++) {
				if(iCol > 0) {
					sb.append(" ");
				}
				sb.append(String.format("%1$.1f", cleanSourceGridDemData[iDem]));
				iDem++;
			}
			cleanSourceGridDemTextLines.add(sb.toString());
		}
		try {
			// Make the file reader that the loadData() method wants
			BufferedReader fakeFileRdr = getTextLinesAsBufferedReader(cleanSourceGridDemTextLines.toArray(new String[0]));
			// Get the header information that the loadData() method wants
			SpatialFileHeader headerInfo = new SpatialFileHeader();
			headerInfo.load(fakeFileRdr);
			//-- reader is consumed by load()
			fakeFileRdr = getTextLinesAsBufferedReader(cleanSourceGridDemTextLines.toArray(new String[0]));
			// Finally load the data
			pds1.loadData(fakeFileRdr, headerInfo);
		} catch(Exception ex) {
			pds1 = null;
			System.out.println("Loading cleanSourceGridDemData Unexpected Exception=\"" + ex.getMessage() + "\"");
		}
		assertThat("Loaded clean grid OK", pds1, notNullValue());
		// loadData on an instance whose domain was already set leaves the domain unset, so the
		// same object can be reused for a fresh load.
		assertThat("computation domain *not* set", pds1.isComputationDomainSet(), equalTo(false));

	}
	
	@Test
	public void testFdirValuesEqual() {
		// 9-k maps 1..8 onto 8..1 and never equals k because 9 is odd, so each pair is valid but
		// unequal.
		for(int k=1; k < 9; k++) {
			assertThat("valid and equal values", fdirValuesEqual(k, k), equalTo(true));
			assertThat("valid but unequal values", fdirValuesEqual(k, 9-k), equalTo(false));
			assertThat("valid and invalid 0 value", fdirValuesEqual(0, k), equalTo(false));
			assertThat("valid and invalid 9 value", fdirValuesEqual(k, 9), equalTo(false));
		}
		assertThat("both invalid same value", fdirValuesEqual(9, 9), equalTo(true));
		// 0 and 9 both mean no direction and compare equal to each other. -1 is outside that set,
		// so it equals only -1.
		assertThat("both invalid different values", fdirValuesEqual(0, 9), equalTo(true));
		assertThat("both have -1 value", fdirValuesEqual(-1, -1), equalTo(true));
		assertThat("one has -1 value", fdirValuesEqual(0, -1), equalTo(false));
	}
	
	/**
	 * Compares each flow-accumulation grid value in the test watershed
	 * with the known value
	 */
	protected static void confirmFaccData(String prefix, double[] actualValues, double[] expectValues) {
		// The loop runs over the expected length, so actualValues must be at least that long.
		// Values must match exactly.
		for(int iCell=0; iCell < expectValues.length; iCell++) {
			// Compare
			double expect = expectValues[iCell];
			double actual = actualValues[iCell];
			String msg = String.format("%1$s : iCell=%2$s expect=%3$s actual=%4$s", prefix, iCell, expect, actual);
			assertThat(msg, actual, equalTo(expect));
		}
	}
	
	/**
	 * Compares each flow-accumulation grid value in topoActual with the expected values
	 */
	protected static void confirmFaccData(String prefix, ITopographicData topoActual, double[] expectValues) {
		for(int iCell=0; iCell < expectValues.length; iCell++) {
			// Compare
			double expect = expectValues[iCell];
			double actual = topoActual.getFaccAt(iCell);
			String msg = String.format("%1$s : iCell=%2$s expect=%3$s actual=%4$s", prefix, iCell, expect, actual);
			assertThat(msg, actual, equalTo(expect));
		}
	}

	/**
	 * Compares each flow-accumulation grid value in topoActual with the ITopographicData expected object
	 */
	protected static void confirmFaccData(String prefix, ITopographicData topoActual, ITopographicData topoExpect) {
		// The cell count comes from topoExpect, so topoActual must cover at least as many cells.
		for(int iCell=0; iCell < topoExpect.getCellCount(); iCell++) {
			// Compare
			double expect = topoExpect.getFaccAt(iCell);
			double actual = topoActual.getFaccAt(iCell);
			String msg = String.format("%1$s : iCell=%2$s expect=%3$s actual=%4$s", prefix, iCell, expect, actual);
			assertThat(msg, actual, equalTo(expect));
		}
	}

	/**
	 * Compares each digital elevation model (dem) grid value in topoActual with the expected values
	 */
	protected static void confirmDemData(String prefix, ITopographicData topoActual, double[] expectValues) {
		for(int iCell=0; iCell < expectValues.length; iCell++) {
			// Compare
			double expect = expectValues[iCell];
			double actual = topoActual.getDemAt(iCell);
			String msg = String.format("%1$s : iCell=%2$s expect=%3$s actual=%4$s", prefix, iCell, expect, actual);
			assertThat(msg, actual, equalTo(expect));
		}
	}
	
	/**
	 * Compares each flow-direction grid value in topoActual with the expected values
	 */
	protected static void confirmFdirData(String prefix, ITopographicData topoActual, int[] expectValues) {
		for(int iCell=0; iCell < expectValues.length; iCell++) {
			// Compare
			int expect = expectValues[iCell];
			int actual = topoActual.getFdirAt(iCell);
			String msg = String.format("%1$s : iCell=%2$s expect=%3$s actual=%4$s", prefix, iCell, expect, actual);
			assertThat(msg, actual, equalTo(expect));
		}
	}
	
	/**
	 * Compares each flow-direction grid value in topoActual with the ITopographicData expected object
	 */
	protected static void confirmFdirData(String prefix, ITopographicData topoActual, ITopographicData topoExpect) {
		for(int iCell=0; iCell < topoExpect.getCellCount(); iCell++) {
			// Compare
			int expect = topoExpect.getFdirAt(iCell);
			int actual = topoActual.getFdirAt(iCell);
			String msg = String.format("%1$s : iCell=%2$s expect=%3$s actual=%4$s", prefix, iCell, expect, actual);
			assertThat(msg, actual, equalTo(expect));
		}
	}
	
	/**
	 * Compares flow-direction cell values.
	 * Values are equal if they match OR both have no valid direction (0 or 9)
	 */
	protected static boolean fdirValuesEqual(int fdir1, int fdir2) {
		// Check if equal
		boolean retv = true;
		// Dir values 0 or 9 are invalid
		boolean hasNoDir1 = (fdir1==0 || fdir1==9);
		boolean hasNoDir2 = (fdir2==0 || fdir2==9);
		// Different values still count as equal when both are 0 or 9: (0,9) gives true, while
		// (0,-1) gives false.
		if(fdir1 != fdir2) {
			if(!(hasNoDir1 && hasNoDir2)) {
				retv = false;
			}
		}
		
		return retv;
	}

	/**
	 * Compares each flat grid value in pdsActual with the PdemState expected object
	 */
	protected static void confirmFlatData(String prefix, PdemState pdsActual, PdemState pdsExpect) {
		for(int iCell=0; iCell < pdsExpect.getCellCount(); iCell++) {
			// Compare
			int expect = pdsExpect.getFlatAt(iCell);
			int actual = pdsActual.getFlatAt(iCell);
			String msg = String.format("%1$s : iCell=%2$s expect=%3$s actual=%4$s", prefix, iCell, expect, actual);
			assertThat(msg, actual, equalTo(expect));
		}
	}

	/**
	 * Creates an integer data array from an ASC file formatted String.
	 */
	protected static int[] extractIntArrayFromAscString(String ascFileText) throws Exception {
		BufferedReader reader = null;
		SpatialFileHeader header = null;
		int[] data = null;

		// Load the header
		reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(ascFileText.getBytes())));
		// Reading the header consumes the first reader, so the data is read from a second reader
		// over the same text.
		header = new SpatialFileHeader();
		header.load(reader);
		reader.close();

		// Use the header to initialize the int[] array
		data = new int[header.getColCount()*header.getRowCount()];

		// Load the data array itself
		reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(ascFileText.getBytes())));
		// The loader fills data in place, and the array was sized ncols*nrows from the header.
		IArrayLineLoader dataLoader = new IntArrayLineLoader(data);
		IoUtils.loadSpatialArray(reader, dataLoader, header);
		reader.close();
		
		return data;
	}
	
	/**
	 * Creates a double data array from an ASC file formatted String.
	 */
	protected static double[] extractDoubleArrayFromAscString(String ascFileText) throws Exception {
		BufferedReader reader = null;
		SpatialFileHeader header = null;
		double[] data = null;

		// Load the header
		reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(ascFileText.getBytes())));
		header = new SpatialFileHeader();
		header.load(reader);
		reader.close();

		// Use the header to initialize the double[] array
		data = new double[header.getColCount()*header.getRowCount()];

		// Load the data array itself
		reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(ascFileText.getBytes())));
		IArrayLineLoader dataLoader = new DoubleArrayLineLoader(data);
		IoUtils.loadSpatialArray(reader, dataLoader, header);
		reader.close();
		
		return data;
	}

	/**
	 * Helper method creates a PDEM state object from an ASC file formatted String.
	 */
	protected static PdemState createPdemStateForTesting(String demFileText) throws Exception {
		// Unlike the no-argument overload, load failures propagate as exceptions instead of giving
		// a null result.
		BufferedReader reader = null;
		SpatialFileHeader header = null;
		PdemState pds = null;
		
		// Load the header
		reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(demFileText.getBytes())));
		header = new SpatialFileHeader();
		header.load(reader);
		reader.close();

		// Load the data
		reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(demFileText.getBytes())));
		pds = new PdemState();
		pds.loadData(reader, header);
		reader.close();
		
		return pds;
	}
}
