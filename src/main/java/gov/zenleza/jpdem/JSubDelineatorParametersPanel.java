package gov.zenleza.jpdem;

import gov.zenleza.velmautils.Utils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Presents a Swing JPanel that lets users "see" and make requested changes to
 * various parameter values that are used by the subdelineator. 
 * <p>
 * The panel exposes the initial outlet cell indices, and three threshold
 * parameter values used by the automatic subdelineation process.
 * <p>
 * Each of the modifiable controls implement the FocusListener interface; that is
 * the methodology used to update modified values. These user-defined values are all
 * "transient": they are only stored in this panel and read back via its getters.
 */
public class JSubDelineatorParametersPanel extends JPanel 
{
private static final long serialVersionUID = 1L;

// transient values
private int xOutlet;
private int yOutlet;
private double minFaccThreshold;
private double maxFaccThreshold;
private int absoluteMinFacc;

private final PdemState pds;

private JLabel lblOutletI, lblOutletX, lblOutletY;
private JTextField tbxOutletI, tbxOutletX, tbxOutletY;

private JLabel lblMinFaccThreshold, lblMaxFaccThreshold, lblAbsoluteMinFacc;
private JTextField tbxMinFaccThreshold, tbxMaxFaccThreshold, tbxAbsoluteMinFacc;


/////////////////////////////////////////////////////////////////////////////////////////////////////
//
///////////////////////////////// CONSTRUCTOR STARTS HERE /////////////////////////////////////////
//
/////////////////////////////////////////////////////////////////////////////////////////////////////
public JSubDelineatorParametersPanel(PdemState pds)
{
    this.pds = pds;
    // These defaults fill the fields until the user edits them.
    this.maxFaccThreshold = 0.75;
    this.minFaccThreshold = 0.01;
    this.absoluteMinFacc = 1500;
    // Without a PDEM state that has data, only a message label is shown. No text fields are
    // created, and the getters return the defaults above. getOutletI returns -1 when pds is null.
    if (pds == null || ! pds.hasData()) {
        setLayout(new BorderLayout());
        add(new JLabel("PDEM STATE NOT AVAILABLE"), BorderLayout.CENTER);
    } else {
        // Outlet X and Y must be set before the fields are built, because the index field's
        // initial text is derived from them through getOutletI.
        setOutletX(pds.getOutletX());
        setOutletY(pds.getOutletY());

        lblOutletI = new JLabel("Initial Outlet Cell Index");
        lblOutletX = new JLabel("Initial Outlet Cell X");
        lblOutletY = new JLabel("Initial Outlet Cell Y");
        lblMaxFaccThreshold = new JLabel("Max Facc Threshold Fraction");
        lblMinFaccThreshold = new JLabel("Min Facc Threshold Fraction");
        lblAbsoluteMinFacc = new JLabel("Absolute Min Facc Value");

        final int tbxColumns = 10;
        this.tbxOutletI = new JTextField(String.valueOf(getOutletI()), tbxColumns);
        // This listener also writes tbxOutletX and tbxOutletY, which are created below. That works
        // because both fields exist by the time focus can be lost.
        this.tbxOutletI.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                // If the text is not parseable as an integer, the current value is kept.
                int i = Utils.tryParse(tbxOutletI.getText(), getOutletI());
                // The index is stored as its column and row. All three fields are then rewritten
                // so they stay consistent, and unparseable text reverts to the current index.
                setOutletI(i);
                tbxOutletI.setText(String.valueOf(getOutletI()));
                tbxOutletX.setText(String.valueOf(getOutletX()));
                tbxOutletY.setText(String.valueOf(getOutletY()));
            }
            @Override
            public void focusGained(FocusEvent e) { }
        });


    this.tbxOutletX = new JTextField(String.valueOf(getOutletX()), tbxColumns);
    this.tbxOutletX.addFocusListener(new FocusListener() {
        @Override
        public void focusLost(FocusEvent e) {
             // If the text is not parseable as an integer, the current value is kept.
            int x = Utils.tryParse(tbxOutletX.getText(), getOutletX());
             setOutletX(x);
             // Changing X also changes the outlet index, so the index field is refreshed along
             // with X. Y is left unchanged.
             tbxOutletI.setText(String.valueOf(getOutletI()));
             tbxOutletX.setText(String.valueOf(getOutletX()));
        }
        @Override
        public void focusGained(FocusEvent e) { }
    }); 

    this.tbxOutletY = new JTextField(String.valueOf(getOutletY()), tbxColumns);
    this.tbxOutletY.addFocusListener(new FocusListener() {
        @Override
        public void focusLost(FocusEvent e) {
             // If the text is not parseable as an integer, the current value is kept.
            int y = Utils.tryParse(tbxOutletY.getText(), getOutletY());
             setOutletY(y);
             // Changing Y also changes the outlet index, so the index field is refreshed along
             // with Y.
             tbxOutletI.setText(String.valueOf(getOutletI()));
             tbxOutletY.setText(String.valueOf(getOutletY()));
        }
        @Override
        public void focusGained(FocusEvent e) { }
    });

    this.tbxMaxFaccThreshold = new JTextField(String.valueOf(this.maxFaccThreshold), tbxColumns);
    this.tbxMaxFaccThreshold.addFocusListener(new FocusListener() {
        @Override
        public void focusLost(FocusEvent e) {
            maxFaccThreshold = Utils.tryParse(tbxMaxFaccThreshold.getText(), maxFaccThreshold);
            // Unparseable text keeps the previous value, and the field is rewritten with the
            // stored value. For example, "abc" entered at first reverts to 0.75.
            tbxMaxFaccThreshold.setText(String.valueOf(maxFaccThreshold));
        }
        @Override
        public void focusGained(FocusEvent e) { }
    });

    this.tbxMinFaccThreshold = new JTextField(String.valueOf(this.minFaccThreshold), tbxColumns);
    this.tbxMinFaccThreshold.addFocusListener(new FocusListener() {
        @Override
        public void focusLost(FocusEvent e) {
            minFaccThreshold = Utils.tryParse(tbxMinFaccThreshold.getText(), minFaccThreshold);
            tbxMinFaccThreshold.setText(String.valueOf(minFaccThreshold));
        }
        @Override
        public void focusGained(FocusEvent e) { }
    });

    this.tbxAbsoluteMinFacc = new JTextField(String.valueOf(this.absoluteMinFacc), tbxColumns);
    this.tbxAbsoluteMinFacc.addFocusListener(new FocusListener() {
        @Override
        public void focusLost(FocusEvent e) {
            absoluteMinFacc = Utils.tryParse(tbxAbsoluteMinFacc.getText(), absoluteMinFacc);
            tbxAbsoluteMinFacc.setText(String.valueOf(absoluteMinFacc));
        }
        @Override
        public void focusGained(FocusEvent e) { }
    });


    // Zero rows with two columns lets rows grow as needed. Components fill left to right, so each
    // label must be added directly before its field.
    GridLayout componentsLayout = new GridLayout(0, 2, 4, 4);
    setLayout(componentsLayout);

    add(lblOutletI);
    add(tbxOutletI);
    add(lblOutletX);
    add(tbxOutletX);
    add(lblOutletY);
    add(tbxOutletY);
    add(lblMaxFaccThreshold);
    add(tbxMaxFaccThreshold);
    add(lblMinFaccThreshold);
    add(tbxMinFaccThreshold);
    add(lblAbsoluteMinFacc);
    add(tbxAbsoluteMinFacc);
    }

}

