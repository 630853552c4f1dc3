/*
 * Builds the channel-cutting options panel: a row with a fixed-decrement checkbox and text field
 * sits above a warning block about stream data criteria. The constructor seeds both fields from
 * its arguments. It wires the checkbox so that toggling it enables or disables the text field. It
 * normalizes the typed value each time the text field loses focus. Callers read the user's choices
 * afterwards through userFixedDecrement and getFixedDecrement.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.Utils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JChannelCutterOptionsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String OPTIONS_MESSAGE = "<html>The stream adjustment code automatically determines a decrement amount for channel cells (in meters)<br>unless you override it by selecting fixed-depth and specifying a value:</html>";
	private static final String DIALOG_MESSAGE = "<html><b><i>WARNING</i></b><br>Adjusting the current DEM relative to the current Stream Data assumes that current Stream Data meets the following criteria: <br>"
			+ "<ul><li>The stream channel primary outlet (lowest cell) is on an edge of the map.</li><li>No other stream channel cells occupy positions on the edge of the map.</li>" + "<li>Stream channel cells contain decimal values.</li>"
			+ "<li>The integer portion of a stream channel cell value identifies the cell's ID within its channel.</li><li>The decimal portion of a stream channel cell velue identifies the unique stream channel the cell is a member of.</li>"
			+ "<li>Channel cell ID values are sequentially-numbered from outlet (lowest value) to headwater (highest value).</li></ul>"
			+ "If the current Stream Data does not meet these criteria, the results of adjusting the DEM will likely fail.<br>If you are uncertain of the current Stream Data's suitability as a DEM-adjustment guide,<br>click CANCEL and load a Stream Data file that does meet these criteria before proceeding.</html>";

	private double fixedDecrement;
	/**
	 * Kept in step with the checkbox by updateCheckBoxDependentComponents, but userFixedDecrement
	 * reads the checkbox itself rather than this field.
	 */
	private boolean useFixedDecrement;

	private JLabel lblMessage;
	private JLabel lblOptionsMessage;
	private JTextField tbxFixedDecrement;
	private JCheckBox ckbUseFixedDecrement;

	public JChannelCutterOptionsPanel(double fixedDecrement, boolean useFixedDecrement) {
		super();

		this.fixedDecrement = fixedDecrement;
		this.useFixedDecrement = useFixedDecrement;

		lblMessage = new JLabel(DIALOG_MESSAGE);
		lblMessage.setHorizontalAlignment(JLabel.LEFT);

		JPanel dialogPanel = new JPanel();
		// Sets the warning block on the system info background so it stands apart from the options
		// area.
		dialogPanel.setBackground(SystemColor.info);

		dialogPanel.add(lblMessage);

		lblOptionsMessage = new JLabel(OPTIONS_MESSAGE);
		lblOptionsMessage.setHorizontalAlignment(JLabel.LEFT);

		ckbUseFixedDecrement = new JCheckBox("Fixed Decrement Amount (m)");
		ckbUseFixedDecrement.setOpaque(false);
		ckbUseFixedDecrement.setSelected(this.useFixedDecrement);
		ckbUseFixedDecrement.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent event) {
				JChannelCutterOptionsPanel.this.updateCheckBoxDependentComponents();
			}
		});

		int tbxColumns = 10;
		// Shows the starting decrement in its default text form, so an argument of 0.5 appears as
		// "0.5".
		tbxFixedDecrement = new JTextField(String.valueOf(this.getFixedDecrement()), tbxColumns);
		tbxFixedDecrement.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {
				// The typed text is parsed with the current decrement passed as tryParse's second
				// argument.
				double d = Utils.tryParse(JChannelCutterOptionsPanel.this.tbxFixedDecrement.getText(), JChannelCutterOptionsPanel.this.getFixedDecrement());
				// Round to 8 decimals; locale-neutral so parseDouble can read it back
				String dText = String.format(Locale.ROOT, "%1$.8f", d);
				JChannelCutterOptionsPanel.this.setFixedDecrement(Double.parseDouble(dText));
				// Writing the stored value back replaces the typed text with its canonical form,
				// so "1.123456789" becomes 1.12345679 in both the field and the stored decrement.
				JChannelCutterOptionsPanel.this.tbxFixedDecrement.setText(String.valueOf(JChannelCutterOptionsPanel.this.getFixedDecrement()));
			}

			public void focusGained(FocusEvent e) {
			}
		});

		GridBagLayout componentsLayout = new GridBagLayout();
		GridBagConstraints gbc;

		JPanel optionsPanel = new JPanel(componentsLayout);
		optionsPanel.setBackground(SystemColor.controlHighlight);

		// The message spans both columns of row 0; the checkbox and text field share row 1 in
		// columns 0 and 1.
		gbc = createGbc(0, 0, 2, 1);
		optionsPanel.add(lblOptionsMessage, gbc);

		gbc = this.createGbc(0, 1, 1, 1);
		optionsPanel.add(ckbUseFixedDecrement, gbc);

		gbc = this.createGbc(1, 1, 1, 1);
		optionsPanel.add(tbxFixedDecrement, gbc);

		// The 10-pixel vertical gap separates the options area at the top from the warning in the
		// centre.
		this.setLayout(new BorderLayout(0, 10));
		this.add(optionsPanel, BorderLayout.PAGE_START);
		this.add(dialogPanel, BorderLayout.CENTER);

		// Needed once at construction because the item listener fires only on later changes, so
		// the field's enabled state would otherwise ignore the initial selection.
		updateCheckBoxDependentComponents();
	}

	/**
	 * Cells in column 0 fill their area and get weight 0.1. Cells in other columns keep their
	 * natural size, take weight 1.0 and are anchored west. Column 1 therefore receives most spare
	 * width while the text field stays left-aligned.
	 */
	protected GridBagConstraints createGbc(int gridx, int gridy, int gridwidth, int gridheight) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = (gridx == 0) ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
		gbc.weightx = (gridx == 0) ? 0.1 : 1.0;
		gbc.weighty = 1.0;

		return gbc;
	}

	protected void updateCheckBoxDependentComponents() {
		this.useFixedDecrement = this.ckbUseFixedDecrement.isSelected();
		// Disabling the field leaves the stored decrement untouched, so re-checking the box
		// restores the last value.
		this.tbxFixedDecrement.setEnabled(this.useFixedDecrement);
	}

	public boolean userFixedDecrement() {
		return this.ckbUseFixedDecrement.isSelected();
	}

	public double getFixedDecrement() {
		return this.fixedDecrement;
	}

	/**
	 * Stores the value as given; the focus handler is the only caller shown and rounds it first.
	 */
	public void setFixedDecrement(double value) {
		this.fixedDecrement = value;
	}
}
