package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * {@code NashSutcliffeCalculator}, <b>NSC</b>; A 1-way calculator paired observed/simulated data values
 * from specified CSV files. NSC is then calculated for results over the 
 * simulation l/Y/d time range.
 * Properties for various ".csv" file format values available for tuning.
 * <p/>
 */
public class NashSutcliffeCalculator {

	/**
	 * A negative column means the file has no loop column; every observed row is then read as loop
	 * 0.
	 */
	public static final int DEFAULT_OBS_LOOP_COL = -1;      // no loop column in observed data
	public static final int DEFAULT_OBS_YEAR_COL = 0;
	public static final int DEFAULT_OBS_JDAY_COL = 1;
	public static final int DEFAULT_OBS_VALUE_COL = 2;
	public static final boolean DEFAULT_OBS_HAS_HEADER = false;
	public static final int DEFAULT_SIM_LOOP_COL = 0;
	public static final int DEFAULT_SIM_YEAR_COL = 2;		// SchematicData format for simulated, column 3
	public static final int DEFAULT_SIM_JDAY_COL = 3;		// SchematicData format for simulated, column 4
	/**
	 * Column indexes are zero-based, so 9 is the tenth field.
	 */
	public static final int DEFAULT_SIM_VALUE_COL = 9;		// SchematicData format for simulated, column 10
	public static final boolean DEFAULT_SIM_HAS_HEADER = true;

	int obsLoopCol = DEFAULT_OBS_LOOP_COL;
	int obsYearCol = DEFAULT_OBS_YEAR_COL;
	int obsJdayCol = DEFAULT_OBS_JDAY_COL;
	int obsValueCol = DEFAULT_OBS_VALUE_COL;
	boolean obsHasHeader = DEFAULT_OBS_HAS_HEADER;
	
	int simLoopCol = DEFAULT_SIM_LOOP_COL;
	int simYearCol = DEFAULT_SIM_YEAR_COL;
	int simJdayCol = DEFAULT_SIM_JDAY_COL;
	int simValueCol = DEFAULT_SIM_VALUE_COL;
	boolean simHasHeader = DEFAULT_SIM_HAS_HEADER;
	
	File obsFile;
	File simFile;
	
	int simTargetLoop;
	int obsTargetLoop;
	
	int simMinYear;
	int simMaxYear;
	
	int obsDataCount;
	int simDataCount;
	int pairedCount;
	double nsCoefficient;
	

	private static class DataEntry {
		public int loop;
		public int year;
		public int jday;
		public double value;
		public DataEntry(int lop, int yr, int jd, double val) {
			this.loop = lop;
			this.year = yr;
			this.jday = jd;
			this.value = val;
		}
		public int getLoop() { return this.loop; }
		public int getYear() { return this.year; }
		public double getValue() { return this.value; }
		
		@Override
		public String toString() {
			String str = String.format("{DataEntry: loop=%1$d year=%2$d jday=%3$d value=%4$f}", 
					this.loop, this.year, this.jday, this.value);
			return str;
		}
	}
	
	
	/**
	 * CTOR from file paths of observed and simulated CSV files.
	 * @param f file object representing observed data values
	 * @param s file object representing simulated data values
	 */
	public NashSutcliffeCalculator(File f, File s) {
		this.obsFile = new File(f.getPath());
		this.simFile = new File(s.getPath());
		
		this.pairedCount = 0;
		// -1 means "not set". generateCoefficient then takes the year range from the simulated
		// data. The setters replace it with a fixed range.
		this.simMinYear = -1;
		this.simMaxYear = -1;
	}
	
	
	/**
	 * Generates the N-S coefficient and related stats for the 
	 * specified observed/paired simulated data values.
	 */
	public void generateCoefficient() {
		// Any parse error in either file is thrown from here unchecked; it is not caught by
		// getData.
		List<DataEntry> obsData = getData(
				obsLoopCol, obsYearCol, obsJdayCol, obsValueCol, this.obsFile, this.obsHasHeader);

		List<DataEntry> simData = getData(
				simLoopCol, simYearCol, simJdayCol, simValueCol, this.simFile, this.simHasHeader);

		// obs and sim loop cols must be separately specified because there may not be
		// (usually isn't) a loop column in the observed data file.
		this.obsTargetLoop = (obsLoopCol < 0) ? 0 : obsData.stream()
				.max(Comparator.comparing(DataEntry::getLoop)).get().getLoop();

		// The highest loop number in the simulated file is the one compared. An empty file makes
		// get() throw NoSuchElementException.
		this.simTargetLoop = simData.stream()
				// find max in stream
				.max(Comparator.comparing(DataEntry::getLoop))
				// get value of optional, value must exist
				.get()
				// return the loop of the value object
				.getLoop();
		
		// Only a negative value is replaced, so a range set through the setters is kept.
		if (this.simMinYear < 0) {
			this.simMinYear = simData.stream()
					// find min in stream
					.min(Comparator.comparing(DataEntry::getYear))
					// get value of optional, value must exist
					.get()
					// return the year of the value object
					.getYear();
		}
		
		if (this.simMaxYear < 0) {
			this.simMaxYear = simData.stream()
					// find max in stream 
					.max(Comparator.comparing(DataEntry::getYear))
					// get value of optional, value must exist
					.get()
					// return the year of the value object
					.getYear();
		}
		
		InlineNashSutcliffeCalculator insCalc = new InlineNashSutcliffeCalculator(
				this.simTargetLoop, this.simMinYear, this.simMaxYear);
		
		// A TreeMap feeds the pairs to the calculator in ascending key order. The simulated map is
		// only used for lookups.
		TreeMap<Long,DataEntry> kvObs = new TreeMap<Long,DataEntry> (
				getKvData(obsData, this.obsTargetLoop));
		
		Map<Long,DataEntry> kvSim = getKvData(simData, this.simTargetLoop);

		this.pairedCount = 0;

		// Only dates present in both maps are paired. Dates found in one file only are skipped.
		for (Long obsKey : kvObs.keySet()) {
			if (kvSim.containsKey(obsKey)) {
				DataEntry obsData1 = kvObs.get(obsKey);
				DataEntry simData1 = kvSim.get(obsKey);
				// Passing the simulated target loop for every pair means observed entries always
				// count as that loop. A pair is counted only when addDataElement returns true.
				if (insCalc.addDataElement(this.simTargetLoop, obsData1.getYear(), obsData1.getValue(), simData1.getValue())) {
					this.pairedCount += 1;
				}
			}

		}

		// These counts cover only target-loop entries, one per date, not the raw number of lines
		// in each file.
		this.obsDataCount = kvObs.size();
		this.simDataCount = kvSim.size();
		this.nsCoefficient = insCalc.getValue();
		
		System.out.println("obsTargetLoop=" + this.obsTargetLoop);
		System.out.println("simTargetLoop=" + this.simTargetLoop);
	}
	
	
	
