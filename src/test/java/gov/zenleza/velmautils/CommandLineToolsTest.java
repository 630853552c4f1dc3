/*
 * Runs each velmautils command-line tool through its main on inputs written into a temporary
 * folder. Each test checks either the file the tool writes or, through run, what it prints to
 * System.out. header gives every grid a 30 m cell size and a fixed yllcorner, with only xllcorner
 * varied for the lat/lon test. ProcessTester is the exception: it runs in a child JVM because its
 * main and AdderThing's main both exit.
 */
package gov.zenleza.velmautils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each command-line tool run through its main on files written here; expected values by hand.
 */
public class CommandLineToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates parent directories first, so names with folders such as "d/..." work.
     */
    private String file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f.getPath();
    }

    private static String header(int ncols, int nrows, double xll) {
        return "ncols " + ncols + "\nnrows " + nrows + "\nxllcorner " + xll
                + "\nyllcorner 4000000\ncellsize 30\nNODATA_value -9999\n";
    }

    /** What main prints to System.out, with \n line ends. */
    private static String run(Runnable main) {
        // System.out is restored in finally, so a main that throws does not leave later output
        // going into this buffer. CRLF is turned into LF so the expected strings hold on any
        // platform.
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            main.run();
        } finally {
            System.setOut(saved);
        }
        return bytes.toString().replace("\r\n", "\n");
    }

    @Test
    public void fidToGridWritesGridWithDefaultRowProcessor() throws Exception {
        String ref = file("ref.asc", header(2, 2, 0) + "0 0\n0 0\n");
        // Rows are out of fid order and one value is quoted. fid 3 is row 1, column 1 of the 2 x 2
        // grid, and fid 2 has no row.
        String csv = file("v.csv", "fid,value\n3,\"7\"\n0,1.5\n1,2\n");
        String out = new File(tmp.getRoot(), "out.asc").getPath();
        FidToGrid.main(new String[] {"refGridFullName=" + ref, "fidCsvFullName=" + csv, "outputFullName=" + out});
        // fid = array index; cell 2 has no row; GenericRowProcessor gives column 1 as a double.
        assertTrue(Files.readString(Path.of(out)).endsWith("\n1.5 2.0\nnull 7.0\n"));
    }

    @Test
    public void fidToGridTableWithCutSchedulerKeepsUnsetFieldInitializer() throws Exception {
        String ref = file("ref.asc", header(3, 1, 0) + "0 0 0\n");
        // With target 80 and years 2000 to 2200: fid 0, age 50, gives 2030, 2110, 2190. fid 1, age
        // 100, gives 1980, which is raised to 2000, then 2080, 2160. fid 2 is HARDWOOD, so it gets
        // no cuts.
        String csv = file("s.csv", "fid,cover,age,cutAge\n2,HARDWOOD,50,80\n0,CONIFER,50,80\n1,CONIFER,100,80\n");
        // No iColCoverText: Utils sets the other fields, then names it; its initializer 1 stays.
        String text = run(() -> FidToGrid.main(new String[] {"refGridFullName=" + ref, "fidCsvFullName=" + csv,
                "setRowProcessor=gov.zenleza.velmautils.BlueRiverAmaCutScheduler", "setOutFileType=TABLE",
                "iColAge=2", "iColCutAge=3", "targetCutAge=80", "targetSourceText=CONIFER",
                "startYear=2000", "endYear=2200", "cutJday=200"}));
        // First cut 2000 + (80 - age), no earlier than 2000, then every 80 years up to 2200.
        assertTrue(text, text.endsWith("outlety -1\n0 2030 200 2110 200 2190 200\n1 2000 200 2080 200 2160 200\n2\n"));
    }

    /**
     * The timeout makes the test fail, rather than hang, if a zero step keeps the year loop from
     * ending.
     */
    @Test(timeout = 10000)
    public void fidToGridTableWithCutSchedulerEndsWithoutTargetCutAge() throws Exception {
        String ref = file("ref.asc", header(1, 1, 0) + "0\n");
        String csv = file("s.csv", "fid,cover,age,cutAge\n0,,50,0\n");
        String text = run(() -> FidToGrid.main(new String[] {"refGridFullName=" + ref, "fidCsvFullName=" + csv,
                "setRowProcessor=gov.zenleza.velmautils.BlueRiverAmaCutScheduler", "setOutFileType=TABLE",
                "iColAge=2", "iColCutAge=3", "startYear=2000", "endYear=2200"}));
        // Cut age 0 and cover "" match the unset targets; a zero step gives no cut year.
        assertTrue(text, text.endsWith("outlety -1\n0\n"));
    }

    @Test
    public void cellAggregatorWritesBlueSkyRowWithLatLon() throws Exception {
        // One blob, cell (row 0, col 1): easting 499970 + 30 = 500000 on zone 14's central
        // meridian, northing 4000000 + (2 - 1 - 0) * 30 = 4000030 (row 0 is the top row), so
        // latitude is the footpoint latitude.
        String zero = file("z.asc", header(2, 2, 499970) + "0 0\n0 0\n");
        // Leaf biomass 3 and leaf litter 1 sit only at row 0, column 1; every other cell is 0.
        String leafBiomass = file("lb.asc", header(2, 2, 499970) + "0 3\n0 0\n");
        String leafLitter = file("ll.asc", header(2, 2, 499970) + "0 1\n0 0\n");
        String prefix = new File(tmp.getRoot(), "fire_").getPath();
        CellAggregator.main(new String[] {leafBiomass, zero, leafLitter, zero, "2001_200", prefix});
        // A header line and one data row for the single non-zero cell.
        String[] lines = Files.readString(Path.of(prefix + "2001_200.txt")).split("\n");
        assertEquals(2, lines.length);
        String[] col = lines[1].split(",");
        assertEquals("VELMA_0_2001_200", col[1]);
        assertEquals(36.144989, Double.parseDouble(col[3]), 1e-6);
        // Zone 14's central meridian is -99 degrees, and the cell's easting lies on it.
        assertEquals(-99.0, Double.parseDouble(col[4]), 1e-9);
        // acres 900 / 4046.86; a load v gives v * 900 * 2 / 907185 / acres = v * 2 * 4046.86 / 907185.
        assertEquals(0.222395, Double.parseDouble(col[5]), 1e-6);
        // Leaf biomass 3 gives 3 * 2 * 4046.86 / 907185 ≈ 0.026765.
        assertEquals(0.026765, Double.parseDouble(col[13]), 1e-6);
        // Leaf litter 1 gives 1 * 2 * 4046.86 / 907185 ≈ 0.008922.
        assertEquals(0.008922, Double.parseDouble(col[15]), 1e-6);
    }

    @Test
    public void spaDaInatorAveragesEachDayOverDataCells() throws Exception {
        // Day 1 has data 1, 2 and 3 with one NODATA cell, so its average is 2.0. Day 2 has 4 and
        // 5, giving 4.5.
        file("d/Spatial_NH4_1_1984_1.asc", header(2, 2, 0) + "1 2\n3 -9999\n");
        String dir = new File(file("d/Spatial_NH4_1_1984_2.asc", header(2, 2, 0) + "4 5\n-9999 -9999\n")).getParent();
        String text = run(() -> SpaDaInator.main(new String[] {dir}));
        // Days with no file get an empty average field.
        assertTrue(text.contains("\nLoop,Step,Year,Day,NH4_Delineated_Average\n1,0,1984,1,2.0\n1,1,1984,2,4.5\n1,2,1984,3,\n"));
        // 1984 is a leap year, so the rows run to day 366 at step 365.
        assertTrue(text.contains("\n1,365,1984,366,\n\n"));
    }

    private String[] diffFiles() throws Exception {
        // B's second data row differs in every column, and B has a third row that A lacks.
        return new String[] {file("A.csv", "a,b,c\n1,2,x\n3,4,y\n"), file("B.csv", "a,b,c\n1,5,x\n0,4,z\n9,9,9\n")};
    }

    @Test
    public void diffInatorGivesPercentChange() throws Exception {
        String[] ab = diffFiles();
        String text = run(() -> DiffInator.main(new String[] {"--diff=percent_change", ab[0], ab[1]}));
        // (5-2)/2 = 1.5; (0-3)/3 = -1; equal text copied, unequal TEXT_DIFF; extra line copied.
        assertEquals("a,b,c\n,1.5,x\n-1.0,,TEXT_DIFF\n9,9,9\n", text);
    }

    @Test
    public void dailyDiffenatorGivesSimpleDiff() throws Exception {
        String[] ab = diffFiles();
        String text = run(() -> DailyDiffenator.main(ab));
        // Unlike DiffInator, equal fields come out empty here, the header included. 5 - 2 = 3 and
        // 0 - 3 = -3 are B minus A.
        assertEquals(",,\n,3.0,\n-3.0,,TEXT_DIFF\n9,9,9\n", text);
    }

    @Test
    public void annualResultsBuilderSummarisesEachYear() throws Exception {
        // Runoff goes 2 then 4; NH4 goes 0.5 then 0.25.
        String csv = file("DailyResults.csv", "Loop,Step,Year,Day,Runoff,NH4\n1,0,1984,1,2.0,0.5\n1,1,1984,2,4.0,0.25\n");
        String text = run(() -> AnnualResultsBuilder.main(new String[] {csv}));
        assertTrue(text.startsWith("Loop,Year,Annual_Result,Runoff,NH4\n"));
        // The delta is last minus first: 4 - 2 = 2 and 0.25 - 0.5 = -0.25.
        assertTrue(text.contains("\n1,1984,ANNUAL_DELTA,2.000000,-0.250000\n"));
        // Gives the day of each minimum: runoff's 2.0 on day 1, NH4's 0.25 on day 2.
        assertTrue(text.contains("\n1,1984,MIN_VALUE_JDAY,1.000000,2.000000\n"));
        // Sums 6 and 0.75 over the two days, averages 3 and 0.375.
        assertTrue(text.contains("\n1,1984,ANNUAL_SUM,6.000000,0.750000\n1,1984,ANNUAL_AVERAGE,3.000000,0.375000\n"));
    }

    @Test
    public void annualResultsBuilderKeepsAColumnWhoseFirstCellIsEmpty() throws Exception {
        // The empty NH4 cell on day 1 does not drop the column; its final value is day 2's 0.25.
        String csv = file("DailyResults.csv", "Loop,Step,Year,Day,Runoff,NH4\n1,0,1984,1,2.0,\n1,1,1984,2,4.0,0.25\n");
        String text = run(() -> AnnualResultsBuilder.main(new String[] {csv}));
        assertTrue(text, text.contains("\n1,1984,FINAL_VALUE,4.000000,0.250000\n"));
    }

    @Test
    public void nashSutcliffeCalculatorPrintsCoefficient() throws Exception {
        // The observations give year, day and value, with a mean of 4.
        String obs = file("obs.csv", "1984,1,2.0\n1984,2,4.0\n1984,3,6.0\n");
        // The simulated flow is column index 9, matched to the observations by year and day.
        String sim = file("sim.csv", "L,S,Y,D,c4,c5,c6,c7,c8,Q\n1,0,1984,1,0,0,0,0,0,2.5\n1,1,1984,2,0,0,0,0,0,3.5\n"
                + "1,2,1984,3,0,0,0,0,0,6.0\n");
        String text = run(() -> NashSutcliffeCalculator.main(new String[] {"--obsFile=" + obs, "--simFile=" + sim}));
        // 1 - (0.25 + 0.25 + 0) / (4 + 0 + 4) = 0.9375
        assertTrue(text, text.contains("Nash-Sutcliffe Coefficient: 0.9375"));
    }

    @Test
    public void readAscHeaderPrintsEsriKeysOnly() throws Exception {
        // Upper-case keys, centre coordinates, DX for the cell size and an extra origincorner key.
        String asc = file("b.asc", "NCOLS 10\nNROWS 20\nXLLCENTER 15\nYLLCENTER 25\nDX 10\nNODATA_VALUE -1\n"
                + "origincorner NORTHWEST\n5 5 5 5 5 5 5 5 5 5\n");
        String text = run(() -> ReadAscHeader.main(new String[] {asc}));
        // Keys come out lower case, DX as cellsize, and numbers as doubles.
        assertTrue(text.startsWith("ncols 10\nnrows 20\nxllcenter 15.0\nyllcenter 25.0\ncellsize 10.0\n"));
        assertFalse(text.contains("origincorner"));
    }

    @Test
    public void dataFileExtenderRepeatsSourceLines() throws Exception {
        String src = file("s.txt", "one\ntwo\nthree\n");
        // Asking for 5 lines from a 3-line source starts again at the first line.
        assertEquals("one\ntwo\nthree\none\ntwo\n", run(() -> DataFileExtender.main(new String[] {src, "5"})));
    }

    @Test
    public void processTesterReportsAdderThingExitStatus() throws Exception {
        // Both mains call System.exit, so ProcessTester runs in a child JVM; AdderThing exits 1 + 2.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), ProcessTester.class.getName(), "1", "2")
                .redirectErrorStream(true).start();
        String text = new String(p.getInputStream().readAllBytes());
        // ProcessTester itself exits 0 while it prints the child's status 3.
        assertEquals(0, p.waitFor());
        assertTrue(text, text.contains("AdderThing sleeping 300 milliseconds.")
                && text.endsWith("ProcessTester: TERMINATED with status=3"));
    }
}
