/*
 * Stores a double value for each element in each layer, in an array indexed [layer][element], and
 * keeps a running minimum and maximum for each layer. Values arrive through setValue and its
 * float, add and divide variants, which widen that layer's bounds as they write. loadFromGridAscii
 * hands a file to a SimulationDataDblLineLoader, which also writes through setValue. Bulk fills
 * and forceNegativeToZero write the array directly, so the bounds match the data again only after
 * recomputeMinValue and recomputeMaxValue run. Warnings go to an optional Logger and are dropped
 * when none is set.
 */
package gov.zenleza.velmautils;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds layered, spatially organized simulation data. The data array is organized by [layer][index].
 */
public class SimulationDataDbl {

    private final int numberOfElements;
    private final int numberOfLayers;

    private final String keyText;

    /**
     * Lowest value for each layer; every entry starts at 0.0 when the array is created, and
     * setValue can only lower it until recomputeMinValue rescans the layer.
     */
    private double[] minValue;

    /**
     * Highest value for each layer, also starting at 0.0; setValue can only raise it, and
     * recomputeMaxValue resets it from the data.
     */
    private double[] maxValue;

    /**
     * Each row holds numberOfElements entries and starts at 0.0, so unwritten elements read as
     * zero.
     */
    protected double[][] data;

    protected Logger logger;

    public SimulationDataDbl(int numberOfElements, int numberOfLayers, String keyText) {
        this(numberOfElements, numberOfLayers, keyText, null);
    }

    public SimulationDataDbl(int numberOfElements, int numberOfLayers, String keyText, Logger logger) {
        this.numberOfElements = numberOfElements;
        this.numberOfLayers = numberOfLayers;
        this.keyText = keyText;
        this.minValue = new double[numberOfLayers];
        this.maxValue = new double[numberOfLayers];
        this.data = new double[numberOfLayers][numberOfElements];
        this.logger = logger;
    }

    /**
     * Makes a deep copy: the bounds and every layer row get new arrays, so writes to the copy
     * never reach the source. The Logger reference is shared between the two.
     */
    public SimulationDataDbl(SimulationDataDbl source) {
        if (source == null) {
            throw new NullPointerException("Copy-construct failed: Source object argument is null.");
        }
        // Any exception raised while copying is rethrown as IllegalStateException, with the
        // original message quoted.
        try {
            this.numberOfElements = source.numberOfElements;
            this.numberOfLayers = source.numberOfLayers;
            this.keyText = source.keyText;
            this.logger = source.logger;

            this.minValue = new double[source.minValue.length];
            System.arraycopy(source.minValue, 0, this.minValue, 0, source.minValue.length);

            this.maxValue = new double[source.maxValue.length];
            System.arraycopy(source.maxValue, 0, this.maxValue, 0, source.maxValue.length);

            this.data = new double[source.data.length][0];
            for (int iLayer = 0; iLayer < source.data.length; iLayer++) {
                double[] sourceLayer = source.data[iLayer];
                double[] thisLayer = new double[sourceLayer.length];
                System.arraycopy(sourceLayer, 0, thisLayer, 0, sourceLayer.length);
                this.data[iLayer] = thisLayer;
            }
        } catch (Exception ex) {
            String msg = "Copy-construct failed: \"" + ex.getMessage() + "\"";
            throw new IllegalStateException(msg, ex.getCause());
        }
    }

    /**
     * Fills one layer from a grid text file using the loader's default assignment, which replaces
     * each element with the parsed value. Any failure is rethrown with the file name in its
     * message.
     */
    public void loadFromGridAscii(File gridAsciiFile, int iLayer) {
        try {
            SimulationDataDblLineLoader sdLoader = new SimulationDataDblLineLoader(this, iLayer);
            IoUtils.loadSpatialArray(gridAsciiFile, sdLoader);
        } catch (Exception ex) {
            String failMsg = String.format("FAIL: Cannot load spatial data from file=\"%1$s\"", gridAsciiFile.getName());
            throw new RuntimeException(failMsg, ex);
        }
    }

    public String getKeyText() {
        return this.keyText;
    }

    public int getElementCount() {
        return this.numberOfElements;
    }

    public int getLayerCount() {
        return this.numberOfLayers;
    }

    /**
     * Returns true only with two or more layers; zero layers and one layer both count as
     * unlayered.
     */
    public boolean isLayered() {
        if (this.numberOfLayers > 1) {
            return true;
        }
        return false;
    }

    /**
     * Each layer value is rounded to float before it is added, and the sum is kept in float, so
     * the result can differ slightly from getLayeredSumDbl for the same element.
     */
    public float getLayeredSumFlt(int iElement) {
        float columnSum = 0;
        for (int iLayer = 0; iLayer < this.numberOfLayers; iLayer++) {
            float layerValue = (float)this.data[iLayer][iElement];
            columnSum += layerValue;
        }
        return columnSum;
    }

    public double getLayeredSumDbl(int iElement) {
        double columnSum = 0;
        for (int iLayer = 0; iLayer < this.numberOfLayers; iLayer++) {
            columnSum += this.data[iLayer][iElement];
        }
        return columnSum;
    }

    public float getValueFlt(int iElement, int iLayer) {
        return (float)this.data[iLayer][iElement];
    }

