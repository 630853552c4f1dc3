package gov.zenleza.velmautils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Groups and summarizes a group of Spatial Data Writer .asc files and yields
 * a DailyResults-style .csv file.
 * TODO - Add options to modify output behavior.
 */
public class SpaDaInator {
	
	public static final String USAGE_MESSAGE_TEXT = 
			"Usage: SpaDaInator <targetDirectoryName> [targetDataName_1 ... targetDataName_n]\n"
            + "  Creates a DailyResults-style .csv file containing columns for each Spatial Data Writer .asc file\n"
            + "  (or the specified set of Spatial Data Writer .asc files) found within targetDirectoryName directory.\n"
            + "  Outputs the results to stdout as comma-separated-value rows.\n"
            + "  Redirect or tee the output to capture into a file.\n" 
            + "Required Arguments:\n"
            + "  <targetDirectoryName> = Fully-qualified path name to directory containing Spatial Data Writer.asc files.\n"
            + "Optional Arguments:\n"
            + "  [targetDataName_1 ... targetDataName_n] = one or more Spatial Data Writer data names.\n"
            + "  SpaDaInator will limit data collection to this set of specified data names.\n"
            + "  A targetDataName is the section of a Spatial Data Writer after the \"Spatial_\" prefix\n"
            + "  and before the \"_<loop>_<year>_<jday>.asc\" suffix.\n" 
            + "  E.g. the data name of \"Spatial_NH4_L#1_1_1984_160.asc\" is \"NH4_L#1\".\n" 
            + "Notes:\n"
            + "  Assumes the following for Spatial Data Writer .asc files ...\n" 
            + "  1. Have uniform VELMA-specified naming conventions.\n" 
            + "  2. Have uniform nrow-by-ncol dimensions.\n"
            + "  3. Are Watershed-delineated with all non-watershed cells == NoData_Value.\n";

	// Spatial Data Writer file naming stuff...
	public static final String REQUIRED_PREFIX = "Spatial";
	public static final String REQUIRED_ELEMENT_SEPARATOR = "_";
	public static final String REQUIRED_DOT_EXT = ".asc";
	public static final String PREFIX_RE_PATTERN_TEXT = String.format("^%2$s%1$s", REQUIRED_ELEMENT_SEPARATOR,
			REQUIRED_PREFIX);
	//			^Spatial  .*  _ 1234  _ 1234  _ 1234 \ .asc $
	public static final String SUFFIX_RE_PATTERN_TEXT = String.format("%1$s[0-9]+%1$s[0-9]+%1$s[0-9]+\\%2$s$",
			REQUIRED_ELEMENT_SEPARATOR, REQUIRED_DOT_EXT);

