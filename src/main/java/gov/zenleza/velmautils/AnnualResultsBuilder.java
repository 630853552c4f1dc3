package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

//  =====================================================================
//  This is a "data science" tool for processing the Daily Results .csv
//  file created by Velma.
//
//  =====================================================================

public class AnnualResultsBuilder {

	private final static String usageText = "usage: AnnualResultsBuilder fullPath/DailyResults.csv"
			+ "\nwhere: fullPath/DailyResults.csv is the fully-qualified path+name"
			+ " of a Velma-generated Daily Results .csv file.";

	private enum ResultType {
		INITIAL_VALUE, FINAL_VALUE, ANNUAL_DELTA, MIN_VALUE, MIN_VALUE_JDAY, 
		MAX_VALUE, MAX_VALUE_JDAY, ANNUAL_SUM, ANNUAL_AVERAGE, DAY_COUNT
	}

	/**
	 * Reads the Daily Results .csv file named by the first argument and
	 * prints the resulting Annual Results rows to standard output.
	 *
	 * @param args args[0] is the path and file name of the Velma-generated
	 *     Daily Results .csv file.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println(usageText); 
			return;
		}

		File fullFile = new File(args[0]);
		if (!fullFile.exists()) {
			System.out.println("Cannot find or open file \"" + fullFile.getPath() + "\"");
			System.out.println(usageText);
			return;
		}

		List<String> allRows = createAnnualData(fullFile.getPath());

		for (String outRow : allRows) {
			System.out.println(outRow);
		}
	}

	/**
	 * Takes a multi-year Velma Daily Results file and creates a single-year 
	 * "Annual Results" file for each loop.
	 *
	 * @param dailyResultsFullName path and file name for the Velma-generated
	 *     Daily Results .csv file to combine.
	 * 
	 * @return a List<String> of rows to write to an Annual Results .csv file.
	 */
	public static List<String> createAnnualData(String dailyResultsFullName) {
		final int colLoop = 0;
		final int colYear = 2;
		final int firstDataColIndex = 4;

		BufferedReader rdrSource = null;
		List<String> allRows = new ArrayList<String>();

		try {
			rdrSource = new BufferedReader(new FileReader(dailyResultsFullName));
			
			// allResults is a map of annual data. The outer map is 
			//    keyed by "loop,year" with an inner map value
			//       keyed by outVars with 
			//         a map of result-type-vs-values to calculate
			
			Map<String, Map<String, Map<ResultType,Double>>> allResults =
					new TreeMap<String, Map<String, Map<ResultType,Double>>>();

			// read the header line
			String headerRow = rdrSource.readLine();
			// Splitting on commas with their surrounding whitespace means header names and cell
			// tokens come out already trimmed around the separators.
			String[] headerTokens = headerRow.split("\\s*,\\s*", -1);

			// read each data row
			for (String dataRow = ""; (dataRow = rdrSource.readLine()) != null; ) {				
				// Column 0 is the loop and column 2 is the year. Columns before firstDataColIndex
				// are not aggregated.
				String[] colTokens = dataRow.split("\\s*,\\s*", -1);
				String loopText = colTokens[colLoop].trim();
				String yearText = colTokens[colYear].trim();
				// The TreeMap sorts these string keys as text, so loop "10" comes before loop "2"
				// in the output.
				String rowKey = loopText + "," + yearText;

				// Later days of a loop/year update the stats created by its first row. Every row
				// must have exactly the columns the first row of its group had, or the lookup or
				// indexing throws and the whole result is discarded.
				if (allResults.containsKey(rowKey)) {
					Map<String, Map<ResultType, Double>> rowResults = allResults.get(rowKey);
					for (int iCol = firstDataColIndex; iCol < colTokens.length; iCol++) {
						String headerText = headerTokens[iCol].trim();
						Map<ResultType, Double> colResults = rowResults.get(headerText);
						// An unparseable cell becomes NaN. Once it is added, the sum and average
						// for that column stay NaN for the year.
						Double cellValue = Utils.tryParse(colTokens[iCol], Double.NaN);
						colResults.put(ResultType.FINAL_VALUE, cellValue);

						// add in the cell value as part of the annual total
						Double currentSum = colResults.get(ResultType.ANNUAL_SUM);
						colResults.put(ResultType.ANNUAL_SUM, currentSum + cellValue);

						// increment the day count and keep track of min/max days
						Double currentDay = colResults.get(ResultType.DAY_COUNT);
						Double currentMin = colResults.get(ResultType.MIN_VALUE);
						// Comparisons with NaN are always false, so a NaN cell never becomes the
						// min or max. A NaN first value is never replaced.
						if (cellValue < currentMin) {
							colResults.put(ResultType.MIN_VALUE, cellValue);
							// JDAY is the 1-based position of the row within this loop/year group,
							// not a calendar day. Strict comparison keeps the earliest day on
							// ties.
							colResults.put(ResultType.MIN_VALUE_JDAY, currentDay + 1.0);
						}
						
						Double currentMax = colResults.get(ResultType.MAX_VALUE);
						if (cellValue > currentMax) {
							colResults.put(ResultType.MAX_VALUE, cellValue);
							colResults.put(ResultType.MAX_VALUE_JDAY, currentDay + 1.0);
						}

						// The day count is incremented only after the min/max checks, which use
						// currentDay + 1 as this row's day number.
						colResults.put(ResultType.DAY_COUNT, currentDay + 1.0);
					}
				}
				else {
					// create an entry for this year/loop
					Map<String, Map<ResultType, Double>> rowResults = 
							new HashMap<String, Map<ResultType, Double>>();
					for (int iCol = firstDataColIndex; iCol < colTokens.length; iCol++) {
						String headerText = headerTokens[iCol].trim();
						Map<ResultType, Double> colResults = new HashMap<ResultType, Double>();
						Double cellValue = Utils.tryParse(colTokens[iCol], Double.NaN);
						colResults.put(ResultType.INITIAL_VALUE, cellValue);
						colResults.put(ResultType.FINAL_VALUE, cellValue);
						// The first row seen for a loop/year is day 1. It seeds every statistic
						// with its own value.
						Double currentDay = 1.0;
						colResults.put(ResultType.MIN_VALUE, cellValue);
						colResults.put(ResultType.MIN_VALUE_JDAY, currentDay);
						colResults.put(ResultType.MAX_VALUE, cellValue);
						colResults.put(ResultType.MAX_VALUE_JDAY, currentDay);
						colResults.put(ResultType.ANNUAL_SUM, cellValue);
						colResults.put(ResultType.DAY_COUNT, currentDay);
						rowResults.put(headerText, colResults);
					}
					allResults.put(rowKey, rowResults);
				}
			}

			// Deltas and averages are derived only after every row is read. For example, a sum of
			// 30 over 3 days gives an average of 10.
			for (String rowKey : allResults.keySet()) {
				Map<String, Map<ResultType, Double>> rowResults = allResults.get(rowKey);
				for (int iCol = firstDataColIndex; iCol < headerTokens.length; iCol++) {
					String headerText = headerTokens[iCol].trim();
					Map<ResultType, Double> colResults = rowResults.get(headerText);
					double annualDelta = colResults.get(ResultType.FINAL_VALUE) 
							- colResults.get(ResultType.INITIAL_VALUE);
					colResults.put(ResultType.ANNUAL_DELTA, annualDelta);
					double annualAverage = colResults.get(ResultType.ANNUAL_SUM) 
							/ colResults.get(ResultType.DAY_COUNT);
					colResults.put(ResultType.ANNUAL_AVERAGE, annualAverage);
				}
			}
			
			// build the header row
			StringBuilder sbHeader = new StringBuilder("Loop,Year,Annual_Result");
			for (int iCol = firstDataColIndex; iCol < headerTokens.length; iCol++) {
				String headerText = headerTokens[iCol].trim();
				sbHeader.append("," + headerText);
			}
			allRows.add(sbHeader.toString());
			
			// use a format for the data columns
			String dblFmt = "%1$.6f";
			String intFmt = "%1$.0f";  // used for the DAY_COUNT results

			// write out one row per loop/year and result type
			for (String rowKey : allResults.keySet()) {
				Map<String, Map<ResultType, Double>> rowResults = allResults.get(rowKey);
				// Each loop/year key produces one output row per ResultType, in enum declaration
				// order.
				for (ResultType subResult : ResultType.values()) {
					StringBuilder sbResult = new StringBuilder(rowKey);
					sbResult.append("," + subResult.toString());
					for (int iCol = firstDataColIndex; iCol < headerTokens.length; iCol++) {
						String headerText = headerTokens[iCol].trim();
						Map<ResultType, Double> colResults = rowResults.get(headerText);
						// Unboxing assumes every ResultType was filled for every column, which the
						// seeding and derivation steps ensure.
						double outValue = colResults.get(subResult);
						sbResult.append(
								"," + String.format((subResult == ResultType.DAY_COUNT ? intFmt : dblFmt), outValue));
					}
					allRows.add(sbResult.toString());
				}
			}
		}
		catch (Exception ex) {
			System.out.println("FAIL: Could Not Create Annual Data!");
			ex.printStackTrace();
			allRows = new ArrayList<String>();
		}
		finally {
			if (rdrSource != null) {
				try { rdrSource.close(); } catch (IOException ignore) {
					rdrSource = null;
				}
			}
		}

		return allRows;
	}
}