/////////////////////////////////////////////////////////////////////////////////////////////////////
//
///////////////////////////////// PROPERTY GETTERS START HERE /////////////////////////////////////
//
/////////////////////////////////////////////////////////////////////////////////////////////////////
public int getOutletI() { return (pds == null) ? -1 : pds.getCellIndex(xOutlet, yOutlet); }
public int getOutletX() { return xOutlet; }
public int getOutletY() { return yOutlet; }
/**
 * Requires a non-null pds. The index is converted to the column and row pair that is actually
 * stored.
 */
public void setOutletI(int iOutlet) { xOutlet = pds.getColIndex(iOutlet); yOutlet = pds.getRowIndex(iOutlet); }
public void setOutletX(int xOutlet) { this.xOutlet = xOutlet; }
public void setOutletY(int yOutlet) { this.yOutlet = yOutlet; }

/**
 * Returns the minimum accumulation threshold fraction used to delineate an outlet.
 * @returns A user-defined threshold value to use during an outlet delineation.
 */
public double getMinFaccThreshold() { return minFaccThreshold; }

/**
 * Returns the maximum accumulation threshold fraction used to delineate an outlet.
 * @returns A user-defined threshold value to use during an outlet delineation.
 */
public double getMaxFaccThreshold() { return maxFaccThreshold; }

/**
 * Returns the "Absolute" minimum accumulation value.
 * @returns A value to use during an outlet delineation.
 */
public int getAbsoluteMinFacc() { return absoluteMinFacc; }
}
