package gov.zenleza.velmautils;

/**
 * Read a spatial file header and print its state text.
 */
public class ReadAscHeader 
{ 
    /**
     * Expects the header file path as the first argument; with no argument the array access
     * throws.
     */
    public static void main(String[] args)
    {
        // Loads the header and prints its state text; the meaning of the true flag is defined by
        // getStateText.
        SpatialFileHeader ascHeader = new SpatialFileHeader();
        ascHeader.load(args[0]);
        System.out.println(ascHeader.getStateText(true));
    }
}
