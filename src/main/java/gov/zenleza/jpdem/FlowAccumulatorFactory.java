package gov.zenleza.jpdem;

/**
 * The factory provides access to currently available implementations of an IFlowAccumulator. The factory provides
 * methods to vend various implementations of the IFlowAccumulator interface.
 *
 */
public class FlowAccumulatorFactory {

    public enum FlowMode {
        STD, ALT
    }

    /**
     * Suppress default constructor
     * for noninstantiability
     */
    private FlowAccumulatorFactory() {
    }

    /**
     * Create and return a flow accumulator instance of the requested type.
     *
     * @param accumulatorMode type of accumulator requested
     * @return flow accumulator instance of the requested type
     */
    public static IFlowAccumulator create(FlowMode accumulatorMode) {
        // Returns null for any mode other than STD or ALT, including a null argument, so callers
        // must check the result.
        if (accumulatorMode == FlowMode.STD) {
            IFlowAccumulator stdAccumulator = new IFlowAccumulator() {

                @Override
                public String getShortDescription() {
                    return "Standard Flow Accumulator";
                }

                @Override
                public String getHtmlDescription() {
                    return "<html>This is a direct port of Dana Whitfield's flow accumulation Processing code.<br>"
                            + "It is JPDEM's current reference standard for flow accumulation.<br></html>";
                }

                @Override
                public void flowAccumulate(PdemState pds) {
                    // Flow directions are recomputed before accumulating because accumulation
                    // reads them from the state. This overwrites any earlier fdir results in pds.
                    sfdPdem2.doSingleFlowDirection(pds);
                    sfaccPdem2.doSfacc(pds);
                }

            };
            return stdAccumulator;
        } else if (accumulatorMode == FlowMode.ALT) {
            IFlowAccumulator altAccumulator = new IFlowAccumulator() {

                @Override
                public String getShortDescription() {
                    return "Alternate Flow Accumulator";
                }

                @Override
                public String getHtmlDescription() {
                    return "<html>This implements Morgan Ellery's flow accumulation algorithm.<br>"
                            + "The code's behavior is based on the flow accumulation description in Dana Whitfield's paper.<br>"
                            + "In tests this code is consistently faster than the standard algorithm<br>"
                            + "while consistently matching the standard algorithm's results.</html>";
                }

                @Override
                public void flowAccumulate(PdemState pds) {
                    // Same flow-direction step as the STD accumulator, so both modes start
                    // accumulation from identical directions.
                    sfdPdem2.doSingleFlowDirection(pds);
                    FlowAccumulatorAlternate.flowAccumulate(pds);
                }

            };
            return altAccumulator;
        }

        return null;
    }

}
