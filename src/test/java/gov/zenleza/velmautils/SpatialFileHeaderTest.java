/*
 * Exercises SpatialFileHeader by reading header text through a BufferedReader and checking the
 * getters afterwards. Each test builds a fresh instance and calls load. It then compares the
 * returned line count and the parsed fields with expected values. The defaults test instead checks
 * an instance that was never loaded. The dx/dy table runs through checkCellSize, which turns any
 * exception into a flag so that expected failures and successes can share one list. The state-text
 * test reloads the header's own output to show that writing and reading agree.
 */
package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests for the class {@code SpatialFileHeader}. The test cases check state appropriately after instantiation and
 * various artificial test cases of loading the header from a stream.
 */
public class SpatialFileHeaderTest {

    /**
     * The equality assertion in testGetStateText expects getStateText to end each line with this
     * same separator, because the original text is built with it.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");

    /** Check a {@code SpatialFileHeader} that hasn't been loaded. */
    @Test
    public void testSpatialFileHeader() {
        SpatialFileHeader hdrInfo = new SpatialFileHeader();
        Assert.assertThat(hdrInfo, CoreMatchers.notNullValue());

        // Before load, the counts, the lower-left coordinates and the cell size all start at zero.
        Assert.assertThat(hdrInfo.getColCount(), CoreMatchers.equalTo(0));
        Assert.assertThat(hdrInfo.getRowCount(), CoreMatchers.equalTo(0));
        Assert.assertThat(hdrInfo.getXll(), CoreMatchers.equalTo(0.0D));
        Assert.assertThat(hdrInfo.getYll(), CoreMatchers.equalTo(0.0D));

        Assert.assertThat(hdrInfo.getCellSize(), CoreMatchers.equalTo(0.0F));
        // A later load with xllcenter/yllcenter keys makes this true, so false is the state with
        // no center keys read.
        Assert.assertThat(hdrInfo.isLlCenter(), CoreMatchers.equalTo(false));

        // The nodata value and the origin corner have non-zero defaults, -9999 and SOUTHWEST,
        // rather than zero or null.
        Assert.assertThat(hdrInfo.getNoDataValue(), CoreMatchers.equalTo(-9999.0D));
        Assert.assertThat(hdrInfo.getOriginCorner(), CoreMatchers.equalTo(SpatialOriginCorner.SOUTHWEST));

        // Outlet coordinates default to -1, unlike the other numeric fields, which start at zero.
        Assert.assertThat(hdrInfo.getOutletX(), CoreMatchers.equalTo(-1));
        Assert.assertThat(hdrInfo.getOutletY(), CoreMatchers.equalTo(-1));
    }

