/*
 * Parses whitespace-separated numbers from text lines into one layer of a SimulationDataDbl. Each
 * parsed value is combined with the element's current value by an assignment function, which by
 * default replaces it. Callers pass a running start index and add the returned count to it before
 * the next line. Every write goes through setValue, so the layer's bounds widen as data loads.
 */
package gov.zenleza.velmautils;

import java.util.function.BiFunction;

public class SimulationDataDblLineLoader implements IArrayLineLoader {

    private SimulationDataDbl data;
    private int iLayer;
    /**
     * Counts stored values below 0 or above 1 across all applyData calls on this loader; nothing
     * resets it.
     */
    private int nonFractionCount;
    /**
     * Receives (current value, parsed value) and returns the value to store.
     */
    private BiFunction<Double, Double, Double> assignmentOp;

    public SimulationDataDblLineLoader(SimulationDataDbl data, int iLayer) {
        this(data, iLayer, (dataVal, lineVal) -> lineVal);
    }

    public SimulationDataDblLineLoader(SimulationDataDbl data, int iLayer, BiFunction<Double, Double, Double> assignmentOp) {
        this.data = data;
        this.iLayer = iLayer;
        this.assignmentOp = assignmentOp;
        this.nonFractionCount = 0;
    }

    @Override
    public int applyData(int startIndex, String line) {
        if (startIndex < 0) {
            throw new IndexOutOfBoundsException(this.getClass().getSimpleName() + ": startIndex=" + startIndex + " < 0");
        }
        if (this.iLayer >= this.data.getLayerCount()) {
            throw new IndexOutOfBoundsException(this.getClass().getSimpleName() + ": invalid configuration! iLayer=" +
                iLayer + " >= layerCount=" + this.data.getLayerCount());
        }
        int iData = startIndex;
        int iToken = 0;
        String tokenText = null;
        try {
            // A line that starts with whitespace gives an empty first token, which
            // Double.parseDouble rejects, so each line must begin with a number.
            String[] tokens = line.split("\\s+");
            for (String token : tokens) {
                tokenText = token;
                double lineVal = Double.parseDouble(token);
                // Tokens past the last element are still parsed, so a bad one still fails, but
                // they are neither stored nor counted in the return value.
                if (iData < this.data.getElementCount()) {
                    double dataVal = this.data.getValueDbl(iData, this.iLayer);
                    double assignVal = this.assignmentOp.apply(dataVal, lineVal);
                    this.data.setValue(iData, this.iLayer, assignVal);
                    if ((assignVal < 0) || (assignVal > 1)) {
                        nonFractionCount++;
                    }
                    iData++;
                }
                iToken++;
            }
        } catch (Exception ex) {
            String failMsg = this.getClass().getSimpleName() + ": Failed at element iData=" + iData +
                " line token[" + iToken + "]=\"" + tokenText + "\" Inner Exception was: " + ex.toString();
            throw new RuntimeException(failMsg, ex);
        }
        return iData - startIndex;
    }

    @Override
    public void invertDataRows(int rowCount, int colCount) {
        Utils.invertSpatialArray(this.data, this.iLayer, rowCount, colCount);
    }

    @Override
    public int getDataLength() {
        return this.data.getElementCount();
    }

    public int getNonFractionCount() {
        return this.nonFractionCount;
    }
}
