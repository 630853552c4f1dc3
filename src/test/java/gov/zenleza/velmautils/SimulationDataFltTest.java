/*
 * Exercises SimulationDataFlt, a grid of float values indexed by element and layer, through JUnit
 * 4 tests. setUp builds three fresh fixtures before every test: a 100-by-4 grid where each layer
 * holds the constant iLayer + 1, a 250-by-1 grid holding 1.0, and a 10-by-3 grid left unwritten.
 * The tests check construction, the copy constructor, per-element sums across layers, the float
 * and double accessors and mutators, and the per-layer minimum and maximum. The assertions show
 * that single writes move those extremes, while the minimum keeps a negative value after
 * forceNegativeToZero and the maximum keeps its old value after setAllValues.
 */
package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.junit.Assert.assertThat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test reads only the fixtures that setUp rebuilds, so tests do not depend on the order in
 * which they run.
 */
public class SimulationDataFltTest {

	/**
	 * Four layers of one hundred elements each; setUp writes iLayer + 1 into every cell, so the
	 * layers hold 1.0, 2.0, 3.0 and 4.0 and each element's sum across layers is 10.0.
	 */
	private final int layerElements = 100;
	private final int layerLayers = 4;
	private final String layerKeyText = "LayeredData";
	private SimulationDataFlt layerData;

	/**
	 * A single layer, which testIsLayered expects to report as not layered; setUp fills every cell
	 * with 1.0.
	 */
	private final int flatElements = 250;
	private final int flatLayers = 1;
	private final String flatKeyText = "FlatData";
	private SimulationDataFlt flatData;


	/**
	 * Never written to, so its cells and its per-layer minimum and maximum keep what the
	 * constructor gives them, which testSimulationData expects to be zero. Its sizes and key also
	 * differ from layerData's, which testCopyCtor checks before copying.
	 */
	private final int bareElements = 10;
	private final int bareLayers = 3;
	private final String bareKeyText = "bareData";
	private SimulationDataFlt bareData;

	/**
	 * Runs before each test, so every test starts from freshly filled grids whatever earlier tests
	 * changed.
	 */
	@Before
	public void setUp() {
		// Initialize layered data object
		layerData = new SimulationDataFlt( layerElements, layerLayers, layerKeyText );
		// Set some simple values
		for ( int iLayer=0; iLayer < layerData.getLayerCount(); iLayer++ ) {
			for ( int iElement=0; iElement < layerData.getElementCount(); iElement++ ) {
				// Layer at index 0 has constant value of 1.0 (iLayer + 1)
				//	Layer at index 2 has a constant value of 3.0 (iLayer + 1)
				layerData.setValue( iElement, iLayer, (float) ( iLayer + 1 ) );
			}
		}
		// Initialize flat data object
		flatData = new SimulationDataFlt( flatElements, flatLayers, flatKeyText );
		// Set some simple values
		for ( int iLayer=0; iLayer < flatData.getLayerCount(); iLayer++ ) {
			for ( int iElement=0; iElement < flatData.getElementCount(); iElement++ ) {
				// With one layer iLayer is only ever 0, so every flat cell becomes 1.0.
				flatData.setValue( iElement, iLayer, (float) ( iLayer + 1 ) );
			}
		}
		// Initialize empty data object
		bareData = new SimulationDataFlt( bareElements, bareLayers, bareKeyText ); 
	}
	
	@After
	public void tearDown() {
		// Only the two filled fixtures are cleared here; setUp assigns all three again before the
		// next test.
		layerData = null;
		flatData = null;
	}