    /**
     * Compose ascii header information and load it into {@code SpatialFileHeader}.
     */
    @Test
    public void testLoadInputStream() {
        // Create the ASCII Header Data
        HashMap<String, String> expected = new HashMap<String, String>();
        // Keys are in mixed case (NoData_VALUE, nRoWs, OUTLeTY) and the corner value is lower
        // case, so the assertions below require load to match keywords and corner names regardless
        // of case.
        expected.put("NoData_VALUE", "-9876");
        expected.put("ncols", "56");
        expected.put("nRoWs", "52");
        expected.put("outletx", "14");
        // Center-style keys replace xllcorner/yllcorner here, and the assertion on isLlCenter
        // expects true because of them.
        expected.put("xllcenter", "1234.56");
        expected.put("YLLCENTER", "7890.32");
        expected.put("ORIGINCORNER", "northwest");
        expected.put("OUTLeTY", "18");
        expected.put("cellSize", "125.0");

        // HashMap iteration order is unspecified, so the line order varies, and the assertions
        // must not depend on it; each entry adds one line, giving expectedLineCount 9.
        StringBuilder sb = new StringBuilder();
        int expectedLineCount = 0;
        for (String key : expected.keySet()) {
            sb.append(key + " " + expected.get(key) + LINE_SEP);
            ++expectedLineCount;
        }
        // Ten values follow on one line with no trailing separator: -0.1, 1.1, -2.1, …, 9.1, with
        // even i negated; load is expected to return 9, so this data line is not counted as
        // header.
        for (int i = 0; i < 10; i++) {
            float fVal = i + 0.1f;
            if (i % 2 == 0) fVal = -fVal;
            sb.append(fVal + " ");
        }

        // All characters are ASCII, so the platform default charset used by getBytes does not
        // change the bytes read back.
        InputStream inStrm = new ByteArrayInputStream(sb.toString().getBytes());
        BufferedReader rdr = new BufferedReader(new InputStreamReader(inStrm));

        SpatialFileHeader hdrInfo = new SpatialFileHeader();

        // getHeaderLineCount is expected to report the same number that load returns.
        int headerLineCount = hdrInfo.load(rdr);

        Assert.assertThat(headerLineCount, CoreMatchers.equalTo(expectedLineCount));
        Assert.assertThat(hdrInfo.getHeaderLineCount(), CoreMatchers.equalTo(expectedLineCount));

        Assert.assertThat(hdrInfo.getColCount(), CoreMatchers.equalTo(56));
        Assert.assertThat(hdrInfo.getRowCount(), CoreMatchers.equalTo(52));
        Assert.assertThat(hdrInfo.getXll(), CoreMatchers.equalTo(1234.56D));
        Assert.assertThat(hdrInfo.getYll(), CoreMatchers.equalTo(7890.32D));

        Assert.assertThat(hdrInfo.getCellSize(), CoreMatchers.equalTo(125.0F));
        Assert.assertThat(hdrInfo.isLlCenter(), CoreMatchers.equalTo(true));

        Assert.assertThat(hdrInfo.getNoDataValue(), CoreMatchers.equalTo(-9876.0D));
        Assert.assertThat(hdrInfo.getOriginCorner(), CoreMatchers.equalTo(SpatialOriginCorner.NORTHWEST));

        Assert.assertThat(hdrInfo.getOutletX(), CoreMatchers.equalTo(14));
        Assert.assertThat(hdrInfo.getOutletY(), CoreMatchers.equalTo(18));
    }

