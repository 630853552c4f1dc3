/*
 * Reads and holds the header of an ASCII grid file: the keyword-value lines at its top giving grid
 * size, lower-left position, cell size and no-data value, plus extension keys for origin corner
 * and outlet cell. The three load overloads funnel into load(BufferedReader), which passes each
 * header line to processHeaderLine to set fields and then settles the cell size from CELLSIZE or
 * DX/DY. resetState supplies the defaults, both at construction and whenever a load fails.
 * getStateText does the reverse, writing held values back out as header text, and its static
 * overloads do the same for values given as arguments.
 */
package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SpatialFileHeader implements IAscGridHeader
{
    /**
     * Header line count held after construction and after a failed parse or read.
     */
    public static final int NO_HEADER_DATA_LOADED = -1;
    private int ncols;
    private int nrows;
    private double xll;
    private double yll;
    /**
     * True when the last XLL or YLL key read was a CENTER form, so a header mixing the two forms
     * ends up with whichever came last.
     */
    private boolean isLlCenter;
    private float cellSize;
    private double noData;
    // The following three values are used to ensure all necessary data values are retrieved from the file as it is parsed.
    private boolean hasCellSize;
    private float dxCellSize;
    private float dyCellSize;

    private SpatialOriginCorner originCorner;
    private int xOutlet;
    private int yOutlet;
    /**
     * Lines consumed by the last load, blank lines included, or NO_HEADER_DATA_LOADED.
     */
    private int headerLineCount;

    /**
     * Header keys, matched against the upper-cased first token through valueOf, so a key outside
     * this set makes the line throw IllegalArgumentException.
     */
    public static enum RecordIdentifier
    {
		/** 
		 * Required parameter. Contains the number of columns in the grid. 
		 */     
		NCOLS(false),
		/** 
		 * Required parameter. Contains the number of rows in the grid. 
		 */     
        NROWS(false),
		/** 
		 * Conditional parameter. Contains the x-coordinate of the LOWER LEFT CENTER of the grid. Must be used in
		 * conjunction with YLLCENTER and not used with the XLLCORNER. 
		 */     
        XLLCENTER(false),
		/** 
		 * Conditional parameter. Contains the x-coordinate of the LOWER LEFT CORNER of the grid. Must be used in 
		 * conjunction with YLLCORNER and not used with the XLLCENTER. 
		 */     
        XLLCORNER(false),
		/** 
		 * Conditional parameter. Contains the y-coordinate of the LOWER LEFT CENTER of the grid. Must be used in 
		 * conjunction with XLLCENTER and not used with the YLLCORNER. 
		 */   
        YLLCENTER(false),
		/** 
		 * Conditional parameter. Contains the y-coordinate of the LOWER LEFT CORNER of the grid. Must be used in 
		 * conjunction with XLLCORNER and not used with the YLLCENTER. 
		 */   
        YLLCORNER(false),
		/** 
		 * Required parameter. Specifies the cell width. Cell height is equal to cell width, therefore the values specified are square. 
		 */   
        CELLSIZE(false),
		/** 
		 * Optional parameter. Specifies the value used for cells that hold no data. 
		 */       
        NODATA_VALUE(false),
        /**
         * Keys flagged as extensions beyond the eight standard ones above; DX and DY stand in for
         * CELLSIZE when it is absent.
         */
        DX(true),
        DY(true),
        ORIGINCORNER(true),
        OUTLETX(true),
        OUTLETY(true);
        
        private boolean isExtension;
    
        RecordIdentifier(boolean isExtension)
        {
            this.isExtension = isExtension;
        }
        
        public boolean isExtension() { return this.isExtension; }
    }



    /**
     * Starts from resetState's defaults, so a header not yet loaded reports NO_HEADER_DATA_LOADED.
     */
    public SpatialFileHeader()
    {
        resetState();
    }

    /**
     * Resolves the canonical path and hands it to load(String), which catches its own failures and
     * returns NO_HEADER_DATA_LOADED; this catch only sees failures in resolving or filtering the
     * path, and returns 0 for them.
     */
    public int load(File fullFile)
    {
        try
        {
            headerLineCount = load(IoUtils.filterText(fullFile.getCanonicalPath()));
        }
        catch( Exception ex )
        {
        	String errorMsg = "SpatialHeaderFile Load Failed. Exception: "+ ex.getMessage();
        	System.out.println ( errorMsg );
            resetState();
            headerLineCount = 0;
        }
        return headerLineCount;
    }

    /**
     * Opens the named file and parses its header; any exception, including the RuntimeException
     * raised for a missing or non-square cell size and an unknown key, resets state and yields
     * NO_HEADER_DATA_LOADED. The reader is closed either way.
     */
    public int load(String fullName)
    {
        BufferedReader rdr = null;
        try
        {
            InputStream inStrm = new FileInputStream(IoUtils.filterText(fullName));
            rdr = new BufferedReader(new InputStreamReader(inStrm));
            headerLineCount = load (rdr);
        }
        catch( Exception ex )
        {
        	String errorMsg = "SpatialHeaderFile Load Failed. Exception: "+ ex.toString ();
        	System.err.println ( errorMsg );
            resetState();
        }
        finally
        {
            try
            {
                if (rdr != null)
                {
                    rdr.close();
                }
            }
            catch (IOException ex)
            {
            	String errorMsg = "SpatialHeaderFile Failed to close file. Exception: "+ ex.toString ();
            	System.err.println ( errorMsg );
                // A close failure also resets state, so the return becomes NO_HEADER_DATA_LOADED
                // even after a good parse.
                resetState ();
            }
        }
        return headerLineCount;
    }

    /**
     * Parses header lines from the reader's current position and returns how many it consumed;
     * fields not named in the header keep their previous values, as no reset happens first. Only
     * IOException is caught here, so unknown keys, bad numbers and cell size errors reach the
     * caller.
     */
    public int load(BufferedReader rdr)
    {
        // DX and DY start as NaN so the checks below can tell whether either appeared.
        headerLineCount = 0;
        hasCellSize = false;
        dxCellSize = Float.NaN;
        dyCellSize = Float.NaN;
        
        String lineText;
        boolean firstLineRead = true;
        try
        {
            while ((lineText = rdr.readLine()) != null)
            {
                if (firstLineRead == true)
                {
                    firstLineRead = false; 
                    // Only the first line can carry a byte order mark, which would otherwise sit
                    // in front of the keyword.
                    lineText = UtfBom.bomRemover ( lineText );
                }
                lineText = lineText.trim();
                // A header line is blank or starts with neither a digit nor a minus sign; the
                // first line starting with either is taken as data, ends the header and is not
                // counted. For example "ncols 4" is header, while "-9999 3 5" is data.
                if (lineText.isEmpty() || (!Character.isDigit(lineText.charAt(0)) && lineText.charAt(0) != '-'))
                {
                    processHeaderLine (lineText);
                    headerLineCount += 1;
                }
                else
                    break;
            }

            // Without CELLSIZE, DX is required and DY, if given, must equal it: dx 30 with dy 30
            // or no dy gives cellSize 30, while dx 30 with dy 25 throws.
            if (hasCellSize == false)
            {
                if (Float.isNaN (dxCellSize) == true)
                {
                    // State is reset before throwing so no partial header values remain.
                    resetState ();
                    String errorMsg = "Unsupported asc file: no cellsize or dx value found in header lines.";
                	throw new RuntimeException(errorMsg);
                }
                else if (Float.isNaN(dyCellSize) == false && dyCellSize != dxCellSize)
                {
                    resetState ();
                    String errorMsg = String.format ( "Unsupported asc file: cannot accept non-square cell size dx=%1$s dy=%2$s.", dxCellSize, dyCellSize );
                	throw new RuntimeException(errorMsg);
                }
                else
                    cellSize = dxCellSize;
            }
        }
        catch( IOException ex )
        {
            String errorMsg = "SpatialHeaderFile Load Failed. Exception: "+ ex.toString ();
        	System.err.println ( errorMsg );
            resetState();
        }
        return headerLineCount;
    }

    /**
     * Number of lines before the first data line, blank lines included; -1 after a failed parse or
     * read.
     */
    public int getHeaderLineCount()
    {
        return headerLineCount;
    }

    public int getColCount()
    {
        return ncols;
    }
    public int getRowCount()
    {
        return nrows;
    }
    public float getCellSize()
    {
        return cellSize;
    }
    public double getXll()
    {
        return xll;
    }
    public double getYll()
    {
        return yll;
    }
    public boolean isLlCenter()
    {
        return isLlCenter;
    }
    /**
     * The value is parsed as a float, so the stored double carries float precision.
     */
    public double getNoDataValue()
    {
        return noData;
    }
    public SpatialOriginCorner getOriginCorner()
    {
        return originCorner;
    }
    public void setOriginCorner(SpatialOriginCorner originCorner)
    {
        this.originCorner = originCorner;
    }
    public int getOutletX()
    {
        return xOutlet;
    }
    public int getOutletY()
    {
        return yOutlet;
    }

    /**
     * Defaults for an empty header: zero size and origin, corner-based, -9999 for no data,
     * SOUTHWEST origin, outlets -1 and no data loaded. DX, DY and hasCellSize are left alone
     * because load sets them itself.
     */
    private void resetState()
    {
        nrows = 0;
        ncols = 0;
        cellSize = 0;
        xll = 0.0;
        yll = 0.0;
        isLlCenter = false;
        noData = -9999;
        originCorner = SpatialOriginCorner.SOUTHWEST;
        xOutlet = -1;
        yOutlet = -1;
        headerLineCount = NO_HEADER_DATA_LOADED;
    }
    public String getStateText()
    {
        return getStateText(false);
    }
    /**
     * Writes held values as keyword-value lines using the platform line separator; the lower-left
     * keys take the CENTER or CORNER form from isLlCenter. With onlyEsriData true the origin
     * corner and outlet lines are left out.
     */
    public String getStateText(boolean onlyEsriData)
    {    
        String lineSep = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();

        sb.append("ncols " + ncols + lineSep);
        sb.append("nrows " + nrows + lineSep);
        sb.append((isLlCenter ? "xllcenter " : "xllcorner ") + xll + lineSep);
        sb.append((isLlCenter ? "yllcenter " : "yllcorner ") + yll + lineSep);
        sb.append("cellsize " + cellSize + lineSep);
        sb.append("nodata_value " + noData + lineSep);
        if (onlyEsriData == false)
        {
            sb.append("origincorner " + originCorner  + lineSep);
            sb.append("outletx " + xOutlet + lineSep);
            sb.append("outlety " + yOutlet + lineSep);
        }
        return sb.toString();
    }

    public static String getStateText(int nrows, int ncols, float cellSize, double xOrigin, double yOrigin, boolean isLlCenter, float noData, SpatialOriginCorner originCorner, int xOutlet, int yOutlet)
    {
        return getStateText(nrows, ncols, cellSize, xOrigin, yOrigin, isLlCenter, noData, originCorner, xOutlet, yOutlet, false);
    }
    /**
     * Writes only the standard keys; the corner and outlet values passed on are not written
     * because onlyEsriData is true.
     */
    public static String getStateText(int nrows, int ncols, float cellSize, double xOrigin, double yOrigin, boolean isLlCenter, float noData)
    {
        return getStateText(nrows, ncols, cellSize, xOrigin, yOrigin, isLlCenter, noData, SpatialOriginCorner.SOUTHWEST, 0, 0, true);
    }  
    public static String getStateText(int nrows, int ncols, float cellSize, double xOrigin, double yOrigin, boolean isLlCenter, float noData, SpatialOriginCorner originCorner, int xOutlet, int yOutlet, boolean onlyEsriData)
    {   
        // A throwaway header carries the values so the instance formatter does the writing; fields
        // are set directly, so nothing checks them.
        SpatialFileHeader header = new SpatialFileHeader();
        header.nrows = nrows;
        header.ncols = ncols;
        header.cellSize = cellSize;
        header.xll = xOrigin;
        header.yll = yOrigin;
        header.isLlCenter = isLlCenter;
        header.noData = noData;
        header.originCorner = originCorner;
        header.xOutlet = xOutlet;
        header.yOutlet = yOutlet;

        return header.getStateText(onlyEsriData);
    }

    private void processHeaderLine (String lineText)
    {
        // Splits on runs of whitespace; only the first two tokens are used, and a line with fewer
        // than two, such as a blank one, changes nothing.
        String[] lineTokens = lineText.split("\\s+");
        if (lineTokens.length > 1)
        {
            String keyText = lineTokens[0].trim ().toUpperCase();
            String valText = lineTokens[1].trim ();
            // Throws IllegalArgumentException for any key not in RecordIdentifier.
            RecordIdentifier curRecord = RecordIdentifier.valueOf(keyText);

            // Each key sets its field and a repeated key overwrites, except DX and DY, which keep
            // only their first value because they are set only while still NaN. XLL and YLL keys
            // also set isLlCenter, and ORIGINCORNER's value is upper-cased and must name a
            // SpatialOriginCorner constant or valueOf throws.
            if (curRecord == RecordIdentifier.NCOLS)
                ncols = Integer.parseInt(valText);
            else if (curRecord == RecordIdentifier.NROWS)
                nrows = Integer.parseInt(valText);
            else if (curRecord == RecordIdentifier.XLLCENTER)
            {
                xll = Double.parseDouble (valText);
                isLlCenter = true;
            }
            else if (curRecord == RecordIdentifier.XLLCORNER)
            {
                xll = Double.parseDouble (valText);
                isLlCenter = false;
            }
            else if (curRecord == RecordIdentifier.YLLCENTER)
            {
                yll = Double.parseDouble (valText);
                isLlCenter = true;
            }
            else if (curRecord == RecordIdentifier.YLLCORNER)
            {
                yll = Double.parseDouble (valText);
                isLlCenter = false;
            }
            else if (curRecord == RecordIdentifier.CELLSIZE)
            {
                cellSize = Float.parseFloat (valText);
                hasCellSize = true;
            }
            else if (curRecord == RecordIdentifier.DX && Float.isNaN(dxCellSize))
                dxCellSize = Float.parseFloat (valText);
            else if (curRecord == RecordIdentifier.DY && Float.isNaN(dyCellSize))
                dyCellSize = Float.parseFloat (valText);
            else if (curRecord == RecordIdentifier.NODATA_VALUE)
                noData = Float.parseFloat (valText);
            else if (curRecord == RecordIdentifier.ORIGINCORNER)
                originCorner = SpatialOriginCorner.valueOf (valText.toUpperCase ());
            else if (curRecord == RecordIdentifier.OUTLETX)
                xOutlet = Integer.parseInt (valText);
            else if (curRecord == RecordIdentifier.OUTLETY)
                yOutlet = Integer.parseInt (valText);
        }

    }

}
