/*
 * Exercises SimulationDataDblLineLoader against small SimulationDataDbl instances. The tests load
 * a ten-value line into a chosen layer and apply replace, add and multiply assignment functions.
 * They also cover an unparsable token, a layer index past the layer count, a negative start index,
 * and the count of values outside 0 to 1. Several tests catch exceptions themselves and record
 * them in a flag that is checked at the end. JUnit assertion failures are Errors, not Exceptions,
 * so they pass through those catch blocks and still fail the test.
 */
package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;

import org.junit.Assert;
import org.junit.Test;

public class SimulationDataDblLineLoaderTest {

    /**
     * All ten values are multiples of 0.25, which binary floating point holds exactly, so results
     * can be compared with exact equality.
     */
    public static final String validDataText = "0.0 1.25 2.5 3.75 4.25 5.5 6.75 7.25 8.5 9.75";
    public static final double[] expectValidData = new double[] { 0.0, 1.25, 2.5, 3.75, 4.25, 5.5, 6.75, 7.25, 8.5, 9.75 };

    /**
     * Matches validDataText except that the ninth token uses a comma, which Double.parseDouble
     * rejects.
     */
    public static final String badDataText = "0.0 1.25 2.5 3.75 4.25 5.5 6.75 7.25 8,5 9.75";
    /**
     * Zero-based position of the comma token; no element from here on is ever written.
     */
    public static final int badDataIndex = 8;
    /**
     * Contents expected after the failed load: the first eight values written, with elements 8 and
     * 9 still at their initial 0.0.
     */
    public static final double[] expectBadData = new double[] { 0.0, 1.25, 2.5, 3.75, 4.25, 5.5, 6.75, 7.25, 0.0, 0.0 };

    @Test
    public void testSimulationDataDblLineLoader() {
        boolean exceptionThrown = false;
        try {
            SimulationDataDbl data = new SimulationDataDbl(expectValidData.length, 1,
                "VALID_DATA");
            SimulationDataDblLineLoader lineLoader = new SimulationDataDblLineLoader(data, 0);
            Assert.assertThat("Check Data Length", lineLoader.getDataLength(),
                equalTo(data.getElementCount()));
        } catch (Exception ex) {
            exceptionThrown = true;
        }
        Assert.assertThat("Expect no exception", exceptionThrown, equalTo(false));
    }

    /**
     * Runs once for each of the four layers as the target. After each load, only the target layer
     * holds the line's values and the other three stay 0.0.
     */
    @Test
    public void testApplyData() {
        int totalLayers = 4;
        for(int iValidLayer = 0; iValidLayer < totalLayers; iValidLayer++) {
            boolean exceptionThrown = false;
            int totalElementCount = 0;
            try {
                SimulationDataDbl data = new SimulationDataDbl(expectValidData.length, totalLayers,
                    "VALID_DATA");
                SimulationDataDblLineLoader lineLoader = new SimulationDataDblLineLoader(data, iValidLayer);
                Assert.assertThat("Check Data Length", lineLoader.getDataLength(),
                    equalTo(data.getElementCount()));
                // Starting from index 0, the returned count is the number of elements stored, here
                // 10.
                totalElementCount = lineLoader.applyData(totalElementCount, SimulationDataDblLineLoaderTest.validDataText);
                Assert.assertThat("Check elements read", totalElementCount,
                    equalTo(SimulationDataDblLineLoaderTest.expectValidData.length));
                for (int iLayer = 0; iLayer < totalLayers; iLayer++) {
                    for (int iElement = 0; iElement < SimulationDataDblLineLoaderTest.expectValidData.length; iElement++) {
                        double expect = (iLayer == iValidLayer) ? expectValidData[iElement] : 0.0;
                        double actual = data.getValueDbl(iElement, iLayer);
                        String msg = "Check " + ((iLayer == iValidLayer) ? "Valid" : "Invalid") +
                            " iLayer=" + iLayer + " iElement=" + iElement;
                        Assert.assertThat(msg, actual, equalTo(expect));
                    }
                }

                int expectNonFrac = expectValidData.length - 1;    // all but 0.0 value
                // A new loader is built on each pass, so this count is 9 every time and does not
                // grow across layers.
                int actualNonFrac = lineLoader.getNonFractionCount();
                Assert.assertThat("nonFractionCount", actualNonFrac, equalTo(expectNonFrac));
            } catch (Exception ex) {
                exceptionThrown = true;
            }
            Assert.assertThat("Expect no exception", exceptionThrown, equalTo(false));
        }
    }

    @Test
    public void testApplyDataAddOp() {
        int totalLayers = 1;
        int iLayer = 0;
        SimulationDataDbl data = new SimulationDataDbl(expectValidData.length, totalLayers,
            "VALID_DATA");
        SimulationDataDblLineLoader lineLoader = new SimulationDataDblLineLoader(data, iLayer);
        // The first load replaces the zeros with the line values, so the add loader then doubles
        // each one exactly; for example, 1.25 becomes 2.5.
        lineLoader.applyData(0, SimulationDataDblLineLoaderTest.validDataText);
        SimulationDataDblLineLoader addLoader = new SimulationDataDblLineLoader(data, iLayer, (d, l) -> d + l);
        addLoader.applyData(0, SimulationDataDblLineLoaderTest.validDataText);
        for (int iElement = 0; iElement < SimulationDataDblLineLoaderTest.expectValidData.length; iElement++) {
            double expect = expectValidData[iElement] + expectValidData[iElement];
            double actual = data.getValueDbl(iElement, iLayer);
            String msg = String.format("add-loader iElement=%1$s expect=%2$s actual=%3$s",
                iElement, expect, actual);
            Assert.assertThat(msg, actual, equalTo(expect));
        }
    }