    /** Check load data for the various possible configurations of cellsize and arcinfo-dx and -dy. */
    @Test
    public void testLoadDxCases() {
        // Note: some test cases raise exceptions being caught inside checkCellSize.
        class DxTestData {
            /**
             * One table row; expectHdrLineCount is the number of keyword lines before the first
             * data row, and expectCellSize is only compared when no exception is expected.
             */
            public String msgPrefix = null;
            public String hdrText = null;
            public int expectHdrLineCount = -1;
            public float expectCellSize = -1.0F;
            public boolean expectException = true;

            public DxTestData(String msgPrefix, String hdrText, int expectHdrLineCount,
                    float expectCellSize, boolean expectException) {
                this.msgPrefix = msgPrefix;
                this.hdrText = hdrText;
                this.expectHdrLineCount = expectHdrLineCount;
                this.expectCellSize = expectCellSize;
                this.expectException = expectException;
            }
        }
        // Across the table, an explicit cellsize wins whenever present, whatever dx and dy say;
        // without it, dx alone or equal dx and dy give the cell size, while dy alone or unequal dx
        // and dy must fail; counts of 6, 7 or 8 match the keyword lines, excluding the two data
        // rows.
        List<DxTestData> dxTestCases = new ArrayList<DxTestData>();
        // single case
        dxTestCases.add(new DxTestData("Case: cellsize alone",
                "ncols 3\nnrows 2\nxllcorner 1234.56\nyllcorner 7890.12\ncellsize 125.0\nnodata_value -9999.0\n0 1 2\n3 4 5\n",
                6, 125.0F, false));

        // dx can stand in for cellsize on its own, giving 30.0.
        dxTestCases.add(new DxTestData("Case: dx alone",
                "ncols 3\nnrows 2\nxllcorner 1234.56\nyllcorner 7890.12\ndx 30.0\nnodata_value -9999.0\n0 1 2\n3 4 5\n",
                6, 30.0F, false));

        // dy alone must raise an exception, so dy is not accepted as a substitute the way dx is.
        dxTestCases.add(new DxTestData("Case: dy alone",
                "ncols 3\nnrows 2\nxllcorner 1234.56\nyllcorner 7890.12\ndy 30.0\nnodata_value -9999.0\n0 1 2\n3 4 5\n",
                6, 0.0F, true));

        // dx and cellsize cases
        dxTestCases.add(new DxTestData("Case: dx and cellsize",
                "ncols 3\nnrows 2\nxllcorner 1234.56\nyllcorner 7890.12\ndx 30.0\nnodata_value -9999.0\ncellsize 90.0\n0 1 2\n3 4 5\n",
                7, 90.0F, false));

        // dy and cellsize
        dxTestCases.add(new DxTestData("Case: dy and cellsize",
                "ncols 3\nnrows 2\nxllcorner 1234.56\nyllcorner 7890.12\ndy 30.0\nnodata_value -9999.0\ncellsize 90.0\n0 1 2\n3 4 5\n",
                7, 90.0F, false));

        // dx == dy
        dxTestCases.add(new DxTestData("Case: dx == dy instead of cellsize,",
                "ncols 3\nnrows 2\nxllcorner 1234.56\nyllcorner 7890.12\ndx 10.0\ndy 10.0\nnodata_value -9999.0\n0 1 2\n3 4 5\n",
                7, 10.0F, false));

        // dx != dy
        dxTestCases.add(new DxTestData("Case: dx != dy instead of cellsize",
                "ncols 3\nnrows 2\nxllcorner 1234.56\nyllcorner 7890.12\ndx 30.0\ndy 10.0\nnodata_value -9999.0\n0 1 2\n3 4 5\n",
                7, 0.0F, true));

        // cellsize != dx == dy
        dxTestCases.add(new DxTestData("Case: cellSize != dx == dy",
                "ncols 3\nnrows 2\nxllcorner 1234.56\nyllcorner 7890.12\ncellsize 90.0\ndx 30.0\ndy 30.0\nnodata_value -9999.0\n0 1 2\n3 4 5\n",
                8, 90.0F, false));

        // dx == dy != cellsize
        dxTestCases.add(new DxTestData("Case: dx == dy != cellsize",
                "ncols 3\nnrows 2\nxllcorner 1234.56\nyllcorner 7890.12\ndx 10.0\ndy 10.0\ncellsize 90.0\nnodata_value -9999.0\n0 1 2\n3 4 5\n",
                8, 90.0F, false));

        // dx != dy != cellsize
        dxTestCases.add(new DxTestData("Case: dx != dy != cellsize",
                "ncols 3\nnrows 2\nxllcorner 1234.56\nyllcorner 7890.12\ndx 30.0\ndy 10.0\ncellsize 3.0\nnodata_value -9999.0\n0 1 2\n3 4 5\n",
                8, 3.0F, false));

        // run the test cases
        for (DxTestData dt : dxTestCases) {
            // Assertion errors are thrown outside checkCellSize's try block, so the first failing
            // case stops the loop and later cases go unchecked.
            checkCellSize(dt.msgPrefix, dt.hdrText, dt.expectHdrLineCount, dt.expectCellSize,
                    dt.expectException);
        }
    }