	@Test
	public void testSimulationData() {
		// Test bare-bones data
		assertThat( bareData, notNullValue() );
		assertThat( bareData.getElementCount(), equalTo( bareElements ) );
		assertThat( bareData.getLayerCount(), equalTo( bareLayers ) );
		assertThat( bareData.getKeyText(), equalTo( bareKeyText ) );
		// Check some assumptions
		for ( int iLayer=0; iLayer < bareData.getLayerCount(); iLayer++ ) {
			// getLayeredSum adds one element's values across all layers; with zero in every cell
			// each sum is zero in both precisions.
			for ( int iElement=0; iElement < bareData.getElementCount(); iElement++ ) {
				// All elements in bare data object are initialized to zero
				assertThat( "Element column as FLT ctor'ed as zero", bareData.getLayeredSumFlt( iElement ), equalTo( 0.0f ) );
				assertThat( "Element column as DBL ctor'ed zero", bareData.getLayeredSumDbl( iElement ), equalTo( 0.0 ) );
			}
			// Min and max for a layer is initialized to zero
			assertThat( "min for layer as FLT ctor'ed as zero", bareData.getMinValueFlt( iLayer ), equalTo( 0.0f ) ); 
			assertThat( "min for layer as FLT ctor'ed as zero", bareData.getMinValueDbl( iLayer ), equalTo( 0.0 ) ); 
			assertThat( "max for layer as DBL ctor'ed as zero", bareData.getMaxValueFlt( iLayer ), equalTo( 0.0f ) ); 
			assertThat( "max for layer as DBL ctor'ed as zero", bareData.getMaxValueDbl( iLayer ), equalTo( 0.0 ) ); 
		}
		// There is no logger
		assertThat( bareData.getLogger(), nullValue() );
		
		// Test layered data
		assertThat( layerData, notNullValue() );
		assertThat( layerData.getElementCount(), equalTo( layerElements ) );
		assertThat( layerData.getLayerCount(), equalTo( layerLayers ) );
		assertThat( layerData.getKeyText(), equalTo( layerKeyText ) );
		assertThat( layerData.getLogger(), nullValue() ); // there is no logger

		// Test flat data
		assertThat( flatData, notNullValue() );
		assertThat( flatData.getElementCount(), equalTo( flatElements ) );
		assertThat( flatData.getLayerCount(), equalTo( flatLayers ) );
		assertThat( flatData.getKeyText(), equalTo( flatKeyText ) );
		assertThat( flatData.getLogger(), nullValue() ); // there is no logger
	}

	/**
	 * Checks that the copy constructor takes over sizes, key, values and layer extremes, then that
	 * writing to the copy leaves the source as it was.
	 */
	@Test
	public void testCopyCtor() {
		// Compare bare data to layered data
		assertThat( bareData.getElementCount(), not( layerData.getElementCount() ) );
		assertThat( bareData.getLayerCount(), not( layerData.getLayerCount() ) );
		assertThat( bareData.getKeyText(), not( layerData.getKeyText() ) );
		// Copy layered data into bare data
		bareData = new SimulationDataFlt( layerData );
		assertThat( bareData.getElementCount(), equalTo( layerData.getElementCount() ) );
		assertThat( bareData.getLayerCount(), equalTo( layerData.getLayerCount() ) );
		assertThat( bareData.getKeyText(), equalTo( layerData.getKeyText() ) );
		for ( int iLayer=0; iLayer < bareData.getLayerCount(); iLayer++ ) {
			// Expect these values to be the same as the layered data object
			assertThat( bareData.getMinValueFlt( iLayer  ), equalTo( layerData.getMinValueFlt( iLayer ) ) );
			assertThat( bareData.getMinValueDbl( iLayer  ), equalTo( layerData.getMinValueDbl( iLayer ) ) );
			assertThat( bareData.getMaxValueFlt( iLayer  ), equalTo( layerData.getMaxValueFlt( iLayer ) ) );
			assertThat( bareData.getMaxValueDbl( iLayer  ), equalTo( layerData.getMaxValueDbl( iLayer ) ) );
			// Check the value contained in each element of the copied layer
			for ( int iElement=0; iElement < bareData.getElementCount(); iElement++ ) {
				String msg = new StringBuilder( ).append( "FLT expect equal values at layer=" )
						.append( iLayer ).append( " element=" ).append( iElement ).toString( );
				// Checked cell by cell before any write, so a mismatch message names the exact
				// layer and element.
				assertThat( msg, bareData.getValueFlt( iElement, iLayer  ), equalTo( layerData.getValueFlt( iElement, iLayer  ) ) );
				msg = new StringBuilder( ).append( "DBL expect equal values at layer=" )
						.append( iLayer ).append( " element=" ).append( iElement ).toString( );
				assertThat( msg, bareData.getValueDbl( iElement, iLayer  ), equalTo( layerData.getValueDbl( iElement, iLayer  ) ) );
				// Change the values in bareData
				float newValue = ( 0 == ( iElement % 2 ) ) ? 9999.0f : -9999.0f ;
				// Even elements get 9999 and odd ones -9999, far outside the source's 1.0 to 4.0
				// range; these writes are what the second loop expects to have moved the copy's
				// minimum and maximum away from the source's.
				bareData.setValue( iElement, iLayer, newValue );
			}
		} 
		// Check the changes that were made to the the copied values
		// Loop through bareData values again, but check to see if they are different
		//		than the layered data values.
		for ( int iLayer=0; iLayer < bareData.getLayerCount(); iLayer++ ) {
			// Expect some of these values to be different from the layered data object
			assertThat( bareData.getMinValueFlt( iLayer  ), not( layerData.getMinValueFlt( iLayer ) ) );
			// The copy's layer extremes now differ from layerData's while layerData keeps its
			// setUp values, so the copy keeps its own minimum and maximum.
			assertThat( bareData.getMinValueDbl( iLayer  ), not( layerData.getMinValueDbl( iLayer ) ) );
			assertThat( bareData.getMaxValueFlt( iLayer  ), not( layerData.getMaxValueFlt( iLayer ) ) );
			assertThat( bareData.getMaxValueDbl( iLayer  ), not( layerData.getMaxValueDbl( iLayer ) ) );
			for ( int iElement=0; iElement < bareData.getElementCount(); iElement++ ) {
				String msg = new StringBuilder( ).append( "FLT expect different values at layer=" )
						.append( iLayer ).append( " element=" ).append( iElement ).toString( );
				// Source cells still hold iLayer + 1 while the copy holds 9999 or -9999, so these
				// pass only if writing to the copy does not change layerData.
				assertThat( msg, bareData.getValueFlt( iElement, iLayer  ), not( layerData.getValueFlt( iElement, iLayer  ) ) );
				msg = new StringBuilder( ).append( "DBL expect equal different at layer=" )
						.append( iLayer ).append( " element=" ).append( iElement ).toString( );
				assertThat( msg, bareData.getValueDbl( iElement, iLayer  ), not( layerData.getValueDbl( iElement, iLayer  ) ) );
			}
		}
	}
	