	public int getTargetLoop() {
		return this.simTargetLoop;
	}

	public int getSimMinYear() {
		return this.simMinYear;
	}
	
	public void setSimMinYear(int y) {
		this.simMinYear = y;
	}
	
	public int getSimMaxYear() {
		return this.simMaxYear;
	}
	
	public void setSimMaxYear(int y) {
		this.simMaxYear = y;
	}
	
	public int getObsDataCount() {
		return this.obsDataCount;
	}
	
	public int getSimDataCount() {
		return this.simDataCount;
	}
	
	public int getPairedCount() {
		return this.pairedCount;
	}
	
	public double getNsCoefficient() {
		return this.nsCoefficient;
	}
	

	/**
	 * Loads data from the specified CSV file into {@code DataEntry} 
	 * objects, reading loop, year, Julian day and value from the given columns.
	 * @param loopCol loop identifier column in CSV file; pass a value less than 0 to
	 * specify that there is no loop identifier column (loop is then 0).
	 * @param yearCol column holding the year
	 * @param jdayCol column holding the Julian day
	 * @param valCol column holding the data value
	 * @param dataFile the CSV file to read
	 * @param hasHeader true if the first line is a header to skip
	 * @return the list of data entries, or null if the file could not be read
	 */
	private static List<DataEntry> getData(
			final int loopCol, 
			final int yearCol, 
			final int jdayCol, 
			final int valCol,
			File dataFile, 
			boolean hasHeader) {
		
		Function<String,DataEntry> mapToItem = line -> {
			// Splits on commas and drops whitespace around them. A blank line or a short row fails
			// with an index or number format exception.
			String[] p = line.trim().split("\\s*,\\s*");  // csv format
			
			// The loop defaults to 0 when there is no loop column, which getKvData must match.
			int loop = (loopCol < 0) ? 0 : Integer.parseInt(p[loopCol]);
			int year = Integer.parseInt(p[yearCol]);
			int jday = Integer.parseInt(p[jdayCol]);
			double value = Double.parseDouble(p[valCol]);
			
			DataEntry item = new DataEntry(loop, year, jday, value);
			return item;
		};

		// data list to hold data elements
		List<DataEntry> data = null;
		// number of lines to skip in input file; zero (0) assumes data starts in fist
		// line; one (1) assumes there is a header in first line
		int skipCount = (hasHeader) ? 1 : 0;
		// The reader uses the platform default charset and is closed by try-with-resources.
		try (BufferedReader br = new BufferedReader(
				new InputStreamReader(new FileInputStream(dataFile)))) {
			// read input file as string stream, skip header line(s) if any, map
			// each line to a data item, collect all items as return list
			data = br.lines()
					.skip(skipCount)
					.map(mapToItem)
					.collect(Collectors.toList());
		} catch (IOException ex) {
			ex.printStackTrace();
			// A read failure returns null rather than throwing.
			data = null;
		}
		return data;
	}
	
