package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Compares two CSV files cell by cell and prints the differences
 * to stdout as a new CSV file.
 * This class is executed as a command line tool.
 */
@Deprecated
public class DailyDiffenator {
	public enum DiffFunction {
		SIMPLE,
		PERCENT_CHANGE;
	}
	public static final String STRING_DIFF_TEXT = "TEXT_DIFF";
	public static final String ARE_SAME_TEXT = "";
	public static void main(String[] args) {
		
		if (args.length < 2) {
			System.out.println("usage: DailyDiffenator [options] <FileA.csv> <FileB.csv>");
			System.out.println("Compares FileA to FileB cell by cell, and outputs the differences to stdout as a new .csv file.");
			System.out.println("Warning: Assumes FileA and FileB have the same number of rows and columns!");
			System.out.println("[options] are:");
			System.out.println("-diff=[SIMPLE|PERCENT_CHANGE]");
			System.out.println("         SIMPLE diff is (b - a)");
			System.out.println(" PERCENT_CHANGE diff is (b - a)/ABS(a) or (b - a) when ABS(a) == 0");
			System.out.println(" Where a and b are corresponding cells in FileA and FileB.");
			System.out.println(" When -diff is not specified, it defaults to SIMPLE.");
			return;
		}
		int iA=0, iB=1;
		String diffText = "SIMPLE";
		DiffFunction diffType = DiffFunction.SIMPLE;
		// An option is recognized only in the first argument; it shifts both file positions by
		// one.
		if (args[0].startsWith("-diff=")) {
			iA++;
			iB++;
			diffText = args[0].replaceFirst("^-diff=", "").trim().toUpperCase();
		}
		try {
			// An unknown name makes valueOf throw, which is reported here and ends the run without
			// reading the files.
			diffType = Enum.valueOf(DiffFunction.class, diffText);
		} catch(Exception ex) {
			System.out.println("Difference function \"" + diffText + "\" not recognized.");
			System.out.println("No further actions taken.  Done.");
			return;
		}
		File aFile = new File(args[iA]);
		File bFile = new File(args[iB]);
		BufferedReader aRdr = null, bRdr = null;
		try {
			aRdr = new BufferedReader(new InputStreamReader(new FileInputStream(aFile)));
			bRdr = new BufferedReader(new InputStreamReader(new FileInputStream(bFile)));
			String aLine=null, bLine=null;
			// The short-circuit means bLine is not read when A is at its end, so the tail logic
			// below can test only aLine.
			while ((aLine=aRdr.readLine()) != null 
					&& (bLine=bRdr.readLine()) != null) {
				String[] aTokens = aLine.split(",");
				String[] bTokens = bLine.split(",");
				int tokenCount = Math.max(aTokens.length,  bTokens.length);
				StringBuilder sb = new StringBuilder();
				for (int i=0; i<tokenCount; i++) {
					if (i > 0) {
						sb.append(",");
					}
					// When rows have different token counts, the longer row's extra tokens are
					// copied through unchanged.
					if (i >= aTokens.length) {
						//	Out of bounds on a; use b
						sb.append(bTokens[i]);
					} else if (i >= bTokens.length) {
						//	Out of bounds on b; use a
						sb.append(aTokens[i]);
					} else if (!isNumeric(aTokens[i]) || !isNumeric(bTokens[i])) {
						//	At least one isn't numeric; just confirm whether equal or not
						sb.append(aTokens[i].equals(bTokens[i]) ? ARE_SAME_TEXT : STRING_DIFF_TEXT);
					} else {
						//	We got two numerics
						double aDval = Double.parseDouble(aTokens[i]);
						double bDval = Double.parseDouble(bTokens[i]);
						double diffVal = getDifference(diffType, aDval, bDval);
						//	If it's a zero then nothing to show
						sb.append(diffVal == 0 ? "" : diffVal);
					}
				}
				System.out.println(sb.toString());
			}
			if (aLine == null) {
				//	A lines ended before B, spit out all the rest of the B lines
				while ((bLine = bRdr.readLine()) != null) {
					System.out.println(bLine);
				}
			} else {
				//	B lines ended before A, spit out all the rest of the A lines
				System.out.println(aLine);
				while ((aLine = aRdr.readLine()) != null) {
					System.out.println(aLine);
				}
			}
		} catch (FileNotFoundException e) {
			System.out.println("FAIL: file not found!");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("FAIL: io exception!");
			e.printStackTrace();
		} finally {
			if (aRdr != null) {
				try {
					aRdr.close();
				} catch (IOException e) {
					System.out.println("WARNING: Diff File A did not close properly.");
					e.printStackTrace();
				}
			}
			if (bRdr != null) {
				try {
					bRdr.close();
				} catch (IOException e) {
					System.out.println("WARNING: Diff File B did not close properly.");
					e.printStackTrace();
				}
			}
		}
	}
	public static boolean isNumeric(String numText) {
		try {
			Double.parseDouble(numText);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public static double getDifference(DiffFunction diffFun, double aVal, double bVal) {
		double diff = Double.NaN;
		if (diffFun == DiffFunction.SIMPLE) {
			diff = bVal - aVal;
		} else if (diffFun == DiffFunction.PERCENT_CHANGE) {
			// When a is zero there is no base to divide by, so the plain difference is used, e.g.
			// a=0, b=3 gives 3; a=-4, b=2 gives 1.5.
			diff = aVal == 0 ? (bVal - aVal) : (bVal - aVal) / Math.abs(aVal);
		}
		return diff;
	}
}