    /** Check that leading UTF-8 BOM does not prevent load of header info. */
    @Test
    public void testLoadUtf8Bom() {
        // Six keyword lines with no data rows; the same text is loaded twice, plain and then with
        // a BOM prefix, against the same expectations.
        String headerBody = "ncols 86\nnrows 67\nxllcorner 365020.5\nyllcorner 4302970.5\ncellsize 10.0\nnodata_value -9999.0\n";
        int expectCols = 86;
        int expectRows = 67;
        double expectXll = 365020.5;
        double expectYll = 4302970.5;
        float expectCellSize = 10.0f;
        double expectNoData = -9999.0;
        int expectHdrLineCount = 6;

        // First just an undecorated header
        try (BufferedReader rdr = makeHeaderRdr(headerBody)) {
            SpatialFileHeader hdr = new SpatialFileHeader();
            int actualHdrLineCount = hdr.load(rdr);
            Assert.assertThat("ASCII line count", actualHdrLineCount, CoreMatchers.equalTo(expectHdrLineCount));
            Assert.assertThat("ASCII ncols", hdr.getColCount(), CoreMatchers.equalTo(expectCols));
            Assert.assertThat("ASCII nrows", hdr.getRowCount(), CoreMatchers.equalTo(expectRows));
            Assert.assertThat("ASCII xll", hdr.getXll(), CoreMatchers.equalTo(expectXll));
            Assert.assertThat("ASCII yll", hdr.getYll(), CoreMatchers.equalTo(expectYll));
            Assert.assertThat("ASCII cellsize", hdr.getCellSize(), CoreMatchers.equalTo(expectCellSize));
            Assert.assertThat("ASCII nodata_value", hdr.getNoDataValue(), CoreMatchers.equalTo(expectNoData));
        } catch (Exception e) {
            Assert.fail("ASCII load Caught UNEXPECTED exception: " + e.toString());
        }

        // Add leading UTF8 BOM then load.
        try (BufferedReader rdr = makeHeaderRdr(UtfBom.UTF8.signature() + headerBody)) {
            SpatialFileHeader hdr = new SpatialFileHeader();
            int actualHdrLineCount = hdr.load(rdr);
            Assert.assertThat("UTF-8 line count", actualHdrLineCount, CoreMatchers.equalTo(expectHdrLineCount));
            Assert.assertThat("UTF-8 ncols", hdr.getColCount(), CoreMatchers.equalTo(expectCols));
            Assert.assertThat("UTF-8 nrows", hdr.getRowCount(), CoreMatchers.equalTo(expectRows));
            Assert.assertThat("UTF-8 xll", hdr.getXll(), CoreMatchers.equalTo(expectXll));
            Assert.assertThat("UTF-8 yll", hdr.getYll(), CoreMatchers.equalTo(expectYll));
            Assert.assertThat("UTF-8 cellsize", hdr.getCellSize(), CoreMatchers.equalTo(expectCellSize));
            Assert.assertThat("UTF-8 nodata_value", hdr.getNoDataValue(), CoreMatchers.equalTo(expectNoData));
        } catch (Exception e) {
            Assert.fail("UTF8 load Caught UNEXPECTED exception: " + e.toString());
        }
    }

