/*
 * Wraps a PdemStateProcessor in a Swing panel. The processor's rendered image sits in a scroll
 * pane, with a control bar above for image scale, the flow-accumulation threshold and outlet
 * coordinates, and an info bar below for watershed area and status. Each user edit goes to a
 * setter that writes the value into the shared processor, calls imageUpdate to re-render with the
 * processor's highlight cells, and then rewrites the text fields from the processor. Mouse presses
 * on the image open a per-cell popup menu for choosing outlets, but only while getOutletEnabled
 * holds. ctrlStateUpdate runs at the end of construction and resyncs widget values and enabled
 * states from the processor.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;
import gov.zenleza.velmautils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Java Panel wrapper for a PdemStateProcessor.  This class manages
 *  selection of various landscape image displays from the loaded DEM data
 *  and the application of basic processing options.
 */
public class JPdemPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String FACC_THRESHOLD_TOOLTIP_HTML =
	    		  "<html>When selected, changes Standard Image color display behavior.<br>"
	    		+ "Cells with flow accumulation values at or above the specified threshold<br>"
	    		+ "are displayed as bright red pixels, cells below threshold are displayed<br>"
	    		+ "as normal grey-scale pixels, and any delineation information is suppressed.<br>"
	    		+ "When there is not flow accumulation data, the flow accumulation has no effect,<br>"
	    		+ "and display options other than the standard ignore it.<br></html>";

	private static final String OUTLET_X_TOOLTIP_HTML =
	    		  "<html>The currently-specified outlet cell's (zero-based) X-coordinate.</html>";

	private static final String OUTLET_Y_TOOLTIP_HTML =
	    		  "<html>The currently-specified outlet cell's (zero-based) Y-coordinate.</html>";

	private static final String OUTLET_I_TOOLTIP_HTML =
	    		  "<html>The currently-specified outlet cell's (zero-based) linear index number.<br>"
	    		+ "Cell indices begin with the upper-left corner of the grid map, and are ordered<br>"
	    		+ "left-to-right across columns (x-axis), and top-to-bottom down the rows (y-axis)<br>"
	    		+ "from that upper-left origin cell.<br><i>"
	    		+ "(A value of -1 indicates no outlet has been specified yet.</i>)<br></html>";

	/**
	 * Background of the cell-description header label at the top of the popup menu.
	 */
	private static final Color headerBackgroundColor = new Color(173, 216, 230);

	/**
	 * Choices offered by the threshold-context combo box, listed in display order.
	 */
	private static final PdemStateProcessor.FaccThresholdContext[] faccThresholdOptions = {
			PdemStateProcessor.FaccThresholdContext.Linear,
			PdemStateProcessor.FaccThresholdContext.Log };

	private JPanel ctrlPanel;
	private JLabel lblScale;
	private JSpinner scaleSpinner;
	private JCheckBox ckbFaccThreshold;
	private JComboBox<PdemStateProcessor.FaccThresholdContext> cbxFaccThreshold;
	private JTextField tbxFaccThreshold;
	private JLabel lblOutletX;
	private JLabel lblOutletY;
	private JLabel lblOutletI;
	private JTextField tbxOutletX;
	private JTextField tbxOutletY;
	private JTextField tbxOutletI;
	private JLabel lblWatershedArea;
	private JLabel lblStatus;
	private JPopupMenu mnuPopInfo;
	private JPanel infoPanel;
	private JScrollPane pdsScroller;
	private ScrollablePdemDisplayPanel pdsImager;
	/**
	 * Shared with pdsImager; every value this panel shows is read back from this processor rather
	 * than kept in a field here.
	 */
	private PdemStateProcessor pds;

	/**
	 * @param pds  A PdemStateProcessor that this panel will wrap and manage.
	 */
	public JPdemPanel(PdemStateProcessor pds) {
		// Assigned first because the getters called while building the widgets, such as
		// getOutletXText, read pds.
		this.pds = pds;

		// image display region
		pdsImager  = new ScrollablePdemDisplayPanel(this.pds);
		// A press opens the cell popup and a release hides it; both do nothing unless the
		// processor has data and is not busy processing.
		pdsImager.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				if (getOutletEnabled()) {
					showPopInfo(e);
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (getOutletEnabled()) {
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (getOutletEnabled()) {
					hidePopInfo(e);
				}
			}

		});

		// The scroll pane lets images larger than the viewport be panned.
		pdsScroller = new JScrollPane(pdsImager);


		// building the image control panel and status bar
		lblOutletX = new JLabel("Outlet X=");
		lblOutletX.setToolTipText(OUTLET_X_TOOLTIP_HTML);
		tbxOutletX = new JTextField(4);
		tbxOutletX.setToolTipText(OUTLET_X_TOOLTIP_HTML);
		tbxOutletX.setMinimumSize(new Dimension(40,24));
		tbxOutletX.setMaximumSize(new Dimension(40,40));
		// Pressing Enter in the X field commits through setOutlet(), which also reads the Y field,
		// so both coordinates are applied together.
		tbxOutletX.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setOutlet();
			}

		});
		// Losing focus clears the selection and commits the edit, so tabbing away applies it;
		// gaining focus selects all the text so typing replaces it.
		tbxOutletX.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent event) {
				tbxOutletX.select(0, 0);
				setOutlet();
			}

			@Override
			public void focusGained(FocusEvent event) {
				tbxOutletX.selectAll();
			}

		});
		tbxOutletX.setText(getOutletXText());
		lblOutletY = new JLabel("Y=");
		lblOutletY.setToolTipText(OUTLET_Y_TOOLTIP_HTML);
		tbxOutletY = new JTextField(4);
		tbxOutletY.setToolTipText(OUTLET_Y_TOOLTIP_HTML);
		tbxOutletY.setMinimumSize(new Dimension(40,24));
		tbxOutletY.setMaximumSize(new Dimension(40,40));
		tbxOutletY.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setOutlet();
			}


		});
		tbxOutletY.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent event) {
				tbxOutletY.select(0, 0);
				setOutlet();
			}

			@Override
			public void focusGained(FocusEvent event) {
				tbxOutletY.selectAll();
			}

		});
		tbxOutletY.setText(getOutletYText());
		lblOutletI = new JLabel("i=");
		lblOutletI.setToolTipText(OUTLET_I_TOOLTIP_HTML);
		tbxOutletI = new JTextField(6);
		tbxOutletI.setToolTipText(OUTLET_I_TOOLTIP_HTML);
		tbxOutletI.setMinimumSize(new Dimension(60,24));
		tbxOutletI.setMaximumSize(new Dimension(60,40));
		tbxOutletI.setText(getOutletIText());
		// Read-only because the index is derived from X and Y; setOutlet(int, int) refreshes it
		// after each outlet change.
		tbxOutletI.setEditable(false);

		ckbFaccThreshold = new JCheckBox("Facc Threshold", pds.getFaccThresholdEnabled());
		ckbFaccThreshold.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				setFaccThresholdEnabled(ckbFaccThreshold.isSelected());
			}
		});
		ckbFaccThreshold.setToolTipText(FACC_THRESHOLD_TOOLTIP_HTML);

		// The initial selection is made before the listener is attached, so building the panel
		// does not call setFaccThresholdContext.
		cbxFaccThreshold = new JComboBox<PdemStateProcessor.FaccThresholdContext>(faccThresholdOptions);
		cbxFaccThreshold.setEditable(false);
		cbxFaccThreshold.setSelectedItem(pds.getFaccThresholdContext());
		cbxFaccThreshold.setMinimumSize(new Dimension(65,24));
		cbxFaccThreshold.setMaximumSize(new Dimension(65,40));
		cbxFaccThreshold.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setFaccThresholdContext((PdemStateProcessor.FaccThresholdContext)cbxFaccThreshold.getSelectedItem());
				// Changing the context alone does not redraw, so the current threshold text is
				// re-applied through setFaccThreshold, which redraws; if the field is empty,
				// nothing is redrawn. tbxFaccThreshold is assigned below, but this listener runs
				// only after construction.
				if (!tbxFaccThreshold.getText().isEmpty()) {
					setFaccThreshold(tbxFaccThreshold.getText());
				}
			}
		});
		cbxFaccThreshold.setToolTipText(FACC_THRESHOLD_TOOLTIP_HTML);

		// No initial text is set here; ctrlStateUpdate fills it in at the end of the constructor.
		tbxFaccThreshold = new JTextField(8);
		tbxFaccThreshold.setMinimumSize(new Dimension(80,24));
		tbxFaccThreshold.setMaximumSize(new Dimension(80,40));
		tbxFaccThreshold.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setFaccThreshold(tbxFaccThreshold.getText());
			}


		});
		tbxFaccThreshold.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent event) {
				tbxFaccThreshold.select(0, 0);
				// The current threshold is passed to Utils.tryParse as its default argument, and
				// the field is rewritten afterwards with the stored value.
				setFaccThreshold(tbxFaccThreshold.getText());
			}

			@Override
			public void focusGained(FocusEvent event) {
				tbxFaccThreshold.selectAll();
			}

		});
		ckbFaccThreshold.setToolTipText(FACC_THRESHOLD_TOOLTIP_HTML);
		

		lblScale = new JLabel("Image Scale");
		// The processor owns the spinner model and so holds the scale; this listener only triggers
		// a redraw after each change.
		SpinnerModel spinModel = pds.getImageScaleSpinnerModel();
		spinModel.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent evt) {
				imageUpdate();
			}

		});
		scaleSpinner = new JSpinner(spinModel);
		scaleSpinner.setMinimumSize(new Dimension(60, 24));
		scaleSpinner.setMaximumSize(new Dimension(60, 24));
		JFormattedTextField scaleTextField = ((JSpinner.DefaultEditor)scaleSpinner.getEditor()).getTextField();
		// The text is not editable, so the scale changes only through the spinner arrows.
		scaleTextField.setEditable(false);
		scaleTextField.setColumns(2);
		scaleTextField.setHorizontalAlignment(SwingConstants.CENTER);

		ctrlPanel = new JPanel();
		// In the line-axis box, the two glue areas split the bar into scale controls at the left,
		// threshold controls in the middle and outlet fields at the right.
		BoxLayout ctrlBox = new BoxLayout(ctrlPanel, BoxLayout.LINE_AXIS);
		ctrlPanel.setLayout(ctrlBox);
		ctrlPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		ctrlPanel.add(lblScale);
		ctrlPanel.add(Box.createRigidArea(new Dimension(2, 0)));
		ctrlPanel.add(scaleSpinner);
		ctrlPanel.add(Box.createGlue());
		ctrlPanel.add(ckbFaccThreshold);
		ctrlPanel.add(cbxFaccThreshold);
		ctrlPanel.add(tbxFaccThreshold);
		ctrlPanel.add(Box.createGlue());
		ctrlPanel.add(lblOutletX);
		ctrlPanel.add(tbxOutletX);
		ctrlPanel.add(Box.createRigidArea(new Dimension(2, 0)));
		ctrlPanel.add(lblOutletY);
		ctrlPanel.add(tbxOutletY);
		ctrlPanel.add(Box.createRigidArea(new Dimension(2, 0)));
		ctrlPanel.add(lblOutletI);
		ctrlPanel.add(tbxOutletI);
		ctrlPanel.add(Box.createRigidArea(new Dimension(1, 0)));


		lblWatershedArea = new JLabel(getWatershedLabelText());
		lblStatus = new JLabel(getStatusText());

		infoPanel = new JPanel();
		BoxLayout infoBox = new BoxLayout(infoPanel, BoxLayout.LINE_AXIS);
		infoPanel.setLayout(infoBox);
		infoPanel.add(Box.createRigidArea(new Dimension(2, 0)));
		infoPanel.add(lblWatershedArea);
		infoPanel.add(Box.createGlue());
		infoPanel.add(lblStatus);
		infoPanel.add(Box.createRigidArea(new Dimension(2, 0)));

		// assemble final layout
		this.setLayout(new BorderLayout());
		this.add(pdsScroller, BorderLayout.CENTER);
		this.add(ctrlPanel, BorderLayout.PAGE_START);
		this.add(infoPanel, BorderLayout.PAGE_END);

		// initialize popup menu
		mnuPopInfo = new JPopupMenu();
		// The menu is created once; showPopInfo empties and refills it on each press.
		mnuPopInfo.setBorder(new TitledBorder("Cell Menu"));

		// cosmetic updates
		ctrlStateUpdate();
	}

	/**
	 * Update the current image shown in the PDsImager panel.
	 */
	public void imageUpdate() {
		// Highlight indices are fetched from the processor on every redraw. The watershed label is
		// refreshed too, because outlet and threshold changes alter the delineated cell count.
		pdsImager.imageUpdate(pds.getHighlightCellIndices());
		lblWatershedArea.setText(getWatershedLabelText());
	}

	/**
	 * Update the control panel's user widget system states.
	 */
	public void ctrlStateUpdate() {
		// outletEnabled gates every threshold and outlet widget; the combo box and threshold field
		// also need the threshold flag. For example, with data loaded, no processing and the
		// threshold off, only the checkbox and outlet widgets are enabled.
		boolean outletEnabled =  getOutletEnabled();
		boolean faccThresholdEnabled = pds.getFaccThresholdEnabled();
		ckbFaccThreshold.setSelected(faccThresholdEnabled);
		cbxFaccThreshold.setSelectedItem(getFaccThresholdContext());
		tbxFaccThreshold.setText(getFaccThresholdText());
		tbxOutletX.setText(getOutletXText());
		tbxOutletY.setText(getOutletYText());

		ckbFaccThreshold.setEnabled(outletEnabled);
		cbxFaccThreshold.setEnabled(outletEnabled && faccThresholdEnabled);
		tbxFaccThreshold.setEnabled(outletEnabled && faccThresholdEnabled);
		lblOutletX.setEnabled(outletEnabled);
		tbxOutletX.setEnabled(outletEnabled);
		lblOutletY.setEnabled(outletEnabled);
		tbxOutletY.setEnabled(outletEnabled);
		lblOutletI.setEnabled(outletEnabled);
		tbxOutletI.setEnabled(outletEnabled);

		UpdateStatusIndicator();
	}

	/**
	 * Convenience helper for writing PDEM images to disk.
	 * 
	 * @param targetFile  file to write output to
	 * @param formatName  format to use for output
	 * @throws IOException from ImageIO.write()
	 */
	public void saveCurrentImage(File targetFile, String formatName) throws IOException {
		BufferedImage outImage;
		// For "jpg" in any letter case, the image is redrawn into a TYPE_INT_RGB buffer, which has
		// no alpha channel; other formats are written as is. "jpeg" does not match this test.
		if(formatName.toLowerCase().equals("jpg")) {
			BufferedImage curImage = pdsImager.getCurrentImage();
			outImage = new BufferedImage(curImage.getWidth(), curImage.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = outImage.createGraphics();
			g2.drawRenderedImage(curImage, null);
		}
		else {
			outImage = pdsImager.getCurrentImage();
		}
		// IOException from ImageIO.write propagates to the caller.
		ImageIO.write(outImage, formatName, targetFile);
	}

	protected void cancelDemProcessing() {
		if (this.pds !=null) {
			// Clears the processor's processing flag; does nothing when no processor is attached.
			pds.setIsProcessingDem(false);
		}
	}
	protected boolean getOutletEnabled() {
		// True only when a processor is attached, holds data and is not processing.
		if (pds != null && pds.hasData() && !pds.isProcessingDem()) {
			return true;
		}
		else {
			return false;
		}
	}

	protected String getWatershedLabelText() {
		// Count as text, area to five decimals; for example, 120 cells and 3600.5 give "Watershed
		// Area: 120 cells = 3600.50000 meters^2".
		return String.format("Watershed Area: %1$s cells = %2$.5f meters^2", pds.getDelineatedCellCount(),pds.getWatershedAreaSqMeters());
	}

	protected void UpdateStatusIndicator() {
		// The label is opaque only while processing, so the orange background shows; otherwise it
		// is transparent over the panel.
		lblStatus.setOpaque(pds.isProcessingDem());
		lblStatus.setBackground(pds.isProcessingDem() ? Color.ORANGE : SystemColor.control);
		lblStatus.setText(getStatusText());
	}

	/**
	 * Precedence: processing overrides data availability, which overrides the no-data default.
	 */
	protected String getStatusText() {
		String statusText = "No DEM Data Loaded";
		if (pds.hasData()){
			statusText = "DEM Data Available";
		}
		if (pds.isProcessingDem()) {
			statusText = "///// WORKING /////";
		}
		return statusText;
	}

	protected String getFaccThresholdText() {
		// At most eight fraction digits with trailing zeros dropped: 12.5 gives "12.5", 100.0
		// gives "100" and 0.000000001 rounds to "0".
		DecimalFormat df = new DecimalFormat("0.########");
		return df.format(pds.getFaccThreshold());
	}

	protected void setFaccThreshold(String thresholdText) {
		// The current threshold is passed to Utils.tryParse as its default argument.
		double newThreshold = Utils.tryParse(thresholdText, pds.getFaccThreshold());
		pds.setFaccThreshold(newThreshold);
		imageUpdate();
		// Rewritten from the processor so the field shows the stored, formatted value.
		tbxFaccThreshold.setText(getFaccThresholdText());
	}

	protected void setFaccThresholdEnabled(boolean enabled) {
		pds.setFaccThresholdEnabled(enabled);
		// Enables the combo box and field from the flag alone, without the outletEnabled test in
		// ctrlStateUpdate; it is only reached from the checkbox, which is itself disabled unless
		// outletEnabled holds.
		cbxFaccThreshold.setEnabled(enabled);
		tbxFaccThreshold.setEnabled(enabled);
		imageUpdate();
	}

	protected PdemStateProcessor.FaccThresholdContext getFaccThresholdContext() {
		return pds.getFaccThresholdContext();
	}

	protected void setFaccThresholdContext(PdemStateProcessor.FaccThresholdContext thresholdContext) {
		// No redraw here; the combo box listener redraws through setFaccThreshold.
		pds.setFaccThresholdContext(thresholdContext);
	}

	protected String getOutletXText() {
		return Integer.toString(pds.getOutletX());
	}

	protected String getOutletYText() {
		return Integer.toString(pds.getOutletY());
	}

	protected String getOutletIText() {
		// The processor converts X and Y to the linear index shown in the read-only field.
		return Integer.toString(pds.getCellIndex(pds.getOutletX(), pds.getOutletY()));
	}



	protected void setOutlet() {
		// Both fields are read whichever one triggered the commit; the current outlet coordinates
		// are passed to Utils.tryParse as defaults.
		int outletX = Utils.tryParse(tbxOutletX.getText(),pds.getOutletX());
		int outletY = Utils.tryParse(tbxOutletY.getText(), pds.getOutletY());
		setOutlet(outletX, outletY);
	}

	protected void showPopInfo(MouseEvent e) {
		int xPos = e.getX();
		int yPos = e.getY();
		// Converts panel pixels to grid cells. A scale above 1 divides and one below -1
		// multiplies, while -1, 0 and 1 leave pixels unchanged. For example, with scale 4, a press
		// at (10, 21) gives cell (2, 5); with scale -3, it gives (30, 63).
		int scale = pds.getScale();
		if (scale < -1) {
			xPos *= Math.abs(scale);
			yPos *= Math.abs(scale);
		}
		else if (scale > 1) {
			xPos /= scale;
			yPos /= scale;
		}


		// only act when the mouse click falls within a current valid data cell
		if (xPos < pds.getColCount() && yPos < pds.getRowCount()) {

			// capturing the cell position to be final for use below
			final int xCell = xPos;
			// Final copies so the anonymous menu listeners below can capture the cell.
			final int yCell = yPos;

			// clearing the previous menu grouping which was shown
			mnuPopInfo.removeAll();

			// menu header displaying identifying information about the selected cell
			String cellStateText = pds.getCellStateText(pds.getCellIndex(xPos, yPos));
			// The header shows the processor's description of the pressed cell.
			JLabel lblHeader = new JLabel(cellStateText);
			lblHeader.setOpaque(true);
			lblHeader.setBackground(headerBackgroundColor);
			lblHeader.setFont(Font.decode("Monospaced"));

			mnuPopInfo.add(lblHeader);
			mnuPopInfo.addSeparator();


			// menu items for setting the primary outlet
			JMenuItem miSetPrimeOutlet = new JMenuItem("Set As Primary Outlet");
			miSetPrimeOutlet.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					setOutlet(xCell, yCell);
				}

			});
			mnuPopInfo.add(miSetPrimeOutlet);

			mnuPopInfo.addSeparator();


			// menu item driven additions and removals to the set of reach map outlets
			if (pds.isOutletCached(pds.getCellIndex(xCell, yCell))) {
				JMenuItem miRemoveOutletFromCache = new JMenuItem("Remove From Reach Map Outlets Set");
				miRemoveOutletFromCache.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent event) {
						removeOutlet(xCell, yCell);
					}

				});
				mnuPopInfo.add(miRemoveOutletFromCache);
			}
			else {
				JMenuItem miAddOutletToCache = new JMenuItem("Add To Reach Map Outlets Set");
				miAddOutletToCache.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent event) {
						addOutlet(xCell, yCell);
					}

				});
				mnuPopInfo.add(miAddOutletToCache);
			}



			// and display now that everything is in place
			mnuPopInfo.show(e.getComponent(), e.getX() + 2, e.getY() + 2);
		}

	}

	protected void hidePopInfo(MouseEvent e) {
		mnuPopInfo.setVisible(false);
	}

	protected void setOutlet(int outletX, int outletY) {
		// X and Y are stored before the redraw, and the fields are then rewritten from the
		// processor so they show the values it actually holds.
		pds.setOutletX(outletX);
		pds.setOutletY(outletY);
		imageUpdate();
		tbxOutletX.setText(getOutletXText());
		tbxOutletY.setText(getOutletYText());
		tbxOutletI.setText(getOutletIText());
		lblWatershedArea.setText(getWatershedLabelText());
	}

	protected void addOutlet(int outletX, int outletY) {
		// The cell is converted to its linear index before being added to the outlet set; the
		// redraw then reflects the change.
		pds.addOutletCell(pds.getCellIndex(outletX, outletY));
		imageUpdate();
	}
	protected void removeOutlet(int outletX, int outletY) {
		// Same index conversion as addOutlet, removing the cell from the outlet set.
		pds.removeOutletCell(pds.getCellIndex(outletX, outletY));
		imageUpdate();
	}

	/**
	 * Changes which image the imager renders and redraws straight away.
	 */
	public void setImageSelector(ScrollablePdemDisplayPanel.ImageCreator imageSelector) {
		pdsImager.setImageSelector(imageSelector);
		imageUpdate();
	}

	/**
	 * Set a provided AscGrid instance to be drawn over the current Pdem Image.
	 * @param ascGrid  The grid to display.
	 */
	public void setAsciiGridOverlay(AscGrid ascGrid) {
		// The overlay goes to the imager, and the redraw shows it at once.
		pdsImager.setAsciiGridOverlay(ascGrid);
		imageUpdate();
	}

	public ScrollablePdemDisplayPanel.ImageCreator getImageSelector() {
		// Returns the image creator the imager currently uses.
		return pdsImager.getImageSelector();
	}
}