    public double getValueDbl(int iElement, int iLayer) {
        return this.data[iLayer][iElement];
    }

    public float getMinValueFlt(int iLayer) {
        return (float)this.minValue[iLayer];
    }

    public double getMinValueDbl(int iLayer) {
        return this.minValue[iLayer];
    }

    public float getMaxValueFlt(int iLayer) {
        return (float)this.maxValue[iLayer];
    }

    public double getMaxValueDbl(int iLayer) {
        return this.maxValue[iLayer];
    }

    /**
     * Rescans every element of every layer. For example, a layer holding 3.0, -1.0, 2.0 ends with
     * minimum -1.0, while an empty layer keeps Double.MAX_VALUE.
     */
    public void recomputeMinValue() {
        for (int iLayer = 0; iLayer < this.numberOfLayers; iLayer++) {
            this.minValue[iLayer] = Double.MAX_VALUE;
            for (int iElement = 0; iElement < this.data[iLayer].length; iElement++) {
                if (this.data[iLayer][iElement] < this.minValue[iLayer]) {
                    this.minValue[iLayer] = this.data[iLayer][iElement];
                }
            }
        }
    }

    /**
     * Starts from -Double.MAX_VALUE, the most negative finite double. Double.MIN_VALUE is the
     * smallest positive double, so it would not work as a start value here. An empty layer keeps
     * -Double.MAX_VALUE.
     */
    public void recomputeMaxValue() {
        for (int iLayer = 0; iLayer < this.numberOfLayers; iLayer++) {
            this.maxValue[iLayer] = -Double.MAX_VALUE;
            for (int iElement = 0; iElement < this.data[iLayer].length; iElement++) {
                if (this.data[iLayer][iElement] > this.maxValue[iLayer]) {
                    this.maxValue[iLayer] = this.data[iLayer][iElement];
                }
            }
        }
    }

    public void setAllElements(int iLayer, float newValue) {
        setAllElements(iLayer, (double)newValue);
    }

    /**
     * Fills the row directly, so minValue and maxValue for this layer are left as they were.
     */
    public void setAllElements(int iLayer, double newValue) {
        Arrays.fill(this.data[iLayer], newValue);
    }

    public void setAllLayers(int iElement, float newValue) {
        setAllLayers(iElement, (double)newValue);
    }

    /**
     * Goes through setValue, so the bounds of every layer widen to include newValue.
     */
    public void setAllLayers(int iElement, double newValue) {
        for (int iLayer = 0; iLayer < this.numberOfLayers; iLayer++) {
            setValue(iElement, iLayer, newValue);
        }
    }

    public void setValue(int iElement, int iLayer, float newValue) {
        setValue(iElement, iLayer, (double)newValue);
    }

    /**
     * The bounds only widen here: overwriting the current minimum with a larger value keeps the
     * old minimum. A NaN fails both comparisons, so it is stored without changing either bound.
     */
    public void setValue(int iElement, int iLayer, double newValue) {
        if (newValue < this.minValue[iLayer]) { this.minValue[iLayer] = newValue; }
        if (newValue > this.maxValue[iLayer]) { this.maxValue[iLayer] = newValue; }
        this.data[iLayer][iElement] = newValue;
    }

    public void setAllValues(float newValue) {
        setAllValues((double)newValue);
    }

    public void setAllValues(double newValue) {
        for (int iLayer = 0; iLayer < this.numberOfLayers; iLayer++) {
            setAllElements(iLayer, newValue);
        }
    }

    /**
     * The current value is read as a float and the sum is done in float before it widens back to
     * double, so the stored value keeps only float precision.
     */
    public void addToValue(int iElement, int iLayer, float addend) {
        setValue(iElement, iLayer, getValueFlt(iElement, iLayer) + addend);
    }

    public void addToValue(int iElement, int iLayer, double addend) {
        setValue(iElement, iLayer, getValueDbl(iElement, iLayer) + addend);
    }

    /**
     * Rounds to float in the same way as the float addToValue. A zero divisor gives infinity or
     * NaN under floating-point rules, not an exception.
     */
    public void divideValueBy(int iElement, int iLayer, float divisor) {
        setValue(iElement, iLayer, getValueFlt(iElement, iLayer) / divisor);
    }

    public void divideValueBy(int iElement, int iLayer, double divisor) {
        setValue(iElement, iLayer, getValueDbl(iElement, iLayer) / divisor);
    }

    /**
     * Writes the row directly, so clamping a negative value leaves that negative value as the
     * layer minimum until recomputeMinValue runs. A warning naming keyText and both indices is
     * logged only when a value is clamped.
     */
    public void forceNegativeToZero(int iElement, int iLayer) {
        double curValue = this.data[iLayer][iElement];
        if (curValue < 0.0) {
            String msg = this.keyText + " at iElement=" + iElement + " iLayer=" + iLayer + " negative value:" +
                curValue + " forced to zero.";
            log(Level.WARNING, msg);
            curValue = 0.0;
        }
        this.data[iLayer][iElement] = curValue;

    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Logs nothing when no Logger is set, so an instance built with the three-argument constructor
     * stays silent.
     */
    protected void log(Level logLevel, String logMessage) {
        if (this.logger != null) {
            this.logger.log(logLevel, logMessage);
        }
    }
}