	@Test
	public void testGetKeyText() {
		assertThat( layerData.getKeyText(), equalTo( layerKeyText ) );
		assertThat( flatData.getKeyText(), equalTo( flatKeyText ) );
	}

	@Test
	public void testGetElementCount() {
		assertThat( layerData.getElementCount(), equalTo( layerElements ) );
		assertThat( flatData.getElementCount(), equalTo( flatElements ) );
	}

	@Test
	public void testGetLayerCount() {
		assertThat( layerData.getLayerCount(), equalTo( layerLayers ) );
		assertThat( flatData.getLayerCount(), equalTo( flatLayers ) );
	}
	
	@Test
	public void testIsLayered() {
		// Four layers counts as layered; a single layer does not.
		assertThat( layerData.isLayered(), equalTo( true ) );
		assertThat( flatData.isLayered(), equalTo( false ) );
	}
	
	@Test
	public void testGetLayeredSumFlt() {
		// layerData has 4 layers of values
		for ( int iElement=0; iElement < layerData.getElementCount(); iElement++ ) {
			// The layer sum is (1.0 + 2.0 + 3.0 + 4.0) --> 10.0
			assertThat( layerData.getLayeredSumFlt( iElement ), equalTo( 10.0f ) );
			// Example: 1.0 + 2.0 + 3.0 + 4.0 = 10.0, and the double sum compares exactly because
			// these small whole numbers are exact in float and double.
			assertThat( layerData.getLayeredSumDbl( iElement ), equalTo( 10.0  ) );
		}
		// flatData only has 1 layer of values
		for ( int iElement=0; iElement < flatData.getElementCount(); iElement++ ) {
			// The layer is the sum, which equals 1.0
			assertThat( flatData.getLayeredSumFlt( iElement ), equalTo( 1.0f ) );
			// With one layer the sum is just that layer's 1.0.
			assertThat( flatData.getLayeredSumDbl( iElement ), equalTo( 1.0  ) );
		}
	}
	