    @Test
    public void testApplyDataMulOp() {
        int totalLayers = 1;
        int iLayer = 0;
        SimulationDataDbl data = new SimulationDataDbl(expectValidData.length, totalLayers,
            "VALID_DATA");
        SimulationDataDblLineLoader lineLoader = new SimulationDataDblLineLoader(data, iLayer);
        // After the replacing load, the multiply loader squares each element; for example, 2.5
        // becomes 6.25. The expected value is computed with the same double product, so exact
        // equality holds.
        lineLoader.applyData(0, SimulationDataDblLineLoaderTest.validDataText);
        SimulationDataDblLineLoader mulLoader = new SimulationDataDblLineLoader(data, iLayer, (d, l) -> d * l);
        mulLoader.applyData(0, SimulationDataDblLineLoaderTest.validDataText);
        for (int iElement = 0; iElement < SimulationDataDblLineLoaderTest.expectValidData.length; iElement++) {
            double expect = expectValidData[iElement] * expectValidData[iElement];
            double actual = data.getValueDbl(iElement, iLayer);
            String msg = String.format("mul-loader iElement=%1$s expect=%2$s actual=%3$s",
                iElement, expect, actual);
            Assert.assertThat(msg, actual, equalTo(expect));
        }
    }

    @Test
    public void testApplyDataException() {
        int totalLayers = 1;
        int iValidLayer = 0;
        boolean exceptionThrown = false;
        int totalElementCount = 0;
        SimulationDataDbl data = null;
        try {
            data = new SimulationDataDbl(expectBadData.length, totalLayers,
                "INVALID_DATA");
            SimulationDataDblLineLoader lineLoader = new SimulationDataDblLineLoader(data, 0);
            Assert.assertThat("Check Data Length", lineLoader.getDataLength(),
                equalTo(data.getElementCount()));
            // applyData throws at token 8, so this assignment never happens and totalElementCount
            // stays 0, which the check after the catch relies on.
            totalElementCount = lineLoader.applyData(totalElementCount, SimulationDataDblLineLoaderTest.badDataText);

        } catch (RuntimeException ex) {
            exceptionThrown = true;
            System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
            Assert.assertThat("Exception text contains correct name", ex.toString().contains("SimulationDataDblLineLoader"), equalTo(true));
        } catch (Exception ex) {
            System.out.println("FAIL! Unexpected Exception: " + ex.toString());
        }
        Assert.assertThat("Expect exception", exceptionThrown, equalTo(true));
        Assert.assertThat("Total Element not incremented", totalElementCount, equalTo(0));
        // Nothing is rolled back: elements 0 to 7 keep their parsed values, while 8 and 9 keep
        // 0.0.
        for (int iElement = 0; iElement < expectValidData.length; iElement++) {
            double expectValue = (iElement < badDataIndex) ? SimulationDataDblLineLoaderTest.expectValidData[iElement] : 0.0;
            double actualValue = data.getValueDbl(iElement, 0);
            String msg = "Check iElement=" + iElement;
            Assert.assertThat(msg, actualValue, equalTo(expectValue));
        }

    }

    @Test
    public void testApplyDataBadLayer() {
        boolean exceptionThrown = false;
        try {
            SimulationDataDbl data = new SimulationDataDbl(expectValidData.length, 1,
                "INVALID_CTOR");
            // Uses layer index 1 on a one-layer data set, which applyData rejects before parsing
            // any token.
            SimulationDataDblLineLoader lineLoader = new SimulationDataDblLineLoader(data, 1);
            lineLoader.applyData(0, SimulationDataDblLineLoaderTest.validDataText);
        } catch (Exception ex) {
            exceptionThrown = true;
            System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
            // The loader starts its error messages with its own simple class name, which this
            // assertion checks.
            Assert.assertThat("Exception text contains correct name", ex.toString().contains("SimulationDataDblLineLoader"), equalTo(true));
        }
        Assert.assertThat("Expect exception", exceptionThrown, equalTo(true));
    }

    @Test
    public void testApplyDataBadStartIndex() {
        boolean exceptionThrown = false;
        try {
            SimulationDataDbl data = new SimulationDataDbl(SimulationDataDblLineLoaderTest.expectValidData.length, 1,
                "VALID_CTOR");
            SimulationDataDblLineLoader lineLoader = new SimulationDataDblLineLoader(data, 0);
            // The first check in applyData rejects a start index of -1.
            lineLoader.applyData(-1, SimulationDataDblLineLoaderTest.validDataText);
        } catch (Exception ex) {
            exceptionThrown = true;
            System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
            Assert.assertThat("Exception text contains correct name", ex.toString().contains("SimulationDataDblLineLoader"), equalTo(true));
        }
        Assert.assertThat("Expect exception", exceptionThrown, equalTo(true));
    }

    @Test
    public void testGetNonFractionCount() {
        // Values counted as outside 0 to 1 are -0.1, 1.1, 1.01, 1.001 and 1.0001, giving 5. The
        // values 0.0 and 1.0 sit on the closed bounds and do not count.
        String fracDataText = "0.0 -0.1 0.01 0.001 0.0001 1.0 1.1 1.01 1.001 1.0001";
        int fracDataLength = 10;
        SimulationDataDbl data = new SimulationDataDbl(fracDataLength, 1,
            "FRAC_TEST_DATA");
        SimulationDataDblLineLoader lineLoader = new SimulationDataDblLineLoader(data, 0);
        lineLoader.applyData(0, fracDataText);
        int expect = 5;
        int actual = lineLoader.getNonFractionCount();
        Assert.assertThat(actual, equalTo(5));
    }
}
