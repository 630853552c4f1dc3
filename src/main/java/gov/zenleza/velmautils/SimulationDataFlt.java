/*
 * Stores float values for a number of elements over several layers, one array per layer. Single
 * writes and the add and divide helpers all pass through setValue, which widens that layer's min
 * and max bounds. Bulk fills and forceNegativeToZero write to the array directly and leave the
 * bounds as they were. The copy constructor deep-copies the data and bounds, while the logger is
 * shared between copy and source.
 */
package gov.zenleza.velmautils;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds layered, spatially organized simulation data as float, the twin of SimulationDataDbl.
 * The data array is organized by [layer][index].
 */
public class SimulationDataFlt implements ILayeredDataFlt {

    private final int numberOfElements;
    private final int numberOfLayers;

    /**
     * Used as the prefix of forceNegativeToZero's warning message.
     */
    private final String keyText;

    /**
     * Per-layer bounds kept by setValue. They start at 0, so the tracked range always includes
     * zero.
     */
    private float[] minValue;

    private float[] maxValue;

    /**
     * Protected, so subclasses can write to it directly without going through the bounds.
     */
    protected float[][] data;

    /**
     * May be null; log then drops every message.
     */
    protected Logger logger;

    public SimulationDataFlt(int numberOfElements, int numberOfLayers, String keyText) {
        this(numberOfElements, numberOfLayers, keyText, null);
    }

    public SimulationDataFlt(int numberOfElements, int numberOfLayers, String keyText, Logger logger) {
        this.numberOfElements = numberOfElements;
        this.numberOfLayers = numberOfLayers;
        this.keyText = keyText;
        this.minValue = new float[numberOfLayers];
        this.maxValue = new float[numberOfLayers];
        // Every value starts at 0.
        this.data = new float[numberOfLayers][numberOfElements];
        this.logger = logger;
    }

    public SimulationDataFlt(SimulationDataFlt source) {
        // Checked before the try block, so a null source throws this NullPointerException
        // unwrapped.
        if (source == null) {
            throw new NullPointerException("Copy-construct failed: Source object argument is null.");
        }
        try {
            this.numberOfElements = source.numberOfElements;
            this.numberOfLayers = source.numberOfLayers;
            this.keyText = source.keyText;
            this.logger = source.logger;

            this.minValue = source.minValue.clone();
            this.maxValue = source.maxValue.clone();

            // The empty rows are placeholders, and the loop replaces each one with a cloned layer.
            // Cloning the outer array alone would leave copy and source sharing their rows.
            this.data = new float[source.data.length][0];
            for (int iLayer = 0; iLayer < source.data.length; iLayer++) {
                this.data[iLayer] = source.data[iLayer].clone();
            }
        } catch (Exception ex) {
            String msg = "Copy-construct failed: \"" + ex.getMessage() + "\"";
            throw new IllegalStateException(msg, ex.getCause());
        }
    }

    public String getKeyText() {
        return this.keyText;
    }

    @Override
    public int getElementCount() {
        return this.numberOfElements;
    }

    @Override
    public int getLayerCount() {
        return this.numberOfLayers;
    }

    public boolean isLayered() {
        // A single-layer object gives false.
        return this.numberOfLayers > 1;
    }

    public float getLayeredSumFlt(int iElement) {
        float columnSum = 0;
        // Adds in float, for example layers 1.5 and 2.25 give 3.75 for that element.
        for (int iLayer = 0; iLayer < this.numberOfLayers; iLayer++) {
            columnSum += this.data[iLayer][iElement];
        }
        return columnSum;
    }

    /**
     * Widened only after the float sum, so its precision is that of float.
     */
    public double getLayeredSumDbl(int iElement) {
        return getLayeredSumFlt(iElement);
    }

    @Override
    public float get(int iElement, int iLayer) {
        return getValueFlt(iElement, iLayer);
    }

    public float getValueFlt(int iElement, int iLayer) {
        return this.data[iLayer][iElement];
    }

    public double getValueDbl(int iElement, int iLayer) {
        return getValueFlt(iElement, iLayer);
    }

    public float getMinValueFlt(int iLayer) {
        return this.minValue[iLayer];
    }

    public double getMinValueDbl(int iLayer) {
        return this.minValue[iLayer];
    }

    public float getMaxValueFlt(int iLayer) {
        return this.maxValue[iLayer];
    }

    public double getMaxValueDbl(int iLayer) {
        return this.maxValue[iLayer];
    }

    /**
     * Arrays.fill bypasses setValue, so min/max are not updated.
     */
    public void setAllElements(int iLayer, float newValue) {
        Arrays.fill(this.data[iLayer], newValue);
    }

    @Override
    public void set(int iElement, int iLayer, float newValue) {
        setValue(iElement, iLayer, newValue);
    }

    public void setValue(int iElement, int iLayer, float newValue) {
        // The bounds only ever grow. If 5 is set and then overwritten by 2, the max stays 5.
        if (newValue < this.minValue[iLayer]) { this.minValue[iLayer] = newValue; }
        if (newValue > this.maxValue[iLayer]) { this.maxValue[iLayer] = newValue; }
        this.data[iLayer][iElement] = newValue;
    }

    /**
     * The value is rounded to float before it is stored and before the bounds see it.
     */
    public void setValue(int iElement, int iLayer, double newValue) {
        setValue(iElement, iLayer, (float)newValue);
    }

    public void setAllValues(float newValue) {
        for (int iLayer = 0; iLayer < this.numberOfLayers; iLayer++) {
            // Goes through setAllElements, so the bounds are not touched either.
            setAllElements(iLayer, newValue);
        }
    }

    public void setAllValues(double newValue) {
        setAllValues((float)newValue);
    }

    public void addToValue(int iElement, int iLayer, float addend) {
        // The sum is written through setValue, so the bounds see it.
        setValue(iElement, iLayer, getValueFlt(iElement, iLayer) + addend);
    }

    public void addToValue(int iElement, int iLayer, double addend) {
        // The sum is formed in double and then rounded to float by setValue.
        setValue(iElement, iLayer, getValueDbl(iElement, iLayer) + addend);
    }

    public void divideValueBy(int iElement, int iLayer, float divisor) {
        // Float division by 0 gives an infinity, which setValue takes into the bounds, or NaN,
        // which fails both comparisons and leaves the bounds unchanged.
        setValue(iElement, iLayer, getValueFlt(iElement, iLayer) / divisor);
    }

    public void forceNegativeToZero(int iElement, int iLayer) {
        float curValue = this.data[iLayer][iElement];
        if (curValue < 0.0f) {
            String msg = this.keyText + " at iElement=" + iElement + " iLayer=" + iLayer + " negative value:" +
                curValue + " forced to zero.";
            log(Level.WARNING, msg);
            // Writes directly, so a recorded negative min, such as -3, stays in minValue after the
            // value is forced to 0.
            this.data[iLayer][iElement] = 0.0f;
        }
    }

    public Logger getLogger() {
        return logger;
    }

    protected void log(Level logLevel, String logMessage) {
        if (this.logger != null) {
            this.logger.log(logLevel, logMessage);
        }
    }
}