	/**
	 * CMDLINE INVOCATION
	 * SpaDaInator <targetDirectoryName> [targetDataName_1 ... targetDataName_n]
	 * 
	 * TODO - Add output modification options if needed.
	 * 
	 * @param args <targetDirectoryName> <targetDataName_1 ... targetDataName_n>
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println(USAGE_MESSAGE_TEXT);
			return;
		}
		// Gather command-line arguments.
		File targetDir = new File(args[0]);
		// Zero or more datanames specified after arg0.
		List<String> targetDataNames = new ArrayList<>();
		for (int iArg = 1; iArg < args.length; iArg++) {
			String argText = args[iArg].trim();
			// Arguments beginning with "-" and blank arguments are skipped, so they never count as
			// data names.
			if (!argText.startsWith("-") && !argText.isEmpty())
				targetDataNames.add(argText);
		}
		// Process arguments.
		if (!targetDir.exists() || !targetDir.isDirectory()) {
			System.out.println("FAIL: Specified target Directory is invalid.");
			System.out.println(USAGE_MESSAGE_TEXT);
			return;
		}
		if (targetDataNames.isEmpty()) {
			// With no data names given, every data name found in the directory is reported.
			targetDataNames = new ArrayList<String>(getAllTargetDataNames(targetDir));
		}
		// Report summarized Spatial Data Writer file-collection.
		System.out.println("SpaDa Searching," + targetDir.getPath());
		System.out.println("SpaDa-Applicable Sets of Spatial Data Files," + targetDataNames.size());
		System.out.println("SpaDa Working ...");
		System.out.println();
		// Process set of Spatial Data Writer .asc files.
		long tStart = System.currentTimeMillis();
		Map<String, Map<String, SpaDaSummary>> allTargetData = getAllTargetData(targetDir, targetDataNames);
		List<String> csvRows = buildCsvReport(allTargetData);
		for (String csvRow : csvRows) {
			System.out.println(csvRow);
		}
		long tStop = System.currentTimeMillis();
		System.out.println();
		System.out.println("Time elapsed (seconds)," + ((tStop - tStart) / 1000.0));
		System.out.println("DONE");
	}

	/**
	 * Generate a comma-delimited Comma-Separated-Value report of SpatialData
	 * averaged over their respective delineation areas grouped by loop,year,jday.
	 * 
	 * @param allTargetData Dictionary of dictionaries of SpatialDa summary data by
	 *                      loop,year,jday within a SpaDa type.
	 * @return List of comma-delimited CSV text rows.
	 */
	public static List<String> buildCsvReport(Map<String, Map<String, SpaDaSummary>> allTargetData) {
		// Storage for summary CSV row texts.
		List<String> csvRows = new ArrayList<>();
		// Maps allowing lookup of a data-types min-max loops, years, and jdays.
		Map<String, Integer> allDataMinLoop = new HashMap<>();
		Map<String, Integer> allDataMaxLoop = new HashMap<>();
		Map<String, Integer> allDataMinYear = new HashMap<>();
		Map<String, Integer> allDataMaxYear = new HashMap<>();
		Map<String, Integer> allDataMinJday = new HashMap<>();
		Map<String, Integer> allDataMaxJday = new HashMap<>();
		List<String> targetDataNames = new ArrayList<>(allTargetData.keySet());
		Collections.sort(targetDataNames);
		// Utility variables for computing overall min-max loop, year, jday.
		int overallMinLoop = Integer.MAX_VALUE;
		int overallMaxLoop = Integer.MIN_VALUE;
		int overallMinYear = Integer.MAX_VALUE;
		int overallMaxYear = Integer.MIN_VALUE;
		int overallMinJday = Integer.MAX_VALUE;
		int overallMaxJday = Integer.MIN_VALUE;
		// Find min-max loops, years, and jdays of target data.
		for (String dataName : allTargetData.keySet()) {
			// Temporary per-data-type storage of all min-max loops, years, and jdays.
			int dataMinLoop = Integer.MAX_VALUE;
			int dataMaxLoop = Integer.MIN_VALUE;
			int dataMinYear = Integer.MAX_VALUE;
			int dataMaxYear = Integer.MIN_VALUE;
			int dataMinJday = Integer.MAX_VALUE;
			int dataMaxJday = Integer.MIN_VALUE;
			// Get data-type-specific composite loop,year,jday-indexed data-summary.
			Map<String, SpaDaSummary> targetData = allTargetData.get(dataName);
			// Compute data-type-specific min-max loops,years,jdays.
			for (String dateKeyText : targetData.keySet()) {
				// Keys must be "loop,year,jday" integers as built in getTargetData; any other form
				// throws NumberFormatException here.
				String[] dateTokens = dateKeyText.split(",");
				int loop = Integer.parseInt(dateTokens[0]);
				int year = Integer.parseInt(dateTokens[1]);
				int jday = Integer.parseInt(dateTokens[2]);
				if (loop < dataMinLoop)
					dataMinLoop = loop;
				if (loop > dataMaxLoop)
					dataMaxLoop = loop;
				if (year < dataMinYear)
					dataMinYear = year;
				if (year > dataMaxYear)
					dataMaxYear = year;
				if (jday < dataMinJday)
					dataMinJday = jday;
				if (jday > dataMaxJday)
					dataMaxJday = jday;
			}
			// Maintain overall min-max loops, years, jdays for report table indices.
			if (dataMinLoop < overallMinLoop)
				overallMinLoop = dataMinLoop;
			if (dataMaxLoop > overallMaxLoop)
				overallMaxLoop = dataMaxLoop;
			if (dataMinYear < overallMinYear)
				overallMinYear = dataMinYear;
			if (dataMaxYear > overallMaxYear)
				overallMaxYear = dataMaxYear;
			if (dataMinJday < overallMinJday)
				overallMinJday = dataMinJday;
			if (dataMaxJday > overallMaxJday)
				overallMaxJday = dataMaxJday;
			// Store the data min-max loops, years, jdays in their respective dictionaries.
			allDataMinLoop.put(dataName, dataMinLoop);
			allDataMaxLoop.put(dataName, dataMaxLoop);
			allDataMinYear.put(dataName, dataMinYear);
			allDataMaxYear.put(dataName, dataMaxYear);
			allDataMinJday.put(dataName, dataMinJday);
			allDataMaxJday.put(dataName, dataMaxJday);
		}
		// Report data-specific min-max loops, years, jdays (somewhat like ResReader).
		csvRows.add("Spatial Data Files Available Summary by Spatial Data Type");
		// The three leading empty columns match the Loop,Step,Year columns of the table below, so
		// the label sits in the Day column and each data type's values line up under its own
		// average column.
		StringBuilder sb = new StringBuilder(",,,");
		StringBuilder sbMinLoop = new StringBuilder(",,,MIN_LOOP");
		StringBuilder sbMaxLoop = new StringBuilder(",,,MAX_LOOP");
		StringBuilder sbMinYear = new StringBuilder(",,,MIN_YEAR");
		StringBuilder sbMaxYear = new StringBuilder(",,,MAX_YEAR");
		StringBuilder sbMinJday = new StringBuilder(",,,MIN_JDAY");
		StringBuilder sbMaxJday = new StringBuilder(",,,MAX_JDAY");
		for (String dataName : targetDataNames) {
			sb.append("," + dataName + "_Delineated_Average");
			sbMinLoop.append("," + allDataMinLoop.get(dataName));
			sbMaxLoop.append("," + allDataMaxLoop.get(dataName));
			sbMinYear.append("," + allDataMinYear.get(dataName));
			sbMaxYear.append("," + allDataMaxYear.get(dataName));
			sbMinJday.append("," + allDataMinJday.get(dataName));
			sbMaxJday.append("," + allDataMaxJday.get(dataName));
		}
		csvRows.add(sb.toString());
		csvRows.add(sbMinLoop.toString());
		csvRows.add(sbMaxLoop.toString());
		csvRows.add(sbMinYear.toString());
		csvRows.add(sbMaxYear.toString());
		csvRows.add(sbMinJday.toString());
		csvRows.add(sbMaxJday.toString());
		// Report the data-specific Delineated Averages.
		csvRows.add("Spatial Data Delineated Averages per Spatial Data Type");
		sb = new StringBuilder();
		// Column headers for CSV file readability (ie. Loop, Step, Year, Day,
		// <datatype_1>_Delineated_Average, ...)
		sb.append("Loop,Step,Year,Day"); // TODO - These might be doublecheckable for correctness...
		for (String dataName : targetDataNames) {
			sb.append("," + dataName + "_Delineated_Average");
		}
		csvRows.add(sb.toString());
		// Create one row per summarized group of loop,year,jday-specific data.
		// CAVEAT: There's a time complexity involved here, so there's a chance
		// this might take a while if a large number of .asc files serve as
		// input.
		int iStep = 0;
		// Rows span the full overall loop and year range and every day 1..daysInYear, even where
		// no file exists; missing combinations print as empty cells. Row count is loops * sum(days
		// per year), e.g. 2 loops over 1984-1985 gives 2 * (366 + 365) = 1462 rows.
		for (int iLoop = overallMinLoop; iLoop <= overallMaxLoop; iLoop++) {
			for (int iYear = overallMinYear; iYear <= overallMaxYear; iYear++) {
				// Number of days (rows) to write for this year.
				int daysInYear = getDaysInYear(iYear);
				for (int jDay = 1; jDay <= daysInYear; jDay++) {
					// Reset row builder.
					sb = new StringBuilder(String.format("%1$d,%2$d,%3$d,%4$d", iLoop, iStep, iYear, jDay));
					// Rebuild target data-access key.
					String dataKeyText = String.format("%1$d,%2$d,%3$d", iLoop, iYear, jDay);
					for (String dataName : targetDataNames) {
						// Get data-type-specific loop,year,jday-indexed data-summary.
						Map<String, SpaDaSummary> targetData = allTargetData.get(dataName);
						// Get data for the currently specified loop,year,jday.
						String dataText = "";
						if (targetData.containsKey(dataKeyText)) {
							// Get summary data for currently-specified loop,year,jday.
							SpaDaSummary targetSum = targetData.get(dataKeyText);
							// Retrieve the delineated average from the summary.
							dataText = String.valueOf(targetSum.getDelineatedAverage());
						}
						sb.append("," + dataText);
					}
					// Add the loop,year,jday-specific data row.
					csvRows.add(sb.toString());
					// Increment Step counter.
					iStep++;
				}
			}
		}
		return csvRows;
	}

