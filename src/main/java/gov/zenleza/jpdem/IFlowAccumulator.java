package gov.zenleza.jpdem;

/**
 * The interface defines a contract for classes that perform
 * flow accumulation (facc) processing of a PdemState.
 *
 */
public interface IFlowAccumulator {

    /**
     * Return a short String indicating the accumulator's conformance level.
     *
     * @return a short string
     */
    String getShortDescription();

    /**
     * Return an html-styled description String for the flow accumulator.
     * Text content is limited to that suitable for a Javadoc summary.
     *
     * @return a summary html description of the flow accumulator
     */
    String getHtmlDescription();

    /**
     * Perform flow accumulation processing on a PdemState.
     * Results are stored back in the PdemState.
     *
     * @param pds the PdemState to process
     */
    void flowAccumulate(PdemState pds);

}
