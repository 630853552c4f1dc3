/*
 * Extends the DEM run state with display and control settings: a processing flag, an overlay
 * switch for computation-domain cells, a list of cells to highlight, a flow-accumulation threshold
 * with its enable flag and linear or log context, and an image scale held in a Swing spinner
 * model. setToEmpty resets all of these after the base state. load also resets the scale to 1.
 * Both domain-setting overrides switch the overlay on exactly when the base class reports a domain
 * is set.
 */
package gov.zenleza.jpdem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractSpinnerModel;
import javax.swing.SpinnerModel;

/**
 * State object to hold and maintain the internal variables used in a pit-filling DEM run
 */
public class PdemStateProcessor extends PdemState
{
	/**
	 * Stored and returned only; nothing in this class uses it to change how faccThreshold is read.
	 */
	public enum FaccThresholdContext
	{
		Linear,
		Log,
	}
	
	/**
	 * Assigned by a field initializer, which runs after the superclass constructor, so an override
	 * invoked before then sees null; setToEmpty and load check for that.
	 */
	protected SpinnerModel imageScale = new SpinnerImageScaleModel();
	
	/**
	 * Accessed only through the synchronized getter and setter, unlike the other fields.
	 */
	private boolean processingDem;
	public boolean showDmCells;
	/**
	 * Public and returned directly by getHighlightCellIndices, so outside code can add entries
	 * without the range check in addHighlightCellIndex.
	 */
	public List<Integer> highlightCellIndices;

	private double faccThreshold;
	private boolean useFaccThreshold;
	private FaccThresholdContext currentFaccThresholdContext;
	
	/** Constructor instantiates and initializes instance variables to consistent default values */
	public PdemStateProcessor()
	{
		setToEmpty();
	}

	@Override
	public void setToEmpty()
	{
		// Base state is reset first. The scale then returns to 1, and setValue notifies listeners
		// only if it was not already 1.
		super.setToEmpty();
		if (imageScale != null)
		{
			imageScale.setValue(1);
		}
		showDmCells = false;
		highlightCellIndices = new ArrayList<>();
		setIsProcessingDem(false);
		faccThreshold = 0;
		useFaccThreshold = false;
		currentFaccThresholdContext = FaccThresholdContext.Linear;
	}
	
	public synchronized boolean isProcessingDem()
	{
		return processingDem;
	}

	public synchronized void setIsProcessingDem(boolean processing)
	{
		processingDem = processing;
	}

	@Override
	public void load(File demFile) throws Exception
	{
		super.load(demFile);
		if (imageScale != null)
		{
			imageScale.setValue(1);
		}
	}
	
	@Override
	public void doSetComputationDomain()
	{
		super.doSetComputationDomain();
		// The overlay follows the outcome: on if a domain was set, off otherwise.
		enableDmCellsOverlay(isComputationDomainSet());
	}

	@Override
	public void doSetComputationDomain(int borderValue, File dmBitMaskFileFullName)
	{
		super.doSetComputationDomain(borderValue, dmBitMaskFileFullName);
		enableDmCellsOverlay(isComputationDomainSet());
	}
	
	public void enableDmCellsOverlay(boolean showDmCells)
	{
		this.showDmCells = showDmCells;
	}
	
	public boolean highlightDmCells()
	{
		// Both conditions are needed: the overlay flag alone is not enough when no domain has been
		// set.
		if (isComputationDomainSet() && showDmCells)
		{
			return true;
		}
		return false;
	}
	
	public List<Integer> getHighlightCellIndices()
	{
		return highlightCellIndices;
	}
	
	public void addRangeHighlightCellIndices(Iterable<Integer> highlightIndices)
	{
		for (int iHighlight : highlightIndices)
		{
			addHighlightCellIndex(iHighlight);
		}
	}
	
	public void addHighlightCellIndex(int iHighlight)
	{
		// Indices outside 0 to getCellCount()-1 are dropped silently, while duplicates are kept,
		// so one cell can appear several times.
		if (iHighlight >= 0 && iHighlight < getCellCount())
		{
			highlightCellIndices.add(iHighlight);
		}
	}
	
	public void clearHighlightCellIndices()
	{
		highlightCellIndices.clear();
	}
	
	public double getFaccThreshold()
	{
		return faccThreshold;
	}
	
	public void setFaccThreshold(double thresholdValue)
	{
		faccThreshold = thresholdValue;
	}

	public boolean getFaccThresholdEnabled()
	{
		return useFaccThreshold;
	}
	
	public void setFaccThresholdEnabled(boolean enabled)
	{
		useFaccThreshold = enabled;
	}
	
	public FaccThresholdContext getFaccThresholdContext()
	{
		return currentFaccThresholdContext;
	}
	
	public void setFaccThresholdContext(FaccThresholdContext thresholdContext)
	{
		currentFaccThresholdContext = thresholdContext;
	}

	public int getScale()
	{
		// The model only ever stores Integer values, so this unboxes the current scale.
		return (int)imageScale.getValue();
	}
	
	public SpinnerModel getImageScaleSpinnerModel()
	{
		return imageScale;
	}

	class SpinnerImageScaleModel extends AbstractSpinnerModel
	{
		private static final long serialVersionUID = 1L;
		private Integer iValue = 1;
		
		public SpinnerImageScaleModel()
		{
		}
		
		@Override
		public Object getNextValue()
		{
			iValue++;
			// Only -1 and 0 fall in this range, so stepping up from -2 gives -1, which is pushed
			// to 1; the sequence runs -3, -2, 1, 2 and never rests on -1 or 0.
			if ((iValue > -2) && (iValue < 1))
			{
				iValue = 1;
			}
			fireStateChanged();
			return iValue;
		}

		@Override
		public Object getPreviousValue()
		{
			iValue--;
			// Mirror of getNextValue: stepping down from 1 gives 0, which jumps to -2.
			if ((iValue > -2) && (iValue < 1))
			{
				iValue = -2;
			}
			fireStateChanged();
			return iValue;
		}

		@Override
		public Object getValue()
		{
			return iValue;
		}

		@Override
		public void setValue(Object value)
		{
			int iVal = ((Integer)value);
			// Any requested value from -1 to 1 becomes 1: setValue(0) stores 1 and setValue(-2)
			// stores -2. A non-Integer argument throws ClassCastException.
			int newValue = ((iVal >= -1) && (iVal <= 1)) ? 1 : iVal;
			// Comparing Integer with int unboxes, so this is a numeric test, and listeners hear
			// only about real changes.
			if (iValue != newValue)
			{	
				iValue = newValue;
				fireStateChanged();
			}
		}
	}
}
