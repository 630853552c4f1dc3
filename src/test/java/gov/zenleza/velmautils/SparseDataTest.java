package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertThat;

import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A test case for {@link SparseData}.
 */
public class SparseDataTest {
    /**
     * Number of layers to store.
     */
    private final int NUMBER_OF_LAYERS = 4;
    /**
     * Number of cells per layer to store.
     */
    private final int NUMBER_OF_CELLS_PER_LAYER = 16;
    /**
     * Rebuilt by setUp before every test. allValues holds every cell of layers 1..4, cells 1..16.
     * oddValues holds only odd cells of odd layers, and evenValues only even cells of even layers.
     */
    private SparseData allValues;
    private SparseData oddValues;
    private SparseData evenValues;

    /**
     * @throws java.lang.Exception
     */
    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
    }

    /**
     * @throws java.lang.Exception
     */
    @AfterClass
    public static void tearDownAfterClass() throws Exception {
    }

    /**
     * @throws java.lang.Exception
     */
    @Before
    public void setUp() throws Exception {
        allValues = new SparseData();

        // create a sparse array where only the following values are kept:
        // odd values: [odd layers][odd cells]
        oddValues = new SparseData();

        // create a sparse array where only the following values are kept:
        // even values: [even layers][even cells]
        evenValues = new SparseData();

        // Indices start at 1, so index 0 and negative indices are never set in these fixtures.
        for (int iLayer = 1; iLayer <= NUMBER_OF_LAYERS; iLayer++) {
            for (int iCell = 1; iCell <= NUMBER_OF_CELLS_PER_LAYER; iCell++) {
                // has value = cell
                float fVal = iCell;
                // The stored value equals the cell index, so a cell's expected value is its own
                // index; cell 5 in any layer holds 5.0f.
                allValues.setValueAt(iCell, iLayer, fVal, true);

                // Example: layer 3 keeps cells 1, 3, ..., 15 in oddValues only; layer 2 keeps
                // cells 2, 4, ..., 16 in evenValues only.
                if (iLayer % 2 != 0) {
                    // odd layer
                    if (iCell % 2 != 0) {
                        // odd value
                        oddValues.setValueAt(iCell, iLayer, fVal, true);
                    }
                } else {
                    // even layer
                    if (iCell % 2 == 0) {
                        // even value
                        evenValues.setValueAt(iCell, iLayer, fVal, true);
                    }
                }
            }
        }
    }

    /**
     * @throws java.lang.Exception
     */
    @After
    public void tearDown() throws Exception {
    }

    /**
     * Test method for {@link gov.zenleza.velmautils.SparseData#SparseData()}.
     */
    @Test
    public void testSparseData() {
        SparseData ctorSparse = new SparseData();
        // The range includes negative and zero indices, so a new instance must report no value and
        // 0.0f everywhere, not only in the range the fixtures fill.
        for (int iLayer = -NUMBER_OF_LAYERS; iLayer <= NUMBER_OF_LAYERS; iLayer++) {
            for (int iCell = -NUMBER_OF_CELLS_PER_LAYER; iCell <= NUMBER_OF_CELLS_PER_LAYER; iCell++) {
                // all hasValue are false
                assertThat("ctor", ctorSparse.hasValueAt(iCell, iLayer), equalTo(false));
                // all values are 0.0f
                assertThat("ctor", ctorSparse.getValueAt(iCell, iLayer), equalTo(0.0f));
            }
        }
    }

    /**
     * Test method for {@link gov.zenleza.velmautils.SparseData#hasValueAt(int, int)}.
     */
    @Test
    public void testHasValueAt() {
        for (int iLayer = 1; iLayer <= NUMBER_OF_LAYERS; iLayer++) {
            for (int iCell = 1; iCell <= NUMBER_OF_CELLS_PER_LAYER; iCell++) {
                // check all values
                boolean expectValue = true;
                boolean actualValue = allValues.hasValueAt(iCell, iLayer);
                assertThat("all", actualValue, equalTo(expectValue));

                // check odd values
                expectValue = iLayer % 2 != 0 && iCell % 2 != 0;
                actualValue = oddValues.hasValueAt(iCell, iLayer);
                assertThat("odd", actualValue, equalTo(expectValue));

                // check even values
                expectValue = iLayer % 2 == 0 && iCell % 2 == 0;
                actualValue = evenValues.hasValueAt(iCell, iLayer);
                assertThat("even", actualValue, equalTo(expectValue));
            }
        }
    }

    /**
     * Test method for {@link gov.zenleza.velmautils.SparseData#getValueAt(int, int)}.
     */
    @Test
    public void testGetValueAt() {
        for (int iLayer = 1; iLayer <= NUMBER_OF_LAYERS; iLayer++) {
            for (int iCell = 1; iCell <= NUMBER_OF_CELLS_PER_LAYER; iCell++) {
                // check all values
                float expectValue = iCell;
                float actualValue = allValues.getValueAt(iCell, iLayer);
                assertThat("all", actualValue, equalTo(expectValue));

                // check odd values
                expectValue = iLayer % 2 != 0 && iCell % 2 != 0 ? iCell : 0f;
                actualValue = oddValues.getValueAt(iCell, iLayer);
                assertThat("odd", actualValue, equalTo(expectValue));

                // check even values
                expectValue = iLayer % 2 == 0 && iCell % 2 == 0 ? iCell : 0f;
                actualValue = evenValues.getValueAt(iCell, iLayer);
                assertThat("even", actualValue, equalTo(expectValue));
            }
        }
    }

    /**
     * Test method for {@link gov.zenleza.velmautils.SparseData#setValueAt(int, int, float, boolean)}.
     * 
     * Fills a 9x9 grid (including negative and 0 indices), keeping only the diagonal where layer == cell.
     */
    @Test
    public void testSetValueAt() {
        // Verify SparseData is really sparse for value = 0.0f
        final float diagValue = 3.14f;
        // offValue is nonzero, so reading 0.0f back shows that a value stored with hasValue false
        // was not kept.
        final float offValue = -1.5f;
        SparseData diagValues = new SparseData();

        // fill diagonal of matrix with layer=row
        for (int iLayer = -NUMBER_OF_LAYERS; iLayer <= NUMBER_OF_LAYERS; iLayer++) {
            // The inner bound is NUMBER_OF_LAYERS too, giving a 9x9 grid from -4 to 4 on both
            // axes.
            for (int iCell = -NUMBER_OF_LAYERS; iCell <= NUMBER_OF_LAYERS; iCell++) {
                if (iLayer == iCell) {
                    // add diagonal to values
                    diagValues.setValueAt(iCell, iLayer, diagValue, true);
                } else {
                    // add off-diagonal to values, but not to hasValues
                    diagValues.setValueAt(iCell, iLayer, offValue, false);
                }
            }
        }

        // verify hasValue and value
        for (int iLayer = -NUMBER_OF_LAYERS; iLayer <= NUMBER_OF_LAYERS; iLayer++) {
            for (int iCell = -NUMBER_OF_LAYERS; iCell <= NUMBER_OF_LAYERS; iCell++) {
                boolean expectHas = iLayer == iCell;
                boolean actualHas = diagValues.hasValueAt(iCell, iLayer);
                // Off-diagonal cells expect 0.0f, not offValue.
                float expectVal = iLayer == iCell ? diagValue : 0.0f;
                float actualVal = diagValues.getValueAt(iCell, iLayer);
                assertThat("diag Has?", actualHas, equalTo(expectHas));
                assertThat("diag Value", actualVal, equalTo(expectVal));
            }
        }
    }

    /**
     * Test method for {@link gov.zenleza.velmautils.SparseData#getSparseCells(int)} .
     */
    @Test
    public void testGetSparseCells() {
        Map<Integer, Float> actualCells = null;
        for (int iLayer = 1; iLayer <= NUMBER_OF_LAYERS; iLayer++) {
            // test that cell data is not null
            boolean expectCells = true;

            // A layer with at least one kept cell must return a map; a layer with none must return
            // null, e.g. layer 2 in oddValues.
            actualCells = allValues.getSparseCells(iLayer);
            assertThat("all", actualCells != null, equalTo(expectCells));
            
            expectCells = iLayer % 2 != 0 ? true : false;
            actualCells = oddValues.getSparseCells(iLayer);
            assertThat("odd", actualCells != null, equalTo(expectCells));

            expectCells = iLayer % 2 == 0 ? true : false;
            actualCells = evenValues.getSparseCells(iLayer);
            assertThat("even", actualCells != null, equalTo(expectCells));
        }
    }
}
