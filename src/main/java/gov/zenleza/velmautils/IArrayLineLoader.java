package gov.zenleza.velmautils;

/** Loads the whitespace-separated values of one text line into a target array. */
public interface IArrayLineLoader {

    /** Stores the values of the line from startIndex on; returns how many were stored. */
    int applyData(int startIndex, String line);

    /** Swaps the order of the rows in place (first row becomes the last). */
    void invertDataRows(int rowCount, int colCount);

    /** The number of elements the target holds. */
    int getDataLength();
}
