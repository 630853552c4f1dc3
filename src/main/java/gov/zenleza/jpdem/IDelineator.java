package gov.zenleza.jpdem;

/**
 * The interface defines a contract for classes that perform
 * delineation processing of a PdemState.
 *
 */
public interface IDelineator {

    /**
     * Return a short String indicating the delineator's conformance level.
     *
     * @return a short string
     */
    String getShortDescription();

    /**
     * Return an html-styled description String for the delineator.
     * Text content is limited to that suitable for a Javadoc summary.
     *
     * @return a summary html description of the delineator
     */
    String getHtmlDescription();

    /**
     * Perform delineation processing on a PdemState.
     *
     * @param pds the PdemState to process
     */
    void delineate(PdemState pds);

}