	@Test
	public void testGetValue() {
		for ( int iElement=0; iElement < layerData.getElementCount(); iElement++ ) {
			for ( int iLayer=0; iLayer < layerData.getLayerCount(); iLayer++ ) {
				assertThat( layerData.getValueFlt( iElement, iLayer ), equalTo( (float) ( iLayer + 1 ) ) );
				// getValueDbl yields the stored float as a double, so it equals the double of the
				// same small whole number.
				assertThat( layerData.getValueDbl( iElement, iLayer ), equalTo( (double) ( iLayer + 1 ) ) );
			}
		}
		for ( int iElement=0; iElement < flatData.getElementCount(); iElement++ ) {
			for ( int iLayer=0; iLayer < flatData.getLayerCount(); iLayer++ ) {
				assertThat( flatData.getValueFlt( iElement, iLayer ), equalTo( (float) ( iLayer + 1 ) ) );
				assertThat( flatData.getValueDbl( iElement, iLayer ), equalTo( (double) ( iLayer + 1 ) ) );
			}
		}
	}
	
	@Test
	public void testGet() {
		for ( int iElement=0; iElement < layerData.getElementCount(); iElement++ ) {
			for ( int iLayer=0; iLayer < layerData.getLayerCount(); iLayer++ ) {
				// get returns the same cell as getValueFlt, compared here against a float.
				assertThat( layerData.get( iElement, iLayer ), equalTo( (float) ( iLayer + 1 ) ) );
			}
		}
		for ( int iElement=0; iElement < flatData.getElementCount(); iElement++ ) {
			for ( int iLayer=0; iLayer < flatData.getLayerCount(); iLayer++ ) {
				assertThat( flatData.get( iElement, iLayer ), equalTo( (float) ( iLayer + 1 ) ) );
			}
		}
	}

	@Test
	public void testSetValueIntIntFloat() {
		int iElement = 0;
		float negValue = -1.25f;
		// The last layer, index 3, holds 4.0 from setUp before being overwritten.
		int iLayer = layerData.getLayerCount() -1;
		layerData.setValue( iElement, iLayer, negValue );
		assertThat( "Correctly set negative value", layerData.getValueFlt( iElement, iLayer ), equalTo( negValue ) );
		iLayer = 0;
		flatData.setValue( iElement, iLayer, negValue );
		assertThat( "Correctly set negative value", flatData.getValueFlt( iElement, iLayer ), equalTo( negValue ) );
	}

	@Test
	public void testSetValueIntIntDouble() {
		int iElement = 0;
		double negValue = -1.25;
		int iLayer = layerData.getLayerCount() -1;
		// The double -1.25 is exact in float, so storing it as float loses nothing and the float
		// read-back equals (float) negValue.
		layerData.setValue( iElement, iLayer, negValue );
		assertThat( "Correctly set negative value", layerData.getValueFlt( iElement, iLayer ), equalTo( (float) negValue ) );
		iLayer = 0;
		flatData.setValue( iElement, iLayer, negValue );
		assertThat( "Correctly set negative value", flatData.getValueFlt( iElement, iLayer ), equalTo( (float) negValue ) );
	}

	@Test
	public void testAddToValueIntIntDouble() {
		int iElement = 0;
		double addend = 0.5;
		int iLayer = layerData.getLayerCount() -1;
		layerData.addToValue( iElement, iLayer, addend );
		// Last layer 4.0 plus 0.5 gives 4.5, written as getLayerCount() + 0.5 because that layer's
		// value equals the layer count.
		assertThat( "Correctly set negative value", layerData.getValueFlt( iElement, iLayer ), equalTo( (float) ( layerData.getLayerCount() + 0.5 ) ) );
		iLayer = 0;
		flatData.addToValue( iElement, iLayer, addend );
		// Flat cell 1.0 plus 0.5 gives 1.5.
		assertThat( "Correctly set negative value", flatData.getValueFlt( iElement, iLayer ), equalTo( 1.5f ) );
	}

	@Test
	public void testAddToValueIntIntFloat() {
		int iElement = 0;
		float addend = 0.5f;
		int iLayer = layerData.getLayerCount() -1;
		layerData.addToValue( iElement, iLayer, addend );
		// Same 4.0 + 0.5 = 4.5 as the double version, here added as a float.
		assertThat( "Correctly set negative value", layerData.getValueFlt( iElement, iLayer ), equalTo( layerData.getLayerCount() + 0.5f ) );
		iLayer = 0;
		flatData.addToValue( iElement, iLayer, addend );
		assertThat( "Correctly set negative value", flatData.getValueFlt( iElement, iLayer ), equalTo( 1.5f ) );
	}

