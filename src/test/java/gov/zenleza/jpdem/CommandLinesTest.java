/*
 * Runs four jpdem command-line tools on small ASC grids written into a temporary folder and checks
 * their files or printed text. PdemCmdLine runs in this JVM. The other three go through run, which
 * starts a child JVM with the same class path and returns stdout and stderr merged. Each grid is
 * built from HEADER, and PIT is varied by text replacement to give a draining valley.
 */
package gov.zenleza.jpdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the four command lines on a 5 x 6 DEM whose interior cell 12 (x=2, y=2) is a pit: its
 * 5 lies below all eight neighbours. The default border and the mask both make the 18 edge cells
 * the border, leaving 12 interior cells.
 */
public class CommandLinesTest {

	private static final String HEADER = "ncols 5\nnrows 6\nxllcorner 500000\nyllcorner 4000000\ncellsize 10\nNODATA_value -9999\n";
	private static final String PIT = HEADER
			+ "20 19 18 19 20\n19 16 14 16 19\n18 14 5 14 18\n17 13 10 13 17\n16 12 9 12 16\n15 14 8 14 15\n";
	/**
	 * A 0 marks a border cell and a 1 a domain cell. Rows 1 to 4, columns 1 to 3, give the 4 * 3 =
	 * 12 interior cells.
	 */
	private static final String MASK = HEADER + "0 0 0 0 0\n" + "0 1 1 1 0\n".repeat(4) + "0 0 0 0 0\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the path as a string, ready to drop straight into a command argument.
	 */
	private String write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}

	/** Runs the main of a jpdem class in a child JVM; returns its stdout and stderr. */
	private String run(String className, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "gov.zenleza.jpdem." + className));
		command.addAll(Arrays.asList(args));
		// With stderr merged into stdout, one read gets all the text. Reading to the end before
		// waitFor keeps the child from blocking on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return out;
	}

	@Test
	public void pdemCmdLineWritesEachStepAndTheFlatPassDrainsThePit() throws Exception {
		File outDir = new File(tmp.getRoot(), "out");
		PdemCmdLine.main(new String[] {"--border=" + write("mask.asc", MASK), "--flat=std", "--test",
				"--flow=std", "--deli=2,4,std", "--out=" + outDir.getPath(), write("pit.asc", PIT)});
		List<String> names = new ArrayList<>(Arrays.asList(outDir.list()));
		names.sort(null);
		// The delineation file name holds the outlet x=2, y=4 and its cell index 4 * 5 + 2 = 22.
		assertEquals(Arrays.asList("DELI_STD_x2_y4_i22_pit.asc", "FDIR_STD_pit.asc", "FLAT_STD_pit.asc",
				"FLOW_STD_pit.asc", "TEST_STD_pit.csv"), names);
		assertEquals("true,30,12,12,0", Files.readAllLines(new File(outDir, "TEST_STD_pit.csv").toPath()).get(1));
	}

	@Test
	public void flowTestCmdLinePassesADrainingDemAndFailsThePit() throws Exception {
		// Raising the pit from 5 to 12 leaves its southern neighbour at 10 lower, so the valley
		// drains and only the pit file fails.
		String out = run("FlowTestCmdLine", write("valley.asc", PIT.replace(" 5 ", " 12 ")), write("pit.asc", PIT));
		assertTrue(out, out.matches("(?s).*valley.asc\\s+PASSED Flow Test.*pit.asc\\s+FAILED Flow Test"
				+ ".*No-Flow Interior Cells 1\\s*"));
	}

	@Test
	public void pdemFlowTesterListsThePitWithTheMask() throws Exception {
		// The single no-flow cell is listed as index 2 * 5 + 2 = 12.
		String out = run("PdemFlowTester", write("pit.asc", PIT), "--border=" + write("mask.asc", MASK), "--listNoFlow");
		assertTrue(out, out.contains("No-Flow Interior cells = 1\nNon-flowing cells indices are : 12\n"));
	}

	@Test
	public void pdemFlowTesterTestsADomainThatTakesInTheLastRow() throws Exception {
		// This mask has no bottom border row, so five rows of three columns give 15 interior
		// cells.
		String mask = HEADER + "0 0 0 0 0\n" + "0 1 1 1 0\n".repeat(5);
		String out = run("PdemFlowTester", write("valley.asc", PIT.replace(" 5 ", " 12 ")), "--border=" + write("mask.asc", mask));
		assertTrue(out, out.contains("Interior Cell Count    = 15\nFlowing Interior cells = 15\n"));
	}

	@Test
	public void processDemExperimentalWithoutBorderSetsTheDefaultBorder() throws Exception {
		String outFile = new File(tmp.getRoot(), "flat.asc").getPath();
		String out = run("ProcessDemExperimental", "--flat=STD", "--test=true", "--out=" + outFile, write("pit.asc", PIT));
		assertTrue(out, out.contains("flowsOK=true gridCells=30 interiorCells=12 flowCells=12 noFlowCells=0"));
		// the border is lowered to the lowest elevation (the pit's 5) less 1
		assertEquals("4.0 4.0 4.0 4.0 4.0", Files.readAllLines(new File(outFile).toPath()).get(6));
	}
}