    /** Check the convenience methods for accessing header state text. */
    @Test
    public void testGetStateText() {
        // Conversion of its own output: Write out, read it back in, then compare.
        // First populate a SpatialFileHeader instance.
        StringBuilder sbOriginal = new StringBuilder();
        // Each line is written in the exact form getStateText must emit, such as 2.0 rather than 2
        // and NORTHWEST in upper case, because the whole text is compared for equality below.
        sbOriginal.append("ncols 0"+LINE_SEP);
        sbOriginal.append("nrows 1"+LINE_SEP);
        sbOriginal.append("xllcorner 2.0"+LINE_SEP);
        sbOriginal.append("yllcorner 3.0"+LINE_SEP);
        sbOriginal.append("cellsize 4.0"+LINE_SEP);
        sbOriginal.append("nodata_value 5.0"+LINE_SEP);
        sbOriginal.append("origincorner NORTHWEST"+LINE_SEP);
        sbOriginal.append("outletx 6"+LINE_SEP);
        sbOriginal.append("outlety 7"+LINE_SEP);

        int expectedLineCount = 9;
        InputStream inStrm = new ByteArrayInputStream(sbOriginal.toString().getBytes());
        BufferedReader rdr = new BufferedReader(new InputStreamReader(inStrm));

        SpatialFileHeader hdrOne = new SpatialFileHeader();
        int hdrOneLineCount = hdrOne.load(rdr);
        Assert.assertThat(hdrOneLineCount, CoreMatchers.equalTo(expectedLineCount));
        // getStateText(false) must reproduce the loaded input character for character, in the same
        // key order.
        Assert.assertThat(hdrOne.getStateText(false), CoreMatchers.equalTo(sbOriginal.toString()));

        // Read getStateText() output
        inStrm = new ByteArrayInputStream(hdrOne.getStateText(false).getBytes());
        rdr = new BufferedReader(new InputStreamReader(inStrm));
        SpatialFileHeader hdrTwo = new SpatialFileHeader();
        int hdrTwoLineCount = hdrTwo.load(rdr);
        Assert.assertThat(hdrTwoLineCount, CoreMatchers.equalTo(expectedLineCount));

        Assert.assertThat(hdrTwo.getStateText(false), CoreMatchers.equalTo(hdrOne.getStateText(false)));
    }

    /** Make a BufferedReader for the given header text. */
    private static BufferedReader makeHeaderRdr(String headerText) {
        // The text goes straight to the reader as characters with no byte encoding step, unlike
        // the tests that use getBytes, so a prefix such as the BOM signature reaches load
        // unchanged.
        return new BufferedReader(new StringReader(headerText));
    }

    /**
     * Create a {@code SpatialFileHeader} and load specified {@code headerString} into it. Check the data or the
     * exception as indicated by {@code expectException}.
     *
     * @param msgPrefix
     *            appears at beginning of test failure messages
     * @param headerText
     *            text of an header definition
     * @param expectHeaderLineCount
     *            expected number of lines in the header text
     * @param expectCellSize
     *            the expected value of the cellsize from the loaded header
     * @param expectException
     *            if true, expect a caught exception of type {@code Exception}
     */
    private static void checkCellSize(String msgPrefix, String headerText, int expectHeaderLineCount,
            float expectCellSize, boolean expectException) {
        // These sentinels stay in place when load throws before assignment; for example, an
        // unexpected failure leaves actualCellSize at -1.0.
        int actualHeaderLineCount = -1;
        float actualCellSize = -1.0F;
        boolean actualException = false;

        try (BufferedReader rdr = makeHeaderRdr(headerText)) {
            SpatialFileHeader hdrInfo = new SpatialFileHeader();
            actualHeaderLineCount = hdrInfo.load(rdr);
            // The cell size is read only after load returns normally.
            actualCellSize = hdrInfo.getCellSize();
        } catch (Exception ex) {
            actualException = true;
            // The message is only printed to standard output; whether the exception was wanted is
            // decided by the assertions that follow.
            System.out.println(String.format("Caught %1$s exception: %2$s",
                    (expectException ? "expected" : "UNEXPECTED"), ex));
        }

        // When an exception is expected, only the flag is checked, so the line count and the 0.0
        // cell size given for those cases are never compared.
        if (expectException) {
            Assert.assertThat(msgPrefix + " exception check", actualException,
                    CoreMatchers.equalTo(expectException));
        } else {
            // The cell size is checked first, so an unexpected exception shows up as a cellsize
            // mismatch (-1.0 against the expected value) rather than as an exception-check
            // failure.
            Assert.assertThat(msgPrefix + " cellsize", actualCellSize, CoreMatchers.equalTo(expectCellSize));
            Assert.assertThat(msgPrefix + " headerLineCount", actualHeaderLineCount, CoreMatchers.equalTo(expectHeaderLineCount));
            Assert.assertThat(msgPrefix + " exception check", actualException, CoreMatchers.equalTo(expectException));
        }
    }

}
