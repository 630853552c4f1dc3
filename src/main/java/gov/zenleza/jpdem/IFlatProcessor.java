package gov.zenleza.jpdem;

/**
 * The interface defines a contract for classes that perform
 * Flat processing of a PdemState.
 *
 */
public interface IFlatProcessor {

    /**
     * Return a short String indicating the Flat Processor's conformance level.
     *
     * @return a short string
     */
    String getShortDescription();

    /**
     * Return an html-styled description String for the Flat Processor.
     * Text content is limited to that suitable for a Javadoc summary.
     *
     * @return a summary html description of the Flat Processor
     */
    String getHtmlDescription();

    /**
     * Perform Flat Processing on a PdemState.
     * Results are stored back in the PdemState.
     *
     * @param pds the PdemState to process
     * @throws Exception if processing fails
     */
    void flatProcessDem(PdemState pds) throws Exception;

}
