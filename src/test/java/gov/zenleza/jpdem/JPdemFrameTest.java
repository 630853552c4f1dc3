package gov.zenleza.jpdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Clicks the frame's menu items on a 5 x 6 valley whose middle column drains south (12, 10, 9 to
 * the border). The file choosers return the test's files; dialogs are recorded.
 */
public class JPdemFrameTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final PdemStateProcessor pds = new PdemStateProcessor();
	private final List<String> messages = new ArrayList<>();
	private File chosenFile;
	private JPdemFrame frame;

	@Test
	public void menusRunTheJobs() throws Exception {
		Assume.assumeFalse("the frame needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
		chosenFile = writeValley();
		SwingUtilities.invokeAndWait(() -> frame = new JPdemFrame(pds) {
			@Override
			File chooseFile(String title, boolean save, boolean directory) {
				return chosenFile;
			}

			@Override
			void showMessage(String text, String title, int messageType) {
				messages.add(title + ": " + text);
			}
		});

		click("File", "Open DEM");
		assertEquals(30, pds.getCellCount());
		click("Process", "Set Computation Domain");
		assertTrue(pds.isComputationDomainSet());
		click("Process", "Flat Process", "Standard Flat-Processor");
		click("Process", "Flow Accumulate", "Standard Flow Accumulator");
		// cell (2,4), i=22, gathers itself, (2,3) and (2,2)
		assertEquals(3.0, pds.getFaccAt(22), 0);
		pds.setOutletX(2);
		pds.setOutletY(4);
		click("Process", "Delineate", "PDEM 1 Standard Delineator");
		assertEquals(3, pds.getDelineatedCellCount());
		chosenFile = folder.newFile("deli.asc");
		click("File", "Save Grid", "DEM", "Delineated Grid");
		List<String> lines = Files.readAllLines(chosenFile.toPath());
		assertEquals(Arrays.asList("-9999.0 -9999.0 12.0 -9999.0 -9999.0", "-9999.0 -9999.0 10.0 -9999.0 -9999.0",
				"-9999.0 -9999.0 9.0 -9999.0 -9999.0"), lines.subList(8, 11));
		// too little flow for a channel: every cell gets reach 0 and the outlet joins the set
		click("Process", "Reach Map");
		assertEquals(0, pds.getDemAt(22), 0);
		assertTrue(pds.getOutletsCache().contains(22));
		// an outlet on the grid's edge: its off-grid neighbours take no colour
		pds.setOutletY(5);
		click("Outlets", "Add Primary Outlet");
		click("View", "Group Delineation Map");
	}

	@Test
	public void imagesAreMadeForALoadedStateAndForNone() throws Exception {
		// a panel opened on a state that already holds a DEM takes the DEM image's size
		pds.load(writeValley());
		assertEquals(new Dimension(5, 6), new ScrollablePdemDisplayPanel(pds).getPreferredSize());
		// with no state the HSB imager falls back to the base image, as the other imagers do
		assertEquals(300, new MapImagerSimpleHsb().createMapImage(null, null).getWidth());
	}

	private File writeValley() throws Exception {
		File valley = folder.newFile("tiny.asc");
		Files.write(valley.toPath(), Arrays.asList("ncols 5", "nrows 6", "xllcorner 500000", "yllcorner 4000000", "cellsize 10",
				"NODATA_value -9999", "20 19 18 19 20", "19 16 14 16 19", "18 14 12 14 18", "17 13 10 13 17", "16 12 9 12 16", "15 14 8 14 15"));
		return valley;
	}

	/** Clicks the item at the end of the menu path, waits for its job and checks no error was shown. */
	private void click(String... path) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			MenuElement element = frame.getJMenuBar();
			for (String text : path) {
				MenuElement parent = (element instanceof JMenu) ? ((JMenu) element).getPopupMenu() : element;
				element = null;
				for (MenuElement child : parent.getSubElements()) {
					if (text.equals(((JMenuItem) child).getText())) {
						element = child;
					}
				}
			}
			((JMenuItem) element).doClick();
		});
		frame.jobRunner.submit(() -> { }).get();
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(String.join(" > ", path), "[]", messages.toString());
	}
}
