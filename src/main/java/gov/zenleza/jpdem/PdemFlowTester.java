/*
 * Loads one DEM, sets its computation domain from a border mask or the default border, runs
 * ProcessDemExperimental.testFlow on it and prints the resulting cell counts. main first scans
 * every arg, recording the mask file and the list flag and keeping all other args as candidate DEM
 * names, then loads and tests the first candidate. Any arg problem prints the usage text and stops
 * before anything is loaded.
 */
package gov.zenleza.jpdem;

import gov.zenleza.jpdem.ProcessDemExperimental.FlowTestResults;
import gov.zenleza.velmautils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PdemFlowTester {
	
	public static final String usageText = 
	"Usage: PdemFlowTester demFile.asc --borderMask=maskFile.asc --listNoFlow\n" +
	"REQUIRED Args\n" +
	" demFile.asc : name of a DEM .asc file in Grid ASCII format.\n" +
	"Optional Args\n" +
	" --border[maskfile]=maskFile.asc : maskFile.asc must be name of a border-mask .asc in Grid ASCII format.\n" +
	"   When a --border is specified, demFile.asc is raw-loaded.\n" +
	"   Otherwise it is loaded with a default border.\n" + 
    " --listNoFlow : when specified, each no-flow cell's linear index is listed.\n" +
	"   Otherwise, the flow results reports only no-flow cell count.";

	public static void main(String[] args) {
		
		File demFile = null;
		File dmMaskFile = null;
		boolean showNoFlowList = false;
		
        List<String> argList = new ArrayList<>(Arrays.asList(args));
        List<String> argRemainders = new ArrayList<>();
        for (String argText : argList) {
        	
        	argText = argText.trim();
	   		try {
	        	// Case-sensitive prefix match, so "--borderMask=m.asc" and "--border=m.asc" both
	        	// work; without a value after '=', argTokens[1] throws and the catch prints the
	        	// usage.
	        	if (argText.startsWith("--border")) {
	        		
	        		String[] argTokens = argText.split("\\s*=\\s*");
	        		dmMaskFile = new File(argTokens[1]);
	        		// The mask must already exist as a regular file; otherwise the thrown
	        		// exception is reported as a bad arg.
	        		if (!dmMaskFile.exists() || !dmMaskFile.isFile()) {
	        			String failMsg = new StringBuilder("FAIL: invalid border-mask file \"")
	        					.append(dmMaskFile.toString()).append("\"")
	        					.toString();
	        			throw new IllegalArgumentException(failMsg);        			
	        		}
	        	} else if (argText.equals("--listNoFlow")) {	        		
	        		showNoFlowList = true;	        		
	        	} else {	        		
	        		// Collect the non-switch args; the first one is the DEM file
	        		argRemainders.add(argText);
	        	}
	   		} catch (Exception ex) {
	   			System.out.println(new StringBuilder("FAIL: cannot process arg \"")
	   					.append(argText).append("\"").toString());
	    		System.out.println("\n" + usageText);
	    		return;   			
	   		}
	    }
        
        // Reached only after the loop, which does nothing for an empty args array.
        if (args.length < 1) {
    		System.out.println(usageText);
    		return;
        }
            
        // The first non-switch arg is the DEM; if every arg was a switch, the first arg's text
        // itself is used as the file name.
        demFile = new File(argRemainders.isEmpty() ? argList.get(0) : argRemainders.get(0));
		try {
        	PdemState pds = new PdemState();
			pds.load(demFile);
			if (dmMaskFile != null) {
		        pds.doSetComputationDomain(PdemState.BORDER_CELL_VALUE, dmMaskFile); 				
			} else {
				pds.doSetComputationDomain();
			}
        	FlowTestResults ftr = ProcessDemExperimental.testFlow(pds);
        	if (ftr == null) {
        		System.out.println("FAIL: flow test results are null -- testing code crashed.");
        	} else {
        		int gridCells = ftr.getGridCellCount();
        		// Border cells come from the loaded state, the other counts from the test results.
        		int borderCells = pds.getBorderCellCount();
        		int interiorCells = ftr.getInteriorCellCount();
        		System.out.println(new StringBuilder("Flow Test Results for : \"")
        			.append(demFile.getPath()).append("\"").toString());
        		System.out.println(new StringBuilder("Grid Cell Count        = ")
    				.append(gridCells).toString());
        		System.out.println(new StringBuilder("Border Cell Count      = ")
    				.append(borderCells).toString());
        		System.out.println(new StringBuilder("Interior Cell Count    = ")
				.append(interiorCells).toString());
        		System.out.println(new StringBuilder("Flowing Interior cells = ")
				.append(ftr.getFlowCellCount()).toString());
        		List<Integer> noFlowCells = ftr.getNoFlowCells();
        		System.out.println(new StringBuilder("No-Flow Interior cells = ")
				.append(noFlowCells.size()).toString());
        		// Indices are printed only when --listNoFlow was given and at least one interior
        		// cell failed to flow.
        		if (noFlowCells != null && !noFlowCells.isEmpty() && showNoFlowList) {
        			System.out.println(new StringBuilder("Non-flowing cells indices are : ")
        					.append(Utils.makeString(noFlowCells)).toString());
        		}
        	}
		} catch (Exception e) {
    		// Any load, domain or test failure prints the DEM name, the exception and its stack
    		// trace.
    		System.out.println(new StringBuilder("FAIL: Cannot Flow-Test \"")
			.append(demFile.getPath()).append("\"").toString());
    		System.out.println(e.toString());
    		e.printStackTrace();
    		return;
    	}			
	}
}
