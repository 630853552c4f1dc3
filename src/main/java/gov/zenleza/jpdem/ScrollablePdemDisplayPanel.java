/*
 * Shows a DEM as one rendered image inside a scroll pane, painted at the panel's top-left corner.
 * The constructor renders once. Later changes to the PdemStateProcessor data, the chosen
 * ImageCreator or the AscGrid overlay appear only after imageUpdate, which rebuilds the image
 * through createNewImage and resizes the panel to match. Until the processor holds data, the
 * default image from MapImagerBase is shown and sets the size. Mouse drags scroll the enclosing
 * viewport, and the Scrollable methods keep the view at the image's own size instead of stretching
 * it to the viewport.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class ScrollablePdemDisplayPanel extends JPanel
		implements Scrollable, MouseMotionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Pixel step for unit scrolling, and the overlap kept on block scrolling; it stays at 1.
	 */
	private int pixelIncrement = 1;
	private BufferedImage defaultImage;
	private BufferedImage demImage;
	/**
	 * Both origin fields are reset to 0 on every paint, so the image is always drawn at the
	 * top-left.
	 */
	private int imageOriginX;
	private int imageOriginY;
	/**
	 * Picks the renderer in createNewImage; a change takes effect only at the next imageUpdate.
	 */
	private ImageCreator imageSelector;
	
	private PdemStateProcessor pds;
	private AscGrid ascGrid;

	/**
	 * Each constant names one renderer branch in createNewImage. The tooltip texts are set in the
	 * static block, which runs after all the constants exist.
	 */
	public enum ImageCreator {
		Standard, Contour, SimpleHSB, Difference, FiveColorMap;
		private String htmlToolTipText;
		static {
			Standard.htmlToolTipText = "<html>Renders cells in red-scale shading based on cell values.<br>"
					+ "If flow accumulation is available, shifts to grey-scale shading<br>"
					+ "with black-to-white indicating low-to-high flow accumulation values.<br>"
					+ "If delination information is available, the current watershed is overlaid<br>"
					+ "in red/blue shading, based on flow accumulation values.</html>";
			
			Contour.htmlToolTipText = "<html>Renders cells in grayscale, grouped by value into 16 level.<br>"
					+ "Black = lowest values, White = highest values, Blue = NoData Value.<br>"
					+ "In conjunction with Standard mode this mode may help visualize DEM topography.</html>";
			
			SimpleHSB.htmlToolTipText = "<html>Renders cells with Hue-Saturation-Brightness colors based on cell values.<br>"
					+ "May provide better contrast for maps with a few distinct values that are close in magnitude.<br>"
					+ "(For example: a cover ID or soil ID map.)<br>"
					+ "Does not usually provide improved rendering for a typical DEM map.</html>";
		
			Difference.htmlToolTipText = "<html>Special rendering mode for rendering the result of a difference operation on two DEM maps.<br>"
					+ "Outlet cell is grey, nodata cells are black, zero difference (value == 0) cells are white.<br>"
					+ "Negative-value cells are rendered in red-scale shading (darker red == more negative).<br>"
					+ "Postive-value cells are rendered in green-scale shading (darker green == more positive).<br>"
					+ "Does not usually provide improved rendering for a typical DEM map.</html>";
		
			FiveColorMap.htmlToolTipText = "<html>Groups cells by their integer (truncated if floating-point) values and attempts a five-color mapping<br>"
					+ "based on those cell groupings.  May work well for visualizing cover ID or soil ID maps.<br>"
					+ "Outlet cell is white, nodata cells are black.<br>"
					+ "Does not usually provide improved rendering for a typical DEM map.<br>"
					+ "The five-color algorithm may fail on some maps; failure to find a unique color yields gray cells<br>"
					+ "wherever the five-color algorithm breaks down.</html>";
		
		}

		public String getHtmlToolTipText() {
			return htmlToolTipText;
		}
	}

	public ScrollablePdemDisplayPanel(PdemStateProcessor pds) {
		super();
		this.pds = pds;
		this.ascGrid = null;

		this.setAutoscrolls(true); // enable synthetic drag events
		this.addMouseMotionListener(this); // handle mouse drags

		imageSelector = ImageCreator.Standard;
		defaultImage = createDefaultImage();
		demImage = createNewImage(null);
		// The size is taken once the image it measures exists.
		this.setPreferredSize(getImageSize());
	}

	/**
	 * True only when a processor is present and reports data; otherwise the default image is used.
	 */
	public boolean hasImage() {
		if((pds == null) || (!pds.hasData())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Size of the image on show. With no data and no default image it falls back to 300 by 300.
	 */
	protected Dimension getImageSize() {
		int w = 300;
		int h = 300;
		if(hasImage()) {
			w = demImage.getWidth();
			h = demImage.getHeight();
		}
		else if(defaultImage != null) {
			w =  defaultImage.getWidth();
			h =  defaultImage.getHeight();
		}
		return new Dimension(w,h);
	}

	public ScrollablePdemDisplayPanel.ImageCreator getImageSelector() {
		return imageSelector;
	}

	/**
	 * Only stores the choice; call imageUpdate to re-render with it.
	 */
	public void setImageSelector(ScrollablePdemDisplayPanel.ImageCreator imageSelector) {
		this.imageSelector = imageSelector;
	}

	/**
	 * Only the Standard renderer reads this overlay, at the next rebuild.
	 */
	public void setAsciiGridOverlay(AscGrid ascGrid) {
		this.ascGrid = ascGrid;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Rectangle r = new Rectangle(e.getX(), e.getY(), 1, 1);
		scrollRectToVisible(r);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		//noop
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getImageSize();
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		int currentPosition = 0;
		if (orientation == SwingConstants.HORIZONTAL)
			currentPosition = visibleRect.x;
		else
			currentPosition = visibleRect.y;

		// Return the number of pixels between currentPosition
		// and the nearest tick mark in the indicated direction.
		if (direction < 0) {
			int newPosition = currentPosition - (currentPosition / pixelIncrement) * pixelIncrement;
			return (newPosition == 0) ? pixelIncrement : newPosition;
		} else {
			return ((currentPosition / pixelIncrement) + 1) * pixelIncrement - currentPosition;
		}
	}

	/**
	 * A 400-pixel visible width scrolls by 399, leaving one pixel of overlap.
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		int currentLength = 0;
		if (orientation == SwingConstants.HORIZONTAL)
			currentLength = visibleRect.width;
		else
			currentLength = visibleRect.height;

		// Scroll by the visible length less one pixel increment.
		return currentLength - pixelIncrement;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g;
		imageOriginX = 0;
		imageOriginY = 0;
		
		// Drawn unscaled with no image observer; the panel's size, set from the image, decides how
		// much is scrollable.
		g2.drawImage(demImage, imageOriginX, imageOriginY, null);
		
	}

	/**
	 * Rebuilds from the current processor state. Setting both preferred and actual size lets the
	 * enclosing scroll pane pick up the new extent before the repaint.
	 */
	public void imageUpdate(List<Integer> highlightIndices) {
		demImage = createNewImage(highlightIndices);
		this.setPreferredSize(getImageSize());
		this.setSize(getImageSize());
		this.repaint();
	}
	
	/**
	 * Returns the field itself, so the caller shares the image the panel paints.
	 */
	public BufferedImage getCurrentImage() {
		return demImage;
	}

	/**
	 * A new imager instance is made on every call. Highlights are taken from
	 * pds.getHighlightCellIndices(). Any selector not matched above, Standard included, goes to
	 * the standard view with the AscGrid overlay.
	 */
	private BufferedImage createNewImage(List<Integer> highlightIndices) {
		BufferedImage newImage;
		if (hasImage()) {
			
			if (imageSelector == ImageCreator.SimpleHSB) {
				newImage = new MapImagerSimpleHsb().createMapImage(pds, pds.getHighlightCellIndices());
			} else if (imageSelector == ImageCreator.Difference) {
				newImage = new MapImagerDifferenceValues().createMapImage(pds, pds.getHighlightCellIndices());
			} else if (imageSelector == ImageCreator.FiveColorMap) {
				newImage = new MapImagerFiveColorAlgorithm().createMapImage(pds, pds.getHighlightCellIndices());
			} else if (imageSelector == ImageCreator.Contour) {
				newImage = new MapImagerGrayscaleContour().createMapImage(pds, pds.getHighlightCellIndices());
			} else {
				MapImagerStandardView mapImager = new MapImagerStandardView();
				mapImager.setAscGridForOverlay(ascGrid);
				newImage = mapImager.createMapImage(pds, pds.getHighlightCellIndices());
			}

		} else {
			newImage = defaultImage;
		}

		return newImage;
	}

	private BufferedImage createDefaultImage() {
		return new MapImagerBase().createMapImage(null, null);
	}
}
