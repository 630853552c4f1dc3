/*
 * Turns command-line options into a Properties script and runs a DEM pipeline over each input
 * file. main parses --key[=value] args through PdemDataKey.matchPdemDataKey into an enum-keyed
 * map, gathers bare args and --in values into one comma-joined list of absolute DEM paths, fills
 * in defaults, then copies the map into Properties keyed by enum constant names. doPdem reads
 * those same names back and prepares the output directory. For each DEM it loads a fresh
 * PdemState, then runs the flat, flow-test, flow-accumulation and delineation steps that are
 * present, in that fixed order, saving each result through buildOutFile. Progress lines go to
 * stdout through the print and log-text helpers.
 */
package gov.zenleza.jpdem;

import gov.zenleza.jpdem.DelineatorFactory.DeliMode;
import gov.zenleza.jpdem.FlatProcessorFactory.FlatMode;
import gov.zenleza.jpdem.FlowAccumulatorFactory.FlowMode;
import gov.zenleza.jpdem.PdemState.GridSaveType;
import gov.zenleza.jpdem.PdemState.GridSourceType;
import gov.zenleza.jpdem.ProcessDemExperimental.FlowTestResults;
import gov.zenleza.velmautils.IoUtils;
import gov.zenleza.velmautils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PdemCmdLine {
	
	// Default output directory (under the user's home) for Pdem results,
	// and the file prefix for results files.
	// Result files are named <ACTION>_<MODE>_<inputFileName> (see buildOutFile).
	public static final String DEFAULT_OUTPUT_DIRNAME="Pdem_Results";
	public static final String OUTPUT_PREFIX="Pdem_";

    /**
     * Splits a key from its value on '=' and absorbs the surrounding whitespace, so "flat = alt"
     * gives "flat" and "alt".
     */
    protected static final String REGX_EQUAL_SEP = "\\s*=\\s*";
    /**
     * Splits comma lists with surrounding whitespace absorbed, e.g. "a.asc , b.asc" gives two
     * names and "120, 45, exp" gives three delineation tokens.
     */
    protected static final String REGX_COMMA_SEP = "\\s*,\\s*";
    
    //  PDEM processes run in a fixed, sequential pipeline:
    //   1. Flat
    //   2. FlowTest : if flagged.
    //   3. Flow Accumulation
    //   4. Delineation at a prescribed outlet X,Y pair.
    
    public enum PdemDataKey {
        
    	// The options. A key matches any leading substring of its arg text;
    	// the first key in declaration order that matches wins.
    	// Note: the short key text is not used by the matching.
        INPUT_DEM("inputdem","in",""), 
        BORDER_MASK("bordermask","border",""),
        /**
         * Because matching walks declaration order, a prefix shared by two keys resolves to the
         * earlier one: "--f" or "--fl" selects FLAT_PROCESS, and FLOW_ACCUMULATE needs at least
         * "flo".
         */
        FLAT_PROCESS("flatprocess","flat", FlatProcessorFactory.FlatMode.STD.toString()),   
        FLOW_ACCUMULATE("flowaccumulate","flow", FlowAccumulatorFactory.FlowMode.STD.toString()), 
        FLOW_TEST("testflow","test",""), 
        DELINEATE("delineate","deli", DelineatorFactory.DeliMode.EXP.toString()),
        OUTPUT_DIR("outputdir","out",""),
        /**
         * WHAT_IF acts by presence alone: doPdem only checks that the key exists and never reads
         * its value.
         */
        WHAT_IF("whatif","what","");
                   
        // The argKey is the actual tag input in the args list.
    	private String argKeyText;
        public String getArgKeyText() {return argKeyText;}
        private String shortKeyText;
        public String getShortKeyText() {return shortKeyText;}
        
        // The default value used whenever an option is specified without explicit value
        private String defaultModeText;
        public String getDefaultModeText() {return defaultModeText;}
    	
        // Return the first PdemDataKey whose arg text equals or starts with
        // the given tryKeyText, or null if none matches.
    	public static PdemDataKey matchPdemDataKey(String tryKeyText) {
    		// An empty tryKeyText matches INPUT_DEM, since every string starts with the empty
    		// string; a text longer than the full arg text, such as "flatprocessing", matches
    		// nothing.
    		for (PdemDataKey pdk : PdemDataKey.values()) {
    			if (pdk.argKeyText.equals(tryKeyText) || pdk.argKeyText.startsWith(tryKeyText)) {
    					return pdk;
    			}
    		}
    		// A null result makes main stop with an unrecognized-option message.
    		return null;
    	}
        
    	// Initialize the enum w/ these associations
        PdemDataKey(String argKeyText, String shortKeyText, String defaultModeText) {
        	this.argKeyText = argKeyText;
        	this.shortKeyText = shortKeyText;
        	this.defaultModeText = defaultModeText;    	
        }
    }
    
    /**
     * Returns without calling doPdem when there are no args, when an option key matches nothing,
     * or when any arg begins with a single dash.
     */
    public static void main(final String[] args) {
        
        // Harvest the PDEM options from the command line.
    	// Options have the form --key[=value]; the key is case-insensitive
    	// and may be abbreviated to a leading substring.
        
        List<String> argList = new LinkedList<>(Arrays.asList(args));
        
        if (argList.size() < 1) {
            System.out.println("Usage: PdemCmdLine [options] <source_DEM_file.asc>");
            System.out.println("Options:");
            System.out.println("The options specify what actions the Pdem engine performs:");
            System.out.println("  --border[maskfile]=\"<fully-qualified_borderMask_fileName.asc>\"");
            System.out.println("  --flat[process]=[std|alt|exp|eex] Flat-processes the source DEM.");
            System.out.println("  --test[flow] Runs FlowTest on the flat-processed DEM or DEM + borderMask.");
            System.out.println("  --flow[accumulate]=[std|alt] Flow-accumulates the source DEM.");
            System.out.println("  --deli[neate]=\"<xOutlet>,<yOutlet>,[std|alt|exp]\" Delineates the source DEM at the specified xOutlet,yOutlet.");
            System.out.println("  --out[putdir]=\"<fully-qualified_existing_dirPath>\" location to write output files.");
            System.out.println("Regardless of which options you specify and the order you specify them,");
        	System.out.println("  PdemCmdLine always performs specified options in this order: Flat -> Flow -> Deli.");
        	System.out.println("  Options not specified are skipped, but specified options always occur in the order shown.");
        	System.out.println("If you want to Delineate, your command line must specify either:");
        	System.out.println("  the --flat and --flow options (for a raw source DEM),");
        	System.out.println("  or the --flow option (for an already-flat-processed source DEM).");
        	System.out.println("When --border is specified, any/all source files are raw-loaded with the specified border mask,");
        	System.out.println("  This means that when --border is specified, any/all source files must have the same row and column dimensions,");
        	System.out.println("  and that those row and column dimensions must be common with the border mask .asc file as well.");
        	System.out.println("When --test is the ONLY option specified, no output file is written.");
        	System.out.println("When NO options are specified PdemCmdLine runs with these default options:");
        	System.out.println("  --flat=std --out=<\\\\User\\Home\\Pdem_Results>");
        	System.out.println("  If<\\\\User\\Home\\JPdem_Results> does not exist, the write will fail.");
        	return;   
        }
        
        // Holds one value per option; a repeated option overwrites the earlier one, so the last
        // occurrence wins.
        Map<PdemDataKey, String> pdemScript = new HashMap<>();
        // Every arg without a leading dash lands here and is later treated as an input DEM name.
        List<String> argRemains = new ArrayList<>();
        
        // Each arg is classified by its leading dashes: two mean an option, one means a rejected
        // arg, none means an input name.
        for (int i=0; i<argList.size(); i++) {
        	
        	String curArg = argList.get(i).trim(); 
        	if (curArg.startsWith("--")) {
        		curArg = curArg.replaceFirst("^--", "");
        		// Only the first two tokens are used: "deli = 120,45,exp" yields key "deli" and
        		// value "120,45,exp"; an arg with no '=' yields just the key.
        		String[] argTokens = curArg.split(REGX_EQUAL_SEP);
        		// Only the key is lowercased; the value keeps its case, and doPdem uppercases mode
        		// names when converting them to enum constants.
        		PdemDataKey pdk = PdemDataKey.matchPdemDataKey(argTokens[0].toLowerCase());
        		if (pdk == null) {
        			System.err.println(String.format(
        					"FAIL: Unrecognized option arg=\"%1$s\"", curArg));
            		return;  
        		}
        		// An option given without '=' stores its enum default text, e.g. "--flat" stores
        		// FlatMode.STD's text and "--test" stores an empty string.
        		pdemScript.put(pdk, argTokens.length > 1 ? argTokens[1] : pdk.getDefaultModeText());       		
        	} else if (curArg.startsWith("-")) {
        		// A single-dash arg is always rejected; the lookup below only adds a hint, e.g.
        		// "-flow=alt" also suggests "--flow=alt".
        		System.err.println(String.format(
        				"FAIL: Unrecognized option arg=\"%1$s\"", curArg));
        		curArg = curArg.replaceFirst("^-", "");
        		String[] argTokens = curArg.split(REGX_EQUAL_SEP);
        		PdemDataKey pdk = PdemDataKey.matchPdemDataKey(argTokens[0].toLowerCase());
        		if (pdk != null) {
        			System.err.println(String.format(
        					"FAIL: Did you mean option arg=\"--%1$s\"", curArg));
        		}
        		return;
        	} else {
        		argRemains.add(curArg);
        	}
        }
        // After parsing, free the copy of the argument strings.
        argList = null;
        
        // PdemDataKey.INPUT_DEM can be present EITHER as an --key=<file>
        // or as bare arguments, or both. Relative names are resolved against the user's home.
        File defaultRootDir = new File(System.getProperty("user.home"));
        // sep starts empty so the first name gets no leading comma.
        String sep = "";
        StringBuilder sbInputDems = new StringBuilder();
        for (String inputName : argRemains) {
        	if (!Utils.isNullOrEmpty(inputName)) {
        		File inputFile = new File(inputName);
        		if (!inputFile.isAbsolute()) {
        			// e.g. "dems/a.asc" becomes <home>/dems/a.asc.
        			inputFile = new File(defaultRootDir, inputName);
        		}
        		sbInputDems.append(String.format("%1$s%2$s", sep, inputFile.getPath()));
        		sep = ",";
        	}
        }
        
        if (pdemScript.containsKey(PdemDataKey.INPUT_DEM)) {
            String inDemText = pdemScript.get(PdemDataKey.INPUT_DEM);
            if (!Utils.isNullOrEmpty(inDemText)) {
            	String[] tokens = inDemText.trim().split(REGX_COMMA_SEP);
            	// Continues the list built from bare args, so bare names come first and --in names
            	// follow, all comma-separated.
            	sep = sbInputDems.length() == 0 ? "" : ",";
            	for (String inputName : tokens) {
            		File inputFile = new File(inputName);
            		if (!inputFile.isAbsolute()) {
            			inputFile = new File(defaultRootDir, inputName);
            		}
            		sbInputDems.append(String.format("%1$s%2$s", sep, inputFile.getPath()));
            		sep = ",";
            	}
            }
        }
        // INPUT_DEM is always written back, replacing the raw --in text with the joined absolute
        // paths; it is an empty string when no input was named.
        pdemScript.put(PdemDataKey.INPUT_DEM, sbInputDems.toString());
        
        // Only the four action keys count here, so a run with just --in, --border, --out or
        // --whatif still gets the flat step added in STD mode.
        if (!pdemScript.containsKey(PdemDataKey.FLAT_PROCESS) && 
           !pdemScript.containsKey(PdemDataKey.FLOW_ACCUMULATE) &&
           !pdemScript.containsKey(PdemDataKey.FLOW_TEST) &&
           !pdemScript.containsKey(PdemDataKey.DELINEATE)) {
        	pdemScript.put(PdemDataKey.FLAT_PROCESS, 
        			String.valueOf(FlatProcessorFactory.FlatMode.STD));  
        }
        // The default directory is <home>/Pdem_Results; doPdem creates it if missing.
        if (!pdemScript.containsKey(PdemDataKey.OUTPUT_DIR)) {
        	File defaultOut = new File(defaultRootDir, DEFAULT_OUTPUT_DIRNAME);
        	pdemScript.put(PdemDataKey.OUTPUT_DIR, defaultOut.getPath());
        }
        
        // Keys are the enum constant names, e.g. "FLAT_PROCESS", which doPdem looks up through the
        // same toString calls.
        Properties pdemProps = new Properties();
        for (PdemDataKey pdk : pdemScript.keySet()) {
        	pdemProps.setProperty(pdk.toString(), pdemScript.get(pdk));
        }
        doPdem(pdemProps);
        
    }
    
    /**
     * Runs the pipeline described by pdemProps, which must hold INPUT_DEM and OUTPUT_DIR under
     * enum-name keys as main builds them; an exception stops the current and every later input,
     * and the closing PDEM DONE line is printed regardless.
     */
    public static void doPdem(Properties pdemProps) {
        
        // Splitting on commas recovers the list that main joined; INPUT_DEM must be present for
        // this call.
        String[] inputNames = pdemProps.getProperty(PdemDataKey.INPUT_DEM.toString())
        		.trim().split(REGX_COMMA_SEP);
        File inputFile = null;
        // Not changed anywhere in this method, so every print helper call below prints.
        boolean silentp = false;
         
        printStartMsg("PDEM", "", silentp);
        
        // Any WHAT_IF value, even empty, turns on what-if mode: inputs are still loaded and output
        // names printed, but engines and saves are skipped.
        boolean forReal = !pdemProps.containsKey(PdemDataKey.WHAT_IF.toString());	
        if (!forReal) {
        	printInfoMsg(
        			"WHAT-IF MODE DETECTED : No actual processing will be performed.",
        				silentp);
        }
        
        try {
 
        	File outDir = new File(pdemProps.getProperty(PdemDataKey.OUTPUT_DIR.toString()));
	        // Checked once before the input loop: a missing directory is created with its parents,
	        // and a regular file in its place is an error.
	        if (forReal) {
		        if (!outDir.exists()) {
		        	boolean outDirIsOk = outDir.mkdirs();
		        	if (!outDirIsOk) {
		        		String failMsg = String.format("FAIL: Cannot build output directory=\"%1$s\"",
								outDir.getPath());
		        		// Thrown exceptions land in the catch below, which reports inputFile as
		        		// "null" because no input has been reached yet.
		        		throw new RuntimeException(failMsg);
		        	} 
		        } else if (outDir.isFile()) {
		        	String failMsg = String.format(
		        			"FAIL: Cannot build output directory with same name as existing file=\"%1$s\"",
		        			outDir.getPath());
		        	throw new RuntimeException(failMsg);
	        	} 
	        }
	        	
	        // Printed in what-if mode too, although the directory was not checked.
	        printInfoMsg(String.format(
        			"Output Directory=\"%1$s\"", outDir.getPath()), silentp);	
	        
	        if (!forReal) {
	        	printInfoMsg("WARNING: WHAT-IF MODE DOES NOT PERFORM VALDATION ON OUTPUT DIRECTORY.", 
	        			silentp);		
	        }
	        	
	        for (String inputName : inputNames) {
	        	
	        	// Kept in the outer variable so the catch block can name the file that failed.
	        	inputFile = new File(inputName);

                // Load the two inputs (DEM and border mask) into PDEM state.
                PdemState pds = new PdemState();
                printStartMsg("Load", String.format("file=%1$s", inputFile.getPath()), silentp);
                // The same border mask, if given, is applied to every input DEM.
                File borderFile = null;
                if (pdemProps.containsKey(PdemDataKey.BORDER_MASK.toString())) {
                	borderFile = new File(pdemProps.getProperty(PdemDataKey.BORDER_MASK.toString()));
                }
                // Loading and domain setup are not guarded by forReal, so what-if runs still read
                // every input and border file.
                pds.load(inputFile);
                if (borderFile == null) {
                    pds.doSetComputationDomain();
                    printInfoMsg("Set computational domain from default border definition.", silentp);
                } else {
                    pds.doSetComputationDomain(PdemState.BORDER_CELL_VALUE, borderFile); 
                    // This shortName is local to the else block and names the border file under
                    // the input's parent directory name; the DEM's own shortName is built below.
                    String shortName = inputFile.getParentFile().getName() + System.getProperty("file.separator") + borderFile.getName();
                    printInfoMsg(String.format("Set computational domain from border mask file %1$s", shortName), silentp);
                }
                // e.g. /home/u/dems/a.asc gives "dems/a.asc" where the separator is '/'.
                String shortName = inputFile.getParentFile().getName() +
	                System.getProperty("file.separator") + inputFile.getName();
                printDoneMsg("Load", String.format("name=%1$s state is: %2$s", 
                		shortName,
                		pds.getCurrentStateText()), silentp);

	            // Perform the requested actions in pipeline order.
	            if (pdemProps.containsKey(PdemDataKey.FLAT_PROCESS.toString())) { 
		            // An unknown mode text makes valueOf throw IllegalArgumentException, which the
		            // outer catch reports, ending the whole run.
		            FlatMode flatMode = FlatMode.valueOf(
		            		pdemProps.getProperty(PdemDataKey.FLAT_PROCESS.toString()).toUpperCase());
	            	String infoMsg = String.format("mode=%1$s name=%2$s", flatMode, shortName);
	            	printStartMsg("FLAT", infoMsg, silentp);
	            	if (forReal) {
	            		IFlatProcessor flatEngine = FlatProcessorFactory.create(flatMode);
	            		// The engine updates pds in place; the two saves below read the DEM and
	            		// flow-direction grids from that same state.
	            		flatEngine.flatProcessDem(pds);
	            	}
	            	// Save the flat-processed DEM and its flow directions:
	            	// FLAT_<MODE>_<inputName> and FDIR_<MODE>_<inputName>
		            File outFile = buildOutFile(outDir, "FLAT", flatMode.toString(), inputFile.getName());
                	// Save messages print in what-if mode too, showing the names that would be
                	// written.
                	printStartMsg("Save", String.format("file=%1$s", outFile.getPath()), silentp);;
		            if (forReal) {
			            pds.saveGridDataToFile(outFile, GridSourceType.DEM, GridSaveType.GRID);
		            }
                	outFile = buildOutFile(outDir, "FDIR", flatMode.toString(), inputFile.getName());
                	printStartMsg("Save", String.format("file=%1$s", outFile.getPath()), silentp);;
		            if (forReal) {
		            	pds.saveGridDataToFile(outFile, GridSourceType.FDIR, GridSaveType.FDIR);
		            }
	            	printDoneMsg("FLAT", infoMsg, silentp);
	            }

	            // Optionally perform FLOW-TEST.
	            if (pdemProps.containsKey(PdemDataKey.FLOW_TEST.toString())) { 
	            	// RAW labels the output when no flat step ran, in which case the test runs on
	            	// the DEM as loaded.
	            	String flatModeText = "RAW";
		            if (pdemProps.containsKey(PdemDataKey.FLAT_PROCESS.toString())) { 
		            	FlatMode flatMode = FlatMode.valueOf(
			            		pdemProps.getProperty(PdemDataKey.FLAT_PROCESS.toString()).toUpperCase());
		            	flatModeText = flatMode.toString();
		            }
	            	String infoMsg = String.format("dem_state=%1$s dem_name=%2$s", flatModeText, shortName);
	            	printStartMsg("TEST", infoMsg, silentp);
	            	FlowTestResults results = null;
	            	if (forReal) {
		            	// In what-if mode results stays null, and the CSV write below is skipped
		            	// under the same flag.
		            	results = ProcessDemExperimental.testFlow(pds);
		            	System.out.println("FlowTest Results: " + results.singleLineReport());
	            	}
	            	// The test results are written as .csv
                	File outFile = buildOutFile(outDir, "TEST", flatModeText, inputFile.getName().replace(".asc", ".csv"));
                	printStartMsg("Save", String.format("file=%1$s", outFile.getPath()), silentp);
                	if (forReal) {
                		// The CSV holds one header row followed by one data row.
                		IoUtils.writeToFile(Arrays.asList(
                				FlowTestResults.toCsvHdrText(), results.toCsvRowText()), 
                				outFile.getPath());
                	}
	            	printDoneMsg("TEST", infoMsg, silentp);	
	            }
                
                // Harvest the desired flow-accumulation mode, if present.
	            if (pdemProps.containsKey(PdemDataKey.FLOW_ACCUMULATE.toString())) { 
		            FlowMode flowMode = FlowMode.valueOf(
		            		pdemProps.getProperty(PdemDataKey.FLOW_ACCUMULATE.toString()).toUpperCase());
	            	String infoMsg = String.format("mode=%1$s name=%2$s", flowMode, shortName);
	            	printStartMsg("FLOW", infoMsg, silentp);
	            	if (forReal) {
	            		IFlowAccumulator flowEngine = FlowAccumulatorFactory.create(flowMode);
	            		// Runs after the flat and test steps, so it accumulates over whatever DEM
	            		// state the flat step left in pds.
	            		flowEngine.flowAccumulate(pds);
	            	}
	            	// Save the flow accumulation as FLOW_<MODE>_<inputName>
		            File outFile = buildOutFile(outDir, "FLOW", flowMode.toString(), inputFile.getName());
                	printStartMsg("Save", String.format("file=%1$s", outFile.getPath()), silentp);;
		            if (forReal) {
		            	pds.saveGridDataToFile(outFile, GridSourceType.FACC, GridSaveType.GRID);
		            }
	            	printDoneMsg("FLOW", infoMsg, silentp);
	            }

                // Perform delineation at the specified outlet x, y.
                if (pdemProps.containsKey(PdemDataKey.DELINEATE.toString())) {
                	// The value must hold x, y and a mode name in that order, e.g. "120,45,exp"
                	// gives x=120, y=45 and DeliMode.EXP; a missing token or non-integer
                	// coordinate throws and is reported by the catch.
                	String[] tokens = pdemProps.getProperty(PdemDataKey.DELINEATE.toString())
                			.split(REGX_COMMA_SEP);
                	int xOut = Integer.parseInt(tokens[0]);
                	int yOut = Integer.parseInt(tokens[1]);
                	// Computed even in what-if mode, so the index appears in the log line and the
                	// output name.
                	int iOut = pds.getCellIndex(xOut, yOut);
		            DeliMode deliMode = DeliMode.valueOf(tokens[2].toUpperCase());
	            	String infoMsg = String.format("mode=%1$s x=%2$s y=%3$s i=%4$s name=%5$s", 
	            			deliMode, xOut, yOut, iOut, shortName);
	            	printStartMsg("DELI", infoMsg, silentp);
	            	if (forReal) {
		                pds.setOutletX(xOut);
		                pds.setOutletY(yOut);
		                // Reading the outlet back detects values the state did not accept; the
		                // return then skips any remaining inputs, while the finally block still
		                // prints PDEM DONE.
		                if(pds.getOutletX() != xOut || pds.getOutletY() != yOut) {
		                	System.err.println(String.format(
		                			"FAIL: Cannot set delineation outlet x=%1$s y=%2$s file=%3$s",
		                			xOut, yOut, shortName));
		                	printDoneMsg("DELI", infoMsg, silentp);
		                	return;
		                }
		            	IDelineator deliEngine = DelineatorFactory.create(deliMode);
	            		deliEngine.delineate(pds);
	            	}
	            	// Save as DELI_<MODE>_x<X>_y<Y>_i<index>_<inputName>
	            	String modeText = String.format("%1$s_x%2$s_y%3$s_i%4$s", 
	            			deliMode.toString(), xOut, yOut, iOut);
		            File outFile = buildOutFile(outDir, "DELI", modeText, inputFile.getName());
                	printStartMsg("Save", String.format("file=%1$s", outFile.getPath()), silentp);;
		            if (forReal) {
		            	pds.saveGridDataToFile(outFile, GridSourceType.DEM, 
		            			GridSaveType.DELINEATED_GRID);
		            }
	            	printDoneMsg("DELI", infoMsg, silentp);
                }
	        }
        } catch (Exception e) {
            // Reports the file in progress when the exception occurred, or "null" if it came
            // before the first input.
            String failFmt = new StringBuilder("FAIL ")
	        	.append(Utils.getTimeStampText())
	        	.append(" : file=\"%1$s\" exception=%2$s")
	        	.append("\nDONE: No Further Action Attempted.").toString();
            String failMsg = String.format(failFmt,
                (inputFile == null ? "null" : inputFile.getPath()),
                e.toString());
            System.err.println(failMsg);
    	} finally {
    		// Runs on normal completion, after the delineation early return, and after a caught
    		// failure.
    		printDoneMsg("PDEM", "", silentp);
    	}

    }
  
    /**
     * Joins action, mode and file name with underscores inside outDir, e.g. (out, "FLOW", "STD",
     * "a.asc") gives out/FLOW_STD_a.asc; no directory is created here.
     */
    protected static File buildOutFile(File outDir, 
    		String actionPrefix, String modePrefix, String fileName) {
    	return new File(outDir, String.format("%1$s_%2$s_%3$s", 
                actionPrefix, modePrefix, fileName));
    }                    

    /**
     * The three print helpers write to stdout unless silent is true.
     */
    protected static void printInfoMsg(String infoMsg, boolean silent) {
    	if (!silent) {
    		System.out.println(getLogText("INFO ", "", infoMsg));
    	}
    }
    
    protected static void printStartMsg(String actionPrefix, String infoSuffix, boolean silent) {
    	if (!silent) {
    		System.out.println(getStartLogText(actionPrefix, infoSuffix));
    	}
    }
    
    protected static void printDoneMsg(String actionPrefix, String infoSuffix, boolean silent) {
    	if (!silent) {
	    	System.out.println(getDoneLogText(actionPrefix, infoSuffix));
    	}
    }
    
    protected static String getStartLogText(String actionPrefix, String infoSuffix) {
    	return getLogText("START", actionPrefix, infoSuffix);
    }
  
    protected static String getDoneLogText(String actionPrefix, String infoSuffix) {
    	return getLogText("DONE ", actionPrefix, infoSuffix);
    }
    
    /**
     * Builds "<prefix> <timestamp>[ <action>][ : <info>]", e.g. "START <ts> FLAT : mode=STD
     * name=dems/a.asc"; the five-character prefixes "START", "DONE " and "INFO " keep the
     * timestamp column aligned.
     */
    protected static String getLogText(String msgPrefix, String actionPrefix, String infoSuffix) {
    	StringBuilder sb = new StringBuilder(msgPrefix);
    	sb.append(new StringBuilder(" ").append(Utils.getTimeStampText()).toString());
    	if (!Utils.isNullOrEmpty(actionPrefix)) {
    		sb.append(new StringBuilder(" ").append(actionPrefix).toString());
    	}
    	if (!Utils.isNullOrEmpty(infoSuffix)) {
    		sb.append(new StringBuilder(" : ").append(infoSuffix).toString());
    	}
    	return sb.toString();	
    }

}
