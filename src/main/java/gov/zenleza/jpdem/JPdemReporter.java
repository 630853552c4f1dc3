package gov.zenleza.jpdem;

import gov.zenleza.velmautils.ITopographicData;
import gov.zenleza.velmautils.SpatialFileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A class that is responsible for generating various reports from a PdemState object
 * whose PdemState.hasData() method says "true". These are Utilities whose main purpose
 * is to produce output files that can be consumed by external tools.  
 */
public class JPdemReporter 
{

/** Specifies that a cell has <b>not</b> been delineated (-1) in value grids. */
public final static int UNDELINEATED_CELL_VALUE = -1;
/** Specifies that a cell <b>has</b> been delineated and no other values apply (0) in value grids. */
public final static int DELINEATED_CELL_VALUE = 0;
/** Specifies that a cell has been "highlighted" (1) in value grids. */
public final static int HIGHLIGHTED_CELL_VALUE = 1;

// -------------------------------------------------------------------------- //
// enum FileFormatType
// -------------------------------------------------------------------------- //

/** Output file format types */
public enum FileFormatType {
	/** ASC formatted file */
	ASC,
	/** CSV formatted file */
	CSV
}

// -------------------------------------------------------------------------- //
// writeCellIndices
// -------------------------------------------------------------------------- //

/**
 * Writes the PdemState cell index values to an ASC file.
 * @param tpo The PdemState to operate on.
 * @param targetFile ASC file for output.
 * @throws FileNotFoundException
 */
public static void writeCellIndices(PdemStateProcessor tpo, File targetFile) throws FileNotFoundException
{
    try (PrintWriter pwtr = new PrintWriter(targetFile)) {
    	String headerText = SpatialFileHeader.getStateText(tpo.getRowCount(), tpo.getColCount(), tpo.getCellSize(), tpo.getXll(), tpo.getYll(), tpo.isLlCenter(), (float)tpo.getNoDataValue());
    	pwtr.print(headerText);
        for (int iRow = 0; iRow < tpo.getRowCount(); iRow++) {
            for (int iCol = 0; iCol < tpo.getColCount(); iCol++) {
                // A single space separates values, so no line has a leading or trailing space.
                if (iCol > 0) pwtr.print(" ");
                // getCellIndex takes the column first, then the row. Rows are written top to
                // bottom, one text line each.
                pwtr.print(tpo.getCellIndex(iCol, iRow));
            }
            pwtr.println();
        }
        pwtr.flush();
    }
}

// -------------------------------------------------------------------------- //
// writeHighlightedCells
// -------------------------------------------------------------------------- //

/**
 * Writes the "highlighted" DEM cells of a check to either a CSV or an ASC file.
 * These files are useful in a context where a delineation has identified a set of
 * cells as, for example, resulting from a particular set of cells sharing a particular
 * waterflow outlet. 
 * 
 * @param tpo The PdemState to operate on.
 * @param targetFile Output file (ASC or CSV) to be written.
 * @param useFormat Type of output file -- ASC or CSV.
 * 
 * @throws FileNotFoundException
 */
public static void writeHighlightedCells(PdemStateProcessor tpo, File targetFile, FileFormatType useFormat) throws FileNotFoundException
{
    if (useFormat == FileFormatType.ASC) {
        writeHighlightedCellsAsc(tpo, targetFile);
    } else if (useFormat == FileFormatType.CSV) { 
        writeHighlightedCellsCsv(tpo, targetFile);
    } else {
        // A null format also ends up here, because both tests use ==.
        throw new IllegalArgumentException("FAIL! unkown output format type.");
    }
}

// -------------------------------------------------------------------------- //
// writeHighlightedCellsAsc
// -------------------------------------------------------------------------- //

/**
 * Write the "highlighted" DEM cells of a delineation check into an ASC file.
 * 
 * @param tpo The PdemState to operate on.
 * @param targetFile Output ASC output file object.
 * @throws FileNotFoundException
 */
public static void writeHighlightedCellsAsc(PdemStateProcessor tpo, File targetFile) throws FileNotFoundException
{
    // A set gives a constant-time lookup for each grid cell and collapses duplicate highlight
    // indices.
    Set<Integer> hiCells = new HashSet<>(tpo.getHighlightCellIndices());

    PrintWriter pwtr = null;
    try {
        pwtr = new PrintWriter(targetFile);
    	String headerText = SpatialFileHeader.getStateText(tpo.getRowCount(), tpo.getColCount(), tpo.getCellSize(), tpo.getXll(), tpo.getYll(), tpo.isLlCenter(), (float)tpo.getNoDataValue());
    	pwtr.print(headerText);
        for (int iRow = 0; iRow < tpo.getRowCount(); iRow++) {
            for (int iCol = 0; iCol < tpo.getColCount(); iCol++) {
                int iCell = tpo.getCellIndex(iCol, iRow);
                int gridVal;
                // Highlighting wins over the FID test, so a highlighted cell is written as 1 even
                // when its FID is not 1.
                if (hiCells.contains(iCell)) {
                    gridVal = HIGHLIGHTED_CELL_VALUE;
                } else if (tpo.getFidAt(iCell) == 1) {
                    gridVal = DELINEATED_CELL_VALUE;  // cell is delineated, but not otherwise specified.
                } else {
                    gridVal = UNDELINEATED_CELL_VALUE; // cell is not delineated
                }
                if (iCol > 0) pwtr.print(" ");
                pwtr.print(gridVal);
            }
            pwtr.println();
        }
        pwtr.flush();
    } finally {
        if (pwtr != null) pwtr.close();
    }
}

// -------------------------------------------------------------------------- //
// writeHighlightedCellsCsv
// -------------------------------------------------------------------------- //

/**
 * Write the "highlighted" DEM cells of a delineation check into a CSV file.
 * 1. Writes 1-line of text lables 2. writes subsequent lines of data=coded
 * cell 3. Writes cell value, cell row/col indices, and cell index elementary data.
 * 4. Only writes "highlighted" cells.
 * 
 * @param tpo The PdemState to operate on.
 * @param targetFile Output CSV file object.
 * @throws FileNotFoundException
 */
public static void writeHighlightedCellsCsv(PdemStateProcessor tpo, File targetFile) throws FileNotFoundException
{
    // A set gives a constant-time lookup per cell and collapses duplicate highlight indices.
    Set<Integer> hiCells = new HashSet<>(tpo.getHighlightCellIndices());
    try (PrintWriter pwtr = new PrintWriter(targetFile)) {
        pwtr.println("value,xCell,yCell,iCell");
        // Scanning every cell index writes rows in ascending cell-index order, whatever the order
        // of the highlight list. Duplicate highlights appear once, and indices outside
        // 0..cellCount-1 are never written.
        for (int iCell = 0; iCell < tpo.getCellCount(); iCell++) {
            if (hiCells.contains(iCell)) {
                // xCell is the column index and yCell is the row index.
                String rowText = String.format("%1$s,%2$s,%3$s,%4$s", tpo.getValueAt(iCell), tpo.getColIndex(iCell), tpo.getRowIndex(iCell), iCell);
                pwtr.println(rowText);
            }
        }
        pwtr.flush();
    } 
}

// -------------------------------------------------------------------------- //
// writeThresholdLimitedFacc
// -------------------------------------------------------------------------- //

/**
 * Writes a "threshold limited" FACC grid file.  A limited FACC grid preserves
 * the flow accumulation values for cells whose values are greater than
 * or equal to the "threshold" value, and instead sets equal to zero those cells
 * whose FACC values fall below the threshold.  NoData cells are left alone.
 * Limited FACC grids can be painted nearly any color such that only
 * the streams loom above all other content.
 * 
 * @param tpo The PdemState to operate on.
 * @param faccThreshold the FACC threshold value to perform the "limiting".
 * @param targetFile the output file object (should be ASC format)
 * @throws FileNotFoundException
 */
public static void writeThresholdLimitedFacc(PdemState tpo, double faccThreshold, File targetFile) throws FileNotFoundException
{
    // Cells below the threshold are written as this value, which prints as 0.0 because it is a
    // double.
    double belowThresholdValue = 0.0;
    PrintWriter pwtr = null;
    try {
        pwtr = new PrintWriter(targetFile);
    	// The header carries NoData narrowed to float, while the body prints it as a double, so
    	// the two texts can differ in form.
    	String headerText = SpatialFileHeader.getStateText(tpo.getRowCount(), tpo.getColCount(), tpo.getCellSize(), tpo.getXll(), tpo.getYll(), tpo.isLlCenter(), (float)tpo.getNoDataValue());
    	pwtr.print(headerText);
        for (int iRow = 0; iRow < tpo.getRowCount(); iRow++) {
            for (int iCol = 0; iCol < tpo.getColCount(); iCol++) {
                int iCell = tpo.getCellIndex(iCol, iRow);
                // Cells whose FID is not 1 lie outside the delineation and are written as NoData,
                // whatever their FACC.
                double dVal = tpo.getFidAt(iCell) == 1 ? tpo.getFaccAt(iCell) : tpo.getNoDataValue();
                // NoData cells skip the threshold test by exact double comparison, so a NoData
                // value lying below the threshold still stays NoData. With a threshold of 1000, a
                // FACC of 999.5 prints as 0.0 and a FACC of 1000 prints as 1000.0.
                if (dVal != tpo.getNoDataValue() && dVal < faccThreshold) dVal = belowThresholdValue;
                if (iCol > 0) pwtr.print(" ");
                pwtr.print(dVal);
            }
            pwtr.println();
        }
        pwtr.flush();
    } finally {
        if (pwtr != null) pwtr.close();
    }
}


// -------------------------------------------------------------------------- //
// getOutletsReport
// -------------------------------------------------------------------------- //

/**
 * Returns a String-formatted table that is intended for display in a message
 * box for the user. This table will list the outlet number, and x,y coordinates,
 * and the cell count that flows via that outlet cell.
 * 
 * @param topLine A top-line message to associate at the top of the report.
 * 
 * @param tpo The raw Pdem object containing the DEMs to operate on.
 * 
 * @param outlets The outlet cells to report on.
 * 
 * @return A CR-separated String to be presented in a message box.
 */
public static String getOutletsReport(String topLine, ITopographicData tpo, Collection<Integer> outlets)
{
    String newline = System.getProperty("line.separator");
    
    // Setup some basic major elements of the report display columns.
    int nWidth = String.valueOf(outlets.size()).length();
    if (nWidth < 2) nWidth = 2;
    
    int cMax = outlets.stream().mapToInt(i -> String.valueOf(i).length()).max().orElse(0);
    // Columns are at least 5 wide so the "iCell", "xCell" and "yCell" headings fit. Example:
    // outlets {7, 123456} give cMax 6 and the format "%1$6s  %2$6s  %3$6s  %4$s". An empty
    // collection gives width 5, and the report then holds only the headings and notes.
    int cWidth = Math.max(5, cMax);

    String fmt =  new StringBuilder("%1$")
                            .append(cWidth)
                            .append("s  %2$")
                            .append(cWidth)
                            .append("s  %3$")
                            .append(cWidth)
                            .append("s  %4$s")
                            .toString();
    
    // Build the message string for the results message dialog box
    StringBuilder sbMsg = new StringBuilder();
    sbMsg.append(topLine); // e.g.: 3 Watershed Outlets were found
    sbMsg.append(newline);
    sbMsg.append(String.format(fmt, "iCell", "xCell", "yCell", "Cell Count"));
    sbMsg.append(newline);
    for (int iOutlet : outlets) {
        // The FACC value is truncated to an int for display, so 1500.9 shows as 1500. Rows follow
        // the collection's iteration order, and so does the plain list at the end.
        sbMsg.append(String.format(fmt, iOutlet, tpo.getColIndex(iOutlet), tpo.getRowIndex(iOutlet), (int)tpo.getFaccAt(iOutlet)));
        sbMsg.append(newline);
    }
    sbMsg.append(newline);
    sbMsg.append("Note:");
    sbMsg.append(newline);
    sbMsg.append("\"Cell Count\" is the \"raw\" count of the number of cells that flow via to a given iOutlet.");
    sbMsg.append(newline);
    sbMsg.append("It is NOT necessarily the iOutlet cell's sub-watershed cell count during a VELMA simulation.");
    sbMsg.append(newline);
    sbMsg.append(newline);
    sbMsg.append("Here are the Outlets Set values as a simple list:");
    sbMsg.append(newline);
    sbMsg.append(outlets.stream().map(Object::toString).collect(Collectors.joining(" ")));
    return sbMsg.toString();
}

} // end class
