package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractSpinnerModel;
import javax.swing.SpinnerModel;

/**
 * represents an ASCII dem file.
 * 
 */
public class AscGridProcessor extends AscGrid {
	/** spinner control used as an image scaling factor for grid rendering */
	protected SpinnerModel imageScale = new SpinnerImageScaleModel();

	/** flags to point to selected grid-cells */
	public List<Integer> highlightCellIndices = new ArrayList<Integer>();

	/**
	 * construct an empty ascii grid instance.
	 */
	public AscGridProcessor() {
		super();
		// The superclass constructor may call the overridden setToEmpty before this class's field
		// initializers run, so imageScale and highlightCellIndices can still be null there; this
		// call resets them once they exist.
		setChildDataToEmpty();
	}

	/**
	 * construct an ascii grid instance with every cell set to an initial
	 * value.
	 * 
	 * @param numberOfRows
	 *            the number of rows in the grid
	 * @param numberOfColumns
	 *            the number of columns in the grid
	 * @param cellWidth
	 *            the diameter of the cell
	 * @param yll
	 *            the lower-left y-position of the grid
	 * @param xll
	 *            the lower-left x-position of the grid
	 * @param noDataValue
	 *            the interpreted no-data value
	 * @param initialValue
	 *            the initial cell value
	 */
	public AscGridProcessor(final int numberOfRows,
			final int numberOfColumns,
			final float cellWidth,
			final double yll,
			final double xll,
			final double noDataValue,
			final double initialValue) {
		super(numberOfRows, numberOfColumns, cellWidth, yll, xll, noDataValue,
				initialValue);
		setChildDataToEmpty();
	}

	/**
	 * marks this ascii grid as "no data"
	 */
	@Override
	public void setToEmpty() {
		super.setToEmpty();
		setChildDataToEmpty();
	}

	/** ensure child data is empty as well as the parent */
	private void setChildDataToEmpty() {
		// Null checks are needed because this runs from setToEmpty, which may be reached during
		// superclass construction before the fields are assigned.
		if (imageScale != null) {
			// Any value from -1 to 1 is stored as 1 by the model, so this always leaves a scale of
			// 1.
			imageScale.setValue(1);
		}
		if (highlightCellIndices != null) {
			highlightCellIndices.clear();
		}
	}

	/**
	 * load the given file into this instance
	 * 
	 * @param demFile
	 *            the ascii file to load the grid data from
	 */
	@Override
	public void load(final File demFile) throws Exception {
		// Loading replaces the grid data, so the scale returns to 1; highlights are kept here and
		// may point past the end of a smaller grid.
		super.load(demFile);
		if (imageScale != null) {
			imageScale.setValue(1);
		}
	}

	/**
	 * getter for editable list of cell-indices used to highlight grid rendering
	 * 
	 * @return the editable list of cell-indices
	 */
	public List<Integer> getHighlightCellIndices() {
		return highlightCellIndices;
	}

	/**
	 * merges another list of cell-indices to be rendered highlighted
	 * 
	 * @param highlightIndices
	 *            the additional cell-indices to highlight
	 */
	public void addRangeHighlightCellIndices(
			final Iterable<Integer> highlightIndices) {
		for (int iHighlight : highlightIndices) {
			addHighlightCellIndex(iHighlight);
		}
	}

	/**
	 * add another cell-index to be rendered highlighted.
	 * 
	 * @param iHighlight
	 *            the additional cell-index to highlight
	 */
	public void addHighlightCellIndex(final int iHighlight) {
		// Out-of-range indices are dropped silently; duplicates are not checked, so the same cell
		// can appear more than once.
		if ((iHighlight >= 0) && (iHighlight < getCellCount())) {
			highlightCellIndices.add(iHighlight);
		}
	}

	/**
	 * ensure no cells are rendered highlighted
	 */
	public void clearHighlightCellIndices() {
		highlightCellIndices.clear();
	}

	/**
	 * getter for the image scale to render this grid
	 * 
	 * @return the image scale
	 */
	public int getScale() {
		// The cast holds because the model only ever stores an Integer.
		return (Integer) imageScale.getValue();
	}

	/**
	 * getter for the image scale control used to render this grid
	 * 
	 * @return the image scale control
	 */
	public SpinnerModel getImageScaleSpinnerModel() {
		return imageScale;
	}

	/**
	 * the spinner model for the image scale; the values -1 and 0 are skipped
	 * so the scale steps directly between -2 and 1
	 * 
	 */
	class SpinnerImageScaleModel extends AbstractSpinnerModel {
		/** the version identifier */
		private static final long serialVersionUID = 1L;

		/** the current scale value **/
		private Integer iValue = 1;

		/**
		 * constructs this model.
		 */
		public SpinnerImageScaleModel() {
			// do nothing - default ctor
		}

		/**
		 * Returns the next number in the sequence.
		 * 
		 * @return the next number in the sequence
		 * 
		 * @see javax.swing.SpinnerModel
		 */
		@Override
		public Object getNextValue() {
			iValue = iValue + 1; // no upper-limit
			// Stepping up from -2 gives -1, which is moved on to 1, so -1 and 0 are never reached
			// going up.
			if ((iValue > -2) && (iValue < 1)) {
				iValue = 1;
			}
			fireStateChanged();
			return iValue;
		}

		/**
		 * Returns the previous number in the sequence; stepping down from 1
		 * jumps to -2.
		 * 
		 * @return the previous number
		 * 
		 * @see javax.swing.SpinnerModel
		 */
		@Override
		public Object getPreviousValue() {
			iValue = iValue - 1; // no lower-limit
			// Stepping down from 1 gives 0, which is moved on to -2; there is no lower bound, and
			// Integer overflow is not guarded.
			if ((iValue > -2) && (iValue < 1)) {
				iValue = -2;
			}
			fireStateChanged();
			return iValue;
		}

		/**
		 * Returns the current value.
		 * 
		 * @return the current value
		 * 
		 * @see javax.swing.SpinnerModel
		 */
		@Override
		public Object getValue() {
			return iValue;
		}

		/**
		 * Sets the current value; values from -1 to 1 are stored as 1.
		 * Listeners are notified only when the value changes.
		 * 
		 * @param value
		 *            the new value, an Integer
		 * 
		 * @see javax.swing.SpinnerModel
		 */
		@Override
		public void setValue(final Object value) {
			// A non-Integer value throws ClassCastException and null throws NullPointerException.
			int iVal = (Integer) value;
			// the none option:
			int newValue = (iVal >= -1) && (iVal <= 1) ? 1 : iVal;
			// Compares an Integer with an int, so iValue is unboxed and the comparison is by
			// value, not by identity.
			if (iValue != newValue) {
				iValue = newValue;
				fireStateChanged();
			}
		}
	}
}