	/**
	 * Extracts the entries of a single loop from the specified data values.
	 * The extracted values are keyed by year and Julian day (the loop part of
	 * the key is always 0).
	 * @param data input data containing data values for all loops
	 * @param targetLoop the loop whose values should be extracted from input values
	 * @return a map containing data values for the specified loop
	 */
	private static Map<Long,DataEntry> getKvData(List<DataEntry> data, final int targetLoop) {
		// Collectors.toMap throws IllegalStateException if the target loop has two rows for the
		// same year and day.
		Map<Long,DataEntry> kvData = data.stream()
				.filter(de -> de.loop == targetLoop)
				.collect(Collectors.toMap(
						(DataEntry de) -> Utils.makeLoopYearJdayKey(0, de.year, de.jday),
						de -> de));

		return kvData;
	}
	

	public static void printMainUsage() {
		System.out.println("Computes NS value for pair obs,sim data values from specified .csv files.");
		System.out.println("Usage:");
		System.out.print(NashSutcliffeCalculator.class.getSimpleName());
		System.out.println(" --obsFile=obs.csv --simFile=sim.csv [options ...]");
		System.out.println("where:");
		System.out.println("  obs.csv : The path and name of a .csv file containing observed data values.");
		System.out.println("  sim.csv : The path and name of a .csv file containing simulated data values.");
		System.out.println("options:");
		System.out.println(" --simMinYear=yyyy : Compute NS starting with year yyyy of simulation data.");
		System.out.println(" --simMaxYear=yyyy : Compute NS ending with year yyyy of simulation data.");
	}
	
	/**
	 * Main entry point.
	 * @param args and array of String command line arguments
	 */
	public static void main(String[] args) {
		// With no arguments, the usage text is printed and the exit status is 1.
		if (args.length == 0) {
			printMainUsage();
			System.exit(1);
		}

		File obsFile = null;
		File simFile = null;
		int simMinYear = -1;
		int simMaxYear = -1;
		
		try {
			// Each argument is checked against every prefix. Unknown arguments are ignored, and a
			// repeated option keeps its last value.
			for (String arg : args) {
				String[] parts = null;

				if (arg.startsWith("--obsFile=")) {
					// The value is only the text between the first and second '='. An empty value
					// such as "--obsFile=" leaves no parts[1], and the exception is caught below.
					parts = arg.split("=");
					String fullName = parts[1];
					obsFile = new File(fullName);
				}

				if (arg.startsWith("--simFile=")) {
					parts = arg.split("=");
					String fullName = parts[1];
					simFile = new File(fullName);
				}

				if (arg.startsWith("--simMinYear=")) {
					parts = arg.split("=");
					String yearText = parts[1];
					simMinYear = Utils.tryParse(yearText, -1);
				}

				if (arg.startsWith("--simMaxYear=")) {
					parts = arg.split("=");
					String yearText = parts[1];
					simMaxYear = Utils.tryParse(yearText, -1);
				}
			}
		} catch (Exception ex) {
			System.err.println("FAIL! Cannot parse command line.");
			System.err.println("Exception: " + ex.toString());
			System.exit(1);
		}
		
		// command line validation
		// check:
		// + obsFile is present and exists
		// + simFile is present and exists
		boolean obsFileFail = (obsFile == null) || !obsFile.exists() || obsFile.isDirectory();
		boolean simFileFail = (simFile == null) || !simFile.exists() || simFile.isDirectory();
		
		if (obsFileFail || simFileFail) {
			System.err.println("FAIL! --obsFile and --simFile are both required and must specify valid .csv files");
			printMainUsage();
			System.exit(1); 
		}
		
		// process command line specs
		NashSutcliffeCalculator nsCalc = new NashSutcliffeCalculator(obsFile, simFile);
		// Only non-negative years are passed on, so -1 from a failed parse keeps the automatic
		// range.
		if (simMinYear >= 0) nsCalc.setSimMinYear(simMinYear);
		if (simMaxYear >= 0) nsCalc.setSimMaxYear(simMaxYear);

		// compute the coeficient
		nsCalc.generateCoefficient();
		
		StringBuilder sb = new StringBuilder("Nash Sutcliffe Coefficient Summary:");
		sb.append("\nObs data Count: ").append(nsCalc.getObsDataCount());
		sb.append(" elements from file \"").append(obsFile.getPath()).append("\"");
		sb.append("\nSim data Count: ").append(nsCalc.getSimDataCount());
		sb.append(" elements from file \"").append(simFile.getPath()).append("\"");
		sb.append("\nSim data years: ").append(nsCalc.getSimMinYear()).append(" to ").append(nsCalc.getSimMaxYear());
		sb.append("\nObs-Sim  pairs: ").append(nsCalc.getPairedCount());
		sb.append("\nNash-Sutcliffe Coefficient: ").append(nsCalc.getNsCoefficient());
		System.out.println(sb.toString());
	}
}