	@Test
	public void testDivideValueBy() {
		int iElement = 0;
		// The divisor is 4, taken from layerData and reused for flatData as well.
		float divisor = layerData.getLayerCount();
		int iLayer = layerData.getLayerCount() -1;
		layerData.divideValueBy( iElement, iLayer, divisor );
		// 4.0 / 4 = 1.0 in the last layer.
		assertThat( "Correctly set negative value", layerData.getValueFlt( iElement, iLayer ), equalTo( 1.0f ) );
		iLayer = 0;
		flatData.divideValueBy( iElement, iLayer, divisor );
		// 1.0 / 4 = 0.25, which is exact in float.
		assertThat( "Correctly set negative value", flatData.getValueFlt( iElement, iLayer ), equalTo( 0.25f ) );
	}

	@Test
	public void testForceNegativeToZero() {
		int iElement = 0;
		float negValue = -1.25f;
		int iLayer = layerData.getLayerCount() -1;
		layerData.setValue( iElement, iLayer, negValue );
		assertThat( "Correctly set negative value", layerData.getValueFlt( iElement, iLayer ), equalTo( negValue ) );
		
		// The literal 0 is the same element as iElement.
		layerData.forceNegativeToZero( 0, iLayer );
		assertThat( "Correctly forced to zero", layerData.getValueFlt( iElement, iLayer ), equalTo( 0.0f ) );
		
		iLayer = 0;
		flatData.setValue( iElement, iLayer, negValue );
		assertThat( "Correctly set negative value", flatData.getValueFlt( iElement, iLayer ), equalTo( negValue ) );
		flatData.forceNegativeToZero( 0, iLayer );
		assertThat( "Correctly forced to zero", flatData.getValueFlt( iElement, iLayer ), equalTo( 0.0f ) );

		// The layer minimum still holds the negative value set before forcing
		assertThat( flatData.getMinValueFlt( 0 ), equalTo( negValue ) );
		// Forcing the cell to zero does not recompute the minimum, so it stays at -1.25 in both
		// precisions.
		assertThat( flatData.getMinValueDbl( 0 ), equalTo( (double) negValue ) );
	}

	@Test
	public void testSetAllValues() {
		// Test float version
		float allValueFlt = 3.3f;
		// Test double version
		double allValueDbl = 3.3;
		
		layerData.setAllValues( allValueFlt );
		for ( int iLayer=0; iLayer < layerData.getLayerCount(); iLayer++ ) {
			for ( int iElement=0; iElement < layerData.getElementCount(); iElement++ ) {
				assertThat( layerData.getValueFlt( iElement, iLayer ), equalTo( allValueFlt ) );
			}
		}

		// The double 3.3 is not exact in float; it is stored as 3.3f, so the double read-back
		// equals (double) 3.3f rather than 3.3.
		layerData.setAllValues( allValueDbl );
		for ( int iLayer=0; iLayer < layerData.getLayerCount(); iLayer++ ) {
			for ( int iElement=0; iElement < layerData.getElementCount(); iElement++ ) {
				assertThat( layerData.getValueDbl( iElement, iLayer ), equalTo( (double) allValueFlt ) );
			}
		}

		// The layer maximum still holds the value set in setUp
		assertThat( layerData.getMaxValueFlt( layerData.getLayerCount() - 1 ), equalTo( (float) layerData.getLayerCount() ) );
		// After every cell was set to 3.3, the last layer's maximum is still 4.0 from setUp, so
		// setAllValues does not lower the tracked maximum.
		assertThat( layerData.getMaxValueDbl( layerData.getLayerCount() - 1 ), equalTo( (double) layerData.getLayerCount() ) );

		// Zero is exact in both precisions, so both the float and the double reads compare equal
		// to zero.
		layerData.setAllValues( 0.0f );
		for ( int iLayer=0; iLayer < layerData.getLayerCount(); iLayer++ ) {
			for ( int iElement=0; iElement < layerData.getElementCount(); iElement++ ) {
				assertThat( layerData.getValueFlt( iElement, iLayer ), equalTo( 0.0f ) );
				assertThat( layerData.getValueDbl( iElement, iLayer ), equalTo( 0.0 ) );
			}
		}
	}

}
