/*
 * Builds and shows a JPdemFrame over the given PdemStateProcessor. Closing the window exits the
 * JVM, after a confirmation dialog if a DEM is still being processed.
 */
package gov.zenleza.jpdem;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

class GuiLauncher implements Runnable {

	private PdemStateProcessor pds;

	public GuiLauncher(PdemStateProcessor pds) {
		this.pds = pds;
	}

	public void run() {
		final JFrame viewerFrame = new JPdemFrame(pds);
		// The window listener below handles closing, so a close request during processing can be
		// cancelled.
		viewerFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		viewerFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				boolean okToClose = !pds.isProcessingDem();
				if (!okToClose) {
					String msg = "<html>JPDEM is currently processing data.<br>"
							+ "Please click OK to stop processing and close JPDEM.<br>"
							+ "or click Cancel to continue processing.</html>";
					int res = JOptionPane.showConfirmDialog(viewerFrame, msg, "Confirm JPDEM Close",
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
					okToClose = (res == JOptionPane.OK_OPTION);
				}
				if (okToClose) {
					viewerFrame.dispose();
					System.exit(0);
				}
			}
		});
		viewerFrame.pack();
		viewerFrame.setVisible(true);
		// Requested after pack, which makes the frame displayable, as createBufferStrategy
		// requires.
		viewerFrame.createBufferStrategy(2);
	}
}
