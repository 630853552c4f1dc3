/*
 * Turns a FlatMode value into an IFlatProcessor that a caller runs on a PdemState. Each branch of
 * create builds a new anonymous implementation. Its flatProcessDem passes the state straight to
 * one static routine, and its two description methods return fixed display text. The processors
 * hold no fields, so all the work and any shared state live in the PdemState and in the routines
 * they call. The last two modes call the same routine and differ only in the boolean they pass.
 */
package gov.zenleza.jpdem;

/**
 * The flat processor factory method is a convenience class; any code that needs a shared/static reference
 * to a flat processor can request one by using the factory method, which is fully public.
 */
public class FlatProcessorFactory {
    /* The flat processor mode controls the flat processor method returned by the factory method */
    public static enum FlatMode { STD, ALT, EXP, EEX, EEX_DIV }

    /**
     * The private constructor stops the class from being instantiated, so callers reach create
     * through the class name.
     */
    private FlatProcessorFactory() {

    }

    /**
     * The flat processor mode tells us what type of flat processor method to return.
     * We can change this code to change the actual method being used.
     * @param processorMode specifies the type of flat processor to return
     * @return the desired flat processor type
     */
    public static IFlatProcessor create(FlatMode processorMode) {
        // Modes are compared with ==, which works for enum constants. Each of the five constants
        // has its own branch, and each call returns a new object rather than a shared one.
        if (processorMode == FlatMode.STD) {
            IFlatProcessor stdProcessor = new IFlatProcessor() {
                @Override
                public void flatProcessDem(PdemState pds) throws Exception {
                    // Any exception from the routine passes out of flatProcessDem unchanged, as
                    // its throws clause allows, so callers must handle it.
                    ProcessDemPdem2.doProcessDem(pds);
                }

                @Override
                public String getHtmlDescription() {
                    // The description is HTML, with <br> marking line breaks, so a plain-text
                    // display would show the tags.
                    return "<html>This is a (substantially) direct port of Alex Morgan's improved (version 2) Processing implementation.<br>"+
                            "It differs only from Alex's code in that some internal state is double, rather than single precision.<br>"+
                            "While slower than other experimental and alternate versions, this is still currently the standard.<br>"+
                            "</html>";
                };

                @Override
                public String getShortDescription() {
                    // The short description is a plain label with no markup, unlike the HTML
                    // description.
                    return "Standard Flat-Processor";
                }
            };
            return stdProcessor;
        } else if (processorMode == FlatMode.ALT) {
            IFlatProcessor altProcessor = new IFlatProcessor() {
                @Override
                public void flatProcessDem(PdemState pds) throws Exception {
                    // This branch has the same contract as the standard branch and differs only in
                    // the routine it calls. Moving a mode to another routine therefore changes
                    // which algorithm runs without touching callers.
                    ProcessDemAlternate.doProcessDem(pds);
                }

                @Override
                public String getHtmlDescription() {
                    return "<html>The Alternate DEM flat-processor is a less-direct port of Alex Morgan's improved code.<br>"+
                            "It reduces the global data state requirements and may show nominal runtime speed improvement.<br>"+
                            "For data that really matters, run both this and the standard then cross-check the results.<br>"+
                            "They should be quite close, although some differences may occur due to floating-point ops differences.</html>";
                }

                @Override
                public String getShortDescription() {
                    return "Alternate Flat-Processor";
                }
            };
            return altProcessor;
        } else if (processorMode == FlatMode.EXP) {
            IFlatProcessor expProcessor = new IFlatProcessor() {
                @Override
                public void flatProcessDem(PdemState pds) throws Exception {
                    // This mode calls doProcessDem2, while the two modes below call doProcessDem3.
                    ProcessDemExperimental.doProcessDem2(pds);
                }

                @Override
                public String getHtmlDescription() {
                    return "<html><b>/// CAUTION /// WORK IN PROGRESS /// CAUTION ///</b><br>"+
                            "NOTE: This menu item currently triggers Jordan Lee's doProcessDem2 method.<br>"+
                            "This is currently a work-in-progress, and should NOT be used for actual flat-processing work.<br>"+
                            "This is algorithm is a substantial reworking of Alex Morgan's original code, based on the principles<br>"+
                            "and core ideas of his published algorithm.<br>"+
                            "It attempts to speed up computation time, but is not currently reliable or stable.<br>"+
                            "<b>/// CAUTION /// WORK IN PROGRESS /// CAUTION ///</b><br></html>";
                }

                @Override
                public String getShortDescription() {
                    return "Experimental Flat-Processor";
                }
            };
            return expProcessor;
        } else if (processorMode == FlatMode.EEX) {
            // Each branch declares its own local, so reusing the name expProcessor in several
            // branches does not share an instance.
            IFlatProcessor expProcessor = new IFlatProcessor() {
                @Override
                public void flatProcessDem(PdemState pds) throws Exception {
                    // With useDivide false, doProcessDem3 runs without its divide step.
                    boolean useDivide = false;
                    ProcessDemExperimental.doProcessDem3(pds, useDivide);
                }

                @Override
                public String getHtmlDescription() {
                    return "<html>This menu item runs Jordan Lee's doProcessDem3 method.<br>"+
                            "This is an enhanced verions of doProcessDem2.<br>"+
                            "It is relatively fast, but can be slowed down by large flat areas<br>"+
                            "if they occur on the edges of the DEM grid.<br>"+
                            "This algorithm will work with DEM grids that have had custom border masks<br>"+
                            "and/or channel dredge modifications imposed prior to flat-processing.<br>"+
                            "This algorithm is a substantial reworking of Alex Morgan's original code.<br>"+
                            "It is based on the principles and core ideas of Alex's published algorithm,<br>"+
                            "but attempts to reduce computation time.<br></html>";
                }

                @Override
                public String getShortDescription() {
                    return "Enhanced Experimental Flat-Processor";
                }
            };
            return expProcessor;
        } else if (processorMode == FlatMode.EEX_DIV) {
            IFlatProcessor expProcessor = new IFlatProcessor() {
                @Override
                public void flatProcessDem(PdemState pds) throws Exception {
                    // Passing true is the only difference from the EEX branch, so the two modes
                    // share all other doProcessDem3 behaviour.
                    boolean useDivide = true;
                    ProcessDemExperimental.doProcessDem3(pds, useDivide);
                }

                @Override
                public String getHtmlDescription() {
                    return "<html><b>/// CAUTION /// WORK IN PROGRESS /// CAUTION ///</b><br>"+
                            "This menu item runs the doProcessDem3 method with a supplemental divide-and-conquer<br>"+
                            "algorithmic modification.  It is generally the fastest flat-processor available.<br>"+
                            "However, it may leave the DEM grid incompletely flat-processed.<br>"+
                            "Users should run a flat-test after using it, and if no-flow cells are found,<br>"+
                            "Re-run the just-processed map through the Enhanced Experimental Flat-processor<br>"+
                            "Without the divide-and-conquer code active; this will resolve the remaining cells.<br>"+
                            "<b>/// CAUTION /// WORK IN PROGRESS /// CAUTION ///</b><br></html>";
                }

                @Override
                public String getShortDescription() {
                    return "Enhanced + Div Experimental Flat-Processor";
                }
            };
            return expProcessor;
        }
        // Only a null processorMode reaches here, since each of the five constants returns
        // earlier. Callers must check for null before calling flatProcessDem.
        return null;
    }
}
