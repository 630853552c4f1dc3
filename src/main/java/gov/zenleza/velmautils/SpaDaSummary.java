/*
 * Holds one .asc grid's cell count, non-NoData cell count and value total, as built by
 * getSummaryData, and derives the delineated average from them.
 */
package gov.zenleza.velmautils;

/**
 * Stores summary data from a Spatial Data Writer .asc file.
 */
class SpaDaSummary {

    protected String fileName = "";
    protected int cellCount = 0;
    protected int delineatedCellCount = 0;
    protected double cellTotal = 0;

    public SpaDaSummary(int cellCount, int delineatedCellCount, double cellTotal) {
        this.cellCount = cellCount;
        this.delineatedCellCount = delineatedCellCount;
        this.cellTotal = cellTotal;
    }

    public int getCellCount() {
        return cellCount;
    }

    public int getDelineatedCellCount() {
        return delineatedCellCount;
    }

    public double getCellTotal() {
        return cellTotal;
    }

    /**
     * With zero delineated cells this yields NaN rather than dividing by zero; e.g. total 12.0
     * over 4 cells gives 3.0.
     */
    public double getDelineatedAverage() {
        return delineatedCellCount < 1 ? Double.NaN : cellTotal / delineatedCellCount;
    }


}