	/**
	 * Get number of days in a particular year.
	 * 
	 * @param year a specified year.
	 * @return Number of days in the specified year.
	 */
	protected static int getDaysInYear(int year) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		return cal.getActualMaximum(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Accumulate all target data-type files found inside targetDir.
	 * 
	 * @param targetDir an .asc/timeseries.csv directory.
	 * @return returns a map of summary data by Spatial Data Writer data-type from
	 *         an entire target directory.
	 */
	protected static Map<String, Map<String, SpaDaSummary>> getAllTargetData(File targetDir) {
		// Summarize every data type found in the directory.
		return getAllTargetData(targetDir, getAllTargetDataNames(targetDir));
	}

	/**
	 * Accumulate all target data-type files found inside targetDir.
	 * 
	 * @param targetDir an .asc/timeseries.csv directory.
	 * @return returns a map of summary data by Spatial Data Writer data-type from
	 *         an entire target directory.
	 */
	protected static Map<String, Map<String, SpaDaSummary>> getAllTargetData(File targetDir,
			Iterable<String> targetDataNames) {
		Map<String, Map<String, SpaDaSummary>> allTargetData = new HashMap<>();
		for (String targetDataName : targetDataNames) {
			Map<String, SpaDaSummary> targetSpaDa = getTargetData(targetDir, targetDataName);
			if (targetSpaDa != null) {
				allTargetData.put(targetDataName, targetSpaDa);
			}
		}
		return allTargetData;
	}

	/**
	 * Accumulate all files matching a specific Spatial Da Writer naming pattern.
	 * Filenames should be indexable by loop, year, and julian-day.
	 * 
	 * @param targetDir      .asc/timeseries.csv directory.
	 * @param targetDataName the name of the Spatial Da Writer data summary the user
	 *                       is interested in.
	 * @return returns a map of summary data by Spatial Data Writer data-type for a
	 *         specific data-type found inside a target directory.
	 */
	protected static Map<String, SpaDaSummary> getTargetData(File targetDir, String targetDataName) {
		Map<String, SpaDaSummary> targetData = new HashMap<>();
		// Any exception from one file stops processing of the remaining files for this data name,
		// and only the entries gathered so far are returned.
		try {
			// Summarize each matching target file.
			for (File targetFile : getTargetFileList(targetDir, targetDataName)) {
				SpaDaSummary targetSum = getSummaryData(targetFile);
				// A grid that fails to load returns null and is left out, so its date shows as an
				// empty cell.
				if (targetSum != null) {
					// Parse Loop,Year,Jday from filename.
					String[] nameTokens = targetFile.getName().replace(REQUIRED_DOT_EXT, "").split(REQUIRED_ELEMENT_SEPARATOR);
					int iJday = nameTokens.length - 1;
					int iYear = iJday - 1;
					int iLoop = iYear - 1;
					// Keys keep the filename digits as written, so "1,1984,007" would never match
					// the unpadded "%d" key rebuilt in buildCsvReport and that cell would print
					// blank.
					String keyText = String.format("%1$s,%2$s,%3$s", nameTokens[iLoop], nameTokens[iYear],
							nameTokens[iJday]);
					// Generate a date-indexed assoc-array of .asc file summary data.
					targetData.put(keyText, targetSum);
				}
			}
			// Return successful load results.
			return targetData;
		} catch (Exception ex) {
			System.out.println("FAIL: Couldn't Process Grid ASCII file.  Exception: " + ex.toString());
		}
		return targetData;
	}

	/**
	 * Get all Spatial Da Writer date-type names found in the targetDir.
	 * Example: For a GridAscii file named
	 * "Spatial_WATER_BUCKET_1_1984_1.asc", the 'special' data name would be
	 * "WATER_BUCKET"
	 * 
	 * @param targetDir a target directory (Spatial Da Writer output directory).
	 * @return Set of target data type names (ie. "Spatial_WATER_BUCKET_1_1984_1.asc") => "WATER_BUCKET".
	 */
	protected static Set<String> getAllTargetDataNames(File targetDir) {
		Set<String> targetData = new HashSet<>();
		if (targetDir != null && targetDir.exists() && targetDir.isDirectory()) {
			// Use regular expressions to find valid date file names.
			String patText = String.format("%1$s%2$s%3$s", PREFIX_RE_PATTERN_TEXT, ".*", SUFFIX_RE_PATTERN_TEXT);
			Pattern pat = Pattern.compile(patText);
			// Collect files based upon regexp search function.
			File[] foundFiles = targetDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File possibleFile) {
					if (possibleFile.isFile()) {
						if (pat.matcher(possibleFile.getName()).find() == true) {
							return true;
						}
					}
					return false;
				}
			});
			if (foundFiles != null && foundFiles.length > 0) {
				// Load up all of the target files that represent a distinct loop,year,jday.
				for (File foundFile : foundFiles) {
					// Removing prefix and suffix leaves only the data name, e.g.
					// "Spatial_WATER_BUCKET_1_1984_1.asc" gives "WATER_BUCKET". The Set drops
					// repeats across dates.
					String targetDataName = foundFile.getName()
							.replaceAll(PREFIX_RE_PATTERN_TEXT, "")	// Reject Prefix.
							.replaceAll(SUFFIX_RE_PATTERN_TEXT, "");	// Reject Suffix.
					targetData.add(targetDataName);
				}
				// Return successful data retrievals...
				return targetData;
			}
		}
		// Return failed or empty retrievals...
		return targetData;
	}

	/**
	 * Get a list of all target asc/csv files and index by the last three elements:
	 * [...] Loop, Year, and Jday.
	 * 
	 * @param targetDir      .asc/timeseries.csv directory.
	 * @param targetDataName the name of the Spatial Da Writer data summary the user
	 *                       is interested in.
	 * @return List of asc/csv files in a targetDir.
	 */
	protected static List<File> getTargetFileList(File targetDir, String targetDataName) {
		List<File> targetFiles = new ArrayList<>();
		if (targetDir != null && targetDir.exists() && targetDir.isDirectory()) {
			// Use regular expressions to find valid date file names.
			// TODO - This should find all target names, but that selection should be
			// reported to the user or selectable by user input as a parameter!
			String patText = String.format("%1$s%2$s%3$s", PREFIX_RE_PATTERN_TEXT, targetDataName,
					SUFFIX_RE_PATTERN_TEXT);
			Pattern pat = Pattern.compile(patText);
			// Collect files based upon regexp search function.
			File[] foundFiles = targetDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File possibleFile) {
					if (possibleFile.isFile()) {
						if (pat.matcher(possibleFile.getName()).find() == true) {
							return true;
						}
					}
					return false;
				}
			});
			if (foundFiles != null && foundFiles.length > 0) {
				// Load up all of the target files that represent a distinct loop,year,jday.
				targetFiles.addAll(Arrays.asList(foundFiles));
				return targetFiles;
			}
		}
		return targetFiles;
	}

	/**
	 * Generate a summary-oriented storage object from a Spatial Da Writer .asc
	 * data-type file.
	 * 
	 * @param targetFile an asc csv file.
	 * @return generated asc data summary storage object.
	 */
	protected static SpaDaSummary getSummaryData(File targetFile) {
		// Storage for summary data from any number of asc/csv files.
		SpaDaSummary summary = null;
		int delineatedCellCount = 0;
		double cellTotal = 0;
		try {
			AscGrid asc = new AscGrid();
			asc.load(targetFile);
			// TODO - MIGHT NOT BE NECESSARY IF HAS AVERAGE CELL FUNCTIONALITY BUILT INTO
			// TODO - ANOTHER OPTION HERE IS TO CHECK DELINEATED SIZE (#CELLS) AND REQUIREMENT FOR
			// TODO - CONSISTENT DELINEATED SIZE VS. DELINEATED AVERAGE SUMMARY DATA.
			for (int iCell = 0; iCell < asc.getCellCount(); iCell++) {
				if (!asc.isNoDataAt(iCell)) {
					delineatedCellCount += 1;
					cellTotal += asc.getValueAt(iCell);
				}
			}
			summary = new SpaDaSummary(asc.getCellCount(), delineatedCellCount, cellTotal);
			return summary;
		} catch (Exception e) {
			// Load failures give null rather than a summary, so the caller leaves that date out.
			System.out.println("FAIL: Couldn't Load Grid ASCII file: " + targetFile.getPath());
		}
		return summary;
	}

}
