package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the number of lines in a CSV file by iterating the lines
 * in the source as many times as necessary. The first line is not
 * treated as a header.
 * This class is executed as a command line tool.
 */
public class DataFileExtender {
	public static void main(String[] args) {
		BufferedReader srcRdr = null;
		try {
			srcRdr = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
			String lineText;
			// Expects the source path and target line count as the first two arguments; missing or
			// bad arguments are caught below and only printed.
			int tgtCount = Integer.parseInt(args[1]);
			int wroteCount = 0;
			List<String> allLines = new ArrayList<>();
			while ((lineText=srcRdr.readLine()) != null) {
				allLines.add(lineText);
			}
			int srcCount = allLines.size();
			// The index wraps to 0 after the last source line, e.g. 3 source lines and target 7
			// print lines 1,2,3,1,2,3,1. An empty source makes the modulo divide by zero, which
			// the catch reports.
			for (int iSrcLine=0; wroteCount < tgtCount; wroteCount++, iSrcLine++,
					iSrcLine %= srcCount) {
				String outText = allLines.get(iSrcLine);
				System.out.println(outText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (srcRdr != null) {
				try {
					srcRdr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
