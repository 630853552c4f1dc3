package gov.zenleza.jpdem;

import gov.zenleza.velmautils.VelmaVersionInformation;

import java.io.File;
import java.util.List;

/**
 * Provides a command line implementation of a flow-connectivity test for PdemState.
 * The test passes if a DEM cell is connected to either the border of the DEM map
 * or other connected cells that eventually lead to the border of the DEM map.
 * In other words, each DEM cell is guaranteed to have a flow path that
 * eventually leads to the DEM border and exits the map.
 *
 */
public class FlowTestCmdLine {

	public static void printUsage() {
		System.out.println(VelmaVersionInformation.getCompactName());
		System.out.println("Usage: " + FlowTestCmdLine.class.getSimpleName() + " " + "demFileName1.asc "
				+ "[demFileName2.asc .. demFileNameN.asc]");
		System.out.println("Where:");
		System.out.println("");
		System.out.println("Required arguments are:");
		System.out.println("");
		System.out.println("  demFileName1.asc");
		System.out.println("    The fully-qualified path and name of a valid DEM (.asc) map file.");
		System.out.println("");
		System.out.println("Optional arguments are:");
		System.out.println("");
		System.out.println("  [demFileName2.asc .. demFileNameN.asc]");
		System.out.println("    Additional, whitespace-separated DEM .asc map file names map be specified.");
		System.out.println("");
		System.out.println("Notes:");
		System.out.println("  1. Irregular border-mask files are not supported.");
		System.out.println("     Use JPDEM when a border-mask file is required.");
		System.out.println("");
	}

	/**
	 * Each argument is tested on its own, and a failure on one file does not stop the rest. The
	 * exit status is 1 only when no arguments are given. Otherwise it is 0, even if some files
	 * fail to load or fail the flow test.
	 */
	public static void main(String[] args) {
		// check for input arguments
		if (args.length < 1) {
			printUsage();
			System.exit(1);
		}

		// process each .asc file name argument encountered
		File demFile;
		for (String demFileName : args) {

			demFile = new File(demFileName);
			// A new processor is created for each file so that no DEM or domain state carries over
			// from the previous file.
			PdemStateProcessor pds = new PdemStateProcessor();
			ProcessDemExperimental.FlowTestResults ftr = null;
			System.out.println("STARTED FlowTest: " + demFile.getPath());
			Exception cachedEx = null;
			try {
				pds.load(demFile);
				pds.doSetComputationDomain();
				ftr = ProcessDemExperimental.testFlow(pds);
			} catch (Exception e) {
				// ftr is read only when no exception was caught, so leaving it null here is never
				// dereferenced.
				ftr = null;
				cachedEx = e;
			}
			if (cachedEx == null) {
				List<Integer> noFlowCells = ftr.getNoFlowCells();
				final int gridCells = ftr.getGridCellCount();
				final int borderCells = pds.getBorderCellCount();
				final int interiorCells = ftr.getInteriorCellCount();
				StringBuilder sbResult = new StringBuilder();
				// The test passes only when no interior cell lacks a flow path. Border cells come
				// from pds, not from the test results.
				sbResult.append(((noFlowCells.isEmpty()) ? "PASSED Flow Test" : "FAILED Flow Test") + "\n");
				sbResult.append("Grid Cell Count        " + gridCells + "\n");
				sbResult.append("Border Cell Count      " + borderCells + "\n");
				sbResult.append("Interior Cell Count    " + interiorCells + "\n");
				sbResult.append("Flowing Interior Cells " + ftr.getFlowCellCount() + "\n");
				sbResult.append("No-Flow Interior Cells " + noFlowCells.size());
				System.out.println(sbResult.toString());
			} else {
				System.err.println("FAILED! FlowTest: " + cachedEx.toString());
			}
		}

		System.exit(0);
	} // main

}
