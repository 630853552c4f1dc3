/*
 * JUnit 4 tests for SimulationDataDbl, a store of numbers addressed by element index and layer
 * index that can be read back as float or double. Before each test, setUp builds three fresh
 * fixtures: a 100 by 4 grid where every value is its layer index plus one, a 250 by 1 grid of 1.0,
 * and a 10 by 3 grid left as constructed. The tests check counts, key text, the null logger,
 * per-element sums across layers, the setters and arithmetic mutators, and that the copy
 * constructor gives an object whose later writes leave the source alone. They also pin how the
 * per-layer minimum and maximum behave: setValue changes them, while forceNegativeToZero and
 * setAllValues are expected to leave an earlier extreme in place.
 */
package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.junit.Assert.assertThat;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SimulationDataDblTest {
	/**
	 * Once setUp fills the layered fixture, layers 0 to 3 hold 1.0 to 4.0, so each element's
	 * layered sum is 10 and the top layer holds 4.0, which later tests use.
	 */
	private final int layerElements = 100;
	private final int layerLayers = 4;
	private final String layerKeyText = "LayeredData";
	private SimulationDataDbl layerData;

	/**
	 * A single layer makes isLayered report false. Every value becomes 1.0 in setUp.
	 */
	private final int flatElements = 250;
	private final int flatLayers = 1;
	private final String flatKeyText = "FlatData";
	private SimulationDataDbl flatData;
	
	/**
	 * Left unwritten, so it shows the constructed state. Its size and key differ from the layered
	 * fixture (10 vs 100 elements, 3 vs 4 layers), so the copy-constructor test can see a change.
	 */
	private final int bareElements = 10;
	private final int bareLayers = 3;
	private final String bareKeyText = "bareData";
	private SimulationDataDbl bareData;

	public SimulationDataDblTest() {
	}

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	/**
	 * Runs before every test, so changes one test makes to a fixture never reach the next test.
	 */
	@Before
	public void setUp() throws Exception {
		// Layered data stuff, nominally for contaminant mass
		layerData = new SimulationDataDbl(layerElements, layerLayers, layerKeyText);
		// The loop bounds come from the object's own getters, so the fill covers whatever size the
		// constructor recorded. Each value is iLayer + 1.0.
		for(int iLayer = 0; iLayer < layerData.getLayerCount(); iLayer++){
			for(int iElement = 0; iElement < layerData.getElementCount(); iElement++){
				layerData.setValue(iElement, iLayer, iLayer + 1.0);
			}
		}
		// flat data, nominally for number of hosts in a cell
		flatData = new SimulationDataDbl(flatElements, flatLayers, flatKeyText);
		for(int iLayer = 0; iLayer < flatData.getLayerCount(); iLayer++){
			for(int iElement = 0; iElement < flatData.getElementCount(); iElement++){
				flatData.setValue(iElement, iLayer, iLayer + 1.0);
			}
		}
		// bare data, to test copy ctor
		bareData = new SimulationDataDbl(bareElements, bareLayers, bareKeyText);
	}

	/**
	 * Only the two filled fixtures are nulled here; setUp rebuilds all three before the next test
	 * anyway.
	 */
	@After
	public void tearDown() throws Exception {
		layerData = null;
		flatData = null;
	}

	/**
	 * A newly constructed object is expected to hold zeros, to report 0 for each layer's minimum
	 * and maximum before any write, and to have a null logger, since the three-argument
	 * constructor takes none.
	 */
	@Test
	public void testSimulationData(){
		assertThat(bareData, notNullValue());
		assertThat(bareData.getElementCount(), equalTo(bareElements));
		assertThat(bareData.getLayerCount(), equalTo(bareLayers));
		assertThat(bareData.getKeyText(), equalTo(bareKeyText));
		for(int iLayer = 0; iLayer < bareData.getLayerCount(); iLayer++){
			for(int iElement = 0; iElement < bareData.getElementCount(); iElement++){
				assertThat("Element column as FLT ctor'ed as zero", bareData.getLayeredSumFlt(iElement), equalTo(0.0f));
				assertThat("Element column as DBL ctor'ed zero", bareData.getLayeredSumDbl(iElement), equalTo(0.0d));
			}
			assertThat("min for layer as FLT ctor'ed as zero", bareData.getMinValueFlt(iLayer), equalTo(0.0f));
			assertThat("min for layer as FLT ctor'ed as zero", bareData.getMinValueDbl(iLayer), equalTo(0.0d));
			assertThat("max for layer as DBL ctor'ed as zero", bareData.getMaxValueFlt(iLayer), equalTo(0.0f));
			assertThat("max for layer as DBL ctor'ed as zero", bareData.getMaxValueDbl(iLayer), equalTo(0.0d));
		}
		assertThat(bareData.getLogger(), nullValue());

		assertThat(layerData, notNullValue());
		assertThat(layerData.getElementCount(), equalTo(layerElements));
		assertThat(layerData.getLayerCount(), equalTo(layerLayers));
		assertThat(layerData.getKeyText(), equalTo(layerKeyText));
		assertThat(layerData.getLogger(), nullValue());

		assertThat(flatData, notNullValue());
		assertThat(flatData.getElementCount(), equalTo(flatElements));
		assertThat(flatData.getLayerCount(), equalTo(flatLayers));
		assertThat(flatData.getKeyText(), equalTo(flatKeyText));
		assertThat(flatData.getLogger(), nullValue());
	}
	@Test
	public void testCopyCtor() {
		// initial state of bare does not match layer
		assertThat(bareData.getElementCount(), not(layerData.getElementCount()));
		assertThat(bareData.getLayerCount(), not(layerData.getLayerCount()));
		assertThat(bareData.getKeyText(), not(layerData.getKeyText()));

		// now bare does match layer
		bareData = new SimulationDataDbl(layerData);
		assertThat(bareData.getElementCount(), equalTo(layerData.getElementCount()));
		assertThat(bareData.getLayerCount(), equalTo(layerData.getLayerCount()));
		assertThat(bareData.getKeyText(), equalTo(layerData.getKeyText()));
		// layer min/max/values match
		for(int iLayer = 0; iLayer < bareData.getLayerCount(); iLayer++){
			assertThat(bareData.getMinValueFlt(iLayer), equalTo(layerData.getMinValueFlt(iLayer)));
			assertThat(bareData.getMinValueDbl(iLayer), equalTo(layerData.getMinValueDbl(iLayer)));
			assertThat(bareData.getMaxValueFlt(iLayer), equalTo(layerData.getMaxValueFlt(iLayer)));
			assertThat(bareData.getMaxValueDbl(iLayer), equalTo(layerData.getMaxValueDbl(iLayer)));
			// The inner bound is getLayerCount(), so element indices 0 to 3 are compared and then
			// overwritten in each layer.
			for(int iElement = 0; iElement < bareData.getLayerCount(); iElement++){
				String msg = new StringBuilder()
						.append("FLT expect equal values at layer=").append(iLayer).append(" element=").append(iElement)
						.toString();
				assertThat(msg, bareData.getValueFlt(iElement, iLayer), equalTo(layerData.getValueFlt(iElement, iLayer)));

				msg = new StringBuilder()
						.append("DBL expect equal values at layer=").append(iLayer).append(" element=").append(iElement)
						.toString();
				assertThat(msg, bareData.getValueDbl(iElement, iLayer), equalTo(layerData.getValueDbl(iElement, iLayer)));

				// Even elements get 9999 and odd ones -9999. Elements 0 and 1 are both written in
				// each layer, so every layer of the copy then holds both extremes.
				double newValue = (iElement % 2 == 0) ? 9999 : -9999;
				bareData.setValue(iElement, iLayer, newValue);
			}
		}
		// layer min/max/values do not match
		for(int iLayer = 0; iLayer < bareData.getLayerCount(); iLayer++){
			assertThat(bareData.getMinValueFlt(iLayer), not(layerData.getMinValueFlt(iLayer)));
			assertThat(bareData.getMinValueDbl(iLayer), not(layerData.getMinValueDbl(iLayer)));
			assertThat(bareData.getMaxValueFlt(iLayer), not(layerData.getMaxValueFlt(iLayer)));
			assertThat(bareData.getMaxValueDbl(iLayer), not(layerData.getMaxValueDbl(iLayer)));
			for(int iElement = 0; iElement < bareData.getLayerCount(); iElement++){
				String msg = new StringBuilder()
						.append("FLT expect different values at layer=").append(iLayer).append(" element=").append(iElement)
						.toString();
				assertThat(msg, bareData.getValueFlt(iElement, iLayer), not(layerData.getValueFlt(iElement, iLayer)));

				msg = new StringBuilder()
						.append("DBL expect equal different at layer=").append(iLayer).append(" element=").append(iElement)
						.toString();
				assertThat(msg, bareData.getValueDbl(iElement, iLayer), not(layerData.getValueDbl(iElement, iLayer)));
			}
		}
	}
	@Test
	public void testGetKeyText() {
		assertThat(layerData.getKeyText(), equalTo(layerKeyText));
		assertThat(flatData.getKeyText(), equalTo(flatKeyText));
	}

	@Test
	public void testGetElementCount() {
		assertThat(layerData.getElementCount(), equalTo(layerElements));
		assertThat(flatData.getElementCount(), equalTo(flatElements));
	}

	@Test
	public void testGetLayerCount() {
		assertThat(layerData.getLayerCount(), equalTo(layerLayers));
		assertThat(flatData.getLayerCount(), equalTo(flatLayers));
	}

	@Test
	public void testIsLayered() {
		assertThat(layerData.isLayered(), equalTo(true));
		assertThat(flatData.isLayered(), equalTo(false));
	}

	/**
	 * The per-element sum on the layered grid is 1 + 2 + 3 + 4 = 10. The flat grid has one layer
	 * of 1.0, so its sum is 1.
	 */
	@Test
	public void testGetLayeredSumFlt() {
		for(int iElement = 0; iElement < layerData.getElementCount(); iElement++){
			assertThat(layerData.getLayeredSumFlt(iElement), equalTo(10.0f));
			assertThat(layerData.getLayeredSumDbl(iElement), equalTo(10.0d));
		}
		for(int iElement = 0; iElement < flatData.getElementCount(); iElement++){
			assertThat(flatData.getLayeredSumFlt(iElement), equalTo(1.0f));
			assertThat(flatData.getLayeredSumDbl(iElement), equalTo(1.0d));
		}
	}
	/**
	 * Both float and double readers should give back the setUp value iLayer + 1 at every position.
	 */
	@Test
	public void testGetValue() {
		for(int iElement = 0; iElement < layerData.getElementCount(); iElement++){
			for(int iLayer = 0; iLayer < layerData.getLayerCount(); iLayer++){
				assertThat(layerData.getValueFlt(iElement, iLayer), equalTo(iLayer + 1.0f));
				assertThat(layerData.getValueDbl(iElement, iLayer), equalTo(iLayer + 1.0));
			}
		}
		for(int iElement = 0; iElement < flatData.getElementCount(); iElement++){
			for(int iLayer = 0; iLayer < flatData.getLayerCount(); iLayer++){
				assertThat(flatData.getValueFlt(iElement, iLayer), equalTo(iLayer + 1.0f));
				assertThat(flatData.getValueDbl(iElement, iLayer), equalTo(iLayer + 1.0));
			}
		}
	}
	/**
	 * -1.25 is exact in binary floating point, so exact equality holds.
	 */
	@Test
	public void testSetValueIntIntFloat() {
		int iElement = 0;
		float negValue = -1.25f;
		int iLayer = layerData.getLayerCount() - 1;
		layerData.setValue(iElement, iLayer, negValue);
		assertThat("Correctly set negative value", layerData.getValueFlt(iElement, iLayer), equalTo(negValue));

		iLayer = 0;
		flatData.setValue(iElement, iLayer, negValue);
		assertThat("Correctly set negative value", flatData.getValueFlt(iElement, iLayer), equalTo(negValue));
	}
	/**
	 * The value is written through the double setter but read through the float getter. Casting
	 * -1.25d to float is exact, so the comparison does not depend on rounding.
	 */
	@Test
	public void testSetValueIntIntDouble() {
		int iElement = 0;
		double negValue = -1.25d;
		int iLayer = layerData.getLayerCount() - 1;
		layerData.setValue(iElement, iLayer, negValue);
		assertThat("Correctly set negative value", layerData.getValueFlt(iElement, iLayer), equalTo((float)negValue));

		iLayer = 0;
		flatData.setValue(iElement, iLayer, negValue);
		assertThat("Correctly set negative value", flatData.getValueFlt(iElement, iLayer), equalTo((float)negValue));
	}
	/**
	 * The top layer (index 3) holds 4.0; adding 0.5 gives 4.5, which is layerCount + 0.5. The flat
	 * grid's 1.0 becomes 1.5.
	 */
	@Test
	public void testAddToValueIntIntDouble() {
		int iElement = 0;
		double addend = 0.5d;
		int iLayer = layerData.getLayerCount() - 1;
		layerData.addToValue(iElement, iLayer, addend);
		assertThat("Correctly set negative value", layerData.getValueFlt(iElement, iLayer), equalTo((float)(layerData.getLayerCount() + 0.5)));

		iLayer = 0;
		flatData.addToValue(iElement, iLayer, addend);
		assertThat("Correctly set negative value", flatData.getValueFlt(iElement, iLayer), equalTo(1.5f));
	}
	/**
	 * Same expected results as the double overload: 4.0 + 0.5f and 1.0 + 0.5f.
	 */
	@Test
	public void testAddToValueIntIntFloat() {
		int iElement = 0;
		float addend = 0.5f;
		int iLayer = layerData.getLayerCount() - 1;
		layerData.addToValue(iElement, iLayer, addend);
		assertThat("Correctly set negative value", layerData.getValueFlt(iElement, iLayer), equalTo(layerData.getLayerCount() + 0.5f));

		iLayer = 0;
		flatData.addToValue(iElement, iLayer, addend);
		assertThat("Correctly set negative value", flatData.getValueFlt(iElement, iLayer), equalTo(1.5f));
	}
	/**
	 * The divisor 4 comes from the layered fixture and is reused for the flat one: 4.0 / 4 = 1.0
	 * and 1.0 / 4 = 0.25.
	 */
	@Test
	public void testDivideValueBy() {
		int iElement = 0;
		float divisor = layerData.getLayerCount();
		int iLayer = layerData.getLayerCount() - 1;
		layerData.divideValueBy(iElement, iLayer, divisor);
		assertThat("Correctly set negative value", layerData.getValueFlt(iElement, iLayer), equalTo(1.0f));

		iLayer = 0;
		flatData.divideValueBy(iElement, iLayer, divisor);
		assertThat("Correctly set negative value", flatData.getValueFlt(iElement, iLayer), equalTo(1/4f));
	}
	@Test
	public void testForceNegativeToZero() {
		int iElement = 0;
		float negValue = -1.25f;
		int iLayer = layerData.getLayerCount() - 1;
		layerData.setValue(iElement, iLayer, negValue);
		assertThat("Correctly set negative value", layerData.getValueFlt(iElement, iLayer), equalTo(negValue));
		// The literal 0 is the same element as iElement.
		layerData.forceNegativeToZero(0, iLayer);
		assertThat("Correctly forced to zero", layerData.getValueFlt(iElement, iLayer), equalTo(0.0f));

		iLayer = 0;
		flatData.setValue(iElement, iLayer, negValue);
		assertThat("Correctly set negative value", flatData.getValueFlt(iElement, iLayer), equalTo(negValue));
		flatData.forceNegativeToZero(0, iLayer);
		assertThat("Correctly forced to zero", flatData.getValueFlt(iElement, iLayer), equalTo(0.0f));

		// The flat layer's minimum is still expected to be -1.25 after the value was forced to
		// zero. The recorded minimum keeps the extreme that setValue wrote; forceNegativeToZero
		// does not recompute it.
		assertThat(flatData.getMinValueFlt(0), equalTo(negValue));
		assertThat(flatData.getMinValueDbl(0), equalTo((double)negValue));
	}
	/**
	 * Both overloads are used, and each is read back through the getter of its own width.
	 */
	@Test
	public void testSetAllValues() {
		float allValueFlt = 3.3f;
		double allValueDbl = 3.3d;
		layerData.setAllValues(allValueFlt);
		for(int iLayer = 0; iLayer < layerData.getLayerCount(); iLayer++){
			for(int iElement = 0; iElement < layerData.getElementCount(); iElement++){
				assertThat(layerData.getValueFlt(iElement, iLayer), equalTo(allValueFlt));
			}
		}
		layerData.setAllValues(allValueDbl);
		for(int iLayer = 0; iLayer < layerData.getLayerCount(); iLayer++){
			for(int iElement = 0; iElement < layerData.getElementCount(); iElement++){
				// Exact equality with 3.3d means the double overload must store the value without
				// going through float. 3.3f widened to double would not match.
				assertThat(layerData.getValueDbl(iElement, iLayer), equalTo(allValueDbl));
			}
		}
		// Every value is now 3.3, yet the top layer's maximum is still expected to be 4.0 from
		// setUp, so setAllValues does not lower the recorded maximum.
		assertThat(layerData.getMaxValueFlt(layerData.getLayerCount()-1), equalTo((float)layerData.getLayerCount()));
		assertThat(layerData.getMaxValueDbl(layerData.getLayerCount()-1), equalTo((double)layerData.getLayerCount()));

		// Zero passed through the float overload should read back as zero from both the float and
		// double getters at every position.
		layerData.setAllValues(0.0f);
		for(int iLayer = 0; iLayer < layerData.getLayerCount(); iLayer++){
			for(int iElement = 0; iElement < layerData.getElementCount(); iElement++){
				assertThat(layerData.getValueFlt(iElement, iLayer), equalTo(0.0f));
				assertThat(layerData.getValueDbl(iElement, iLayer), equalTo(0.0d));
			}
		}
	}
}
