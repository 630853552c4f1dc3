/*
 * Builds the JPDEM main window's menu bar over a shared PdemStateProcessor and display panel.
 * Quick actions run straight on the Swing event thread. Longer work goes through runJob, which
 * marks pds busy, runs the job on the single jobRunner thread and then refreshes the panel back on
 * the event thread. File items first ask for a file on the event thread and only then queue their
 * job with it. The Open Stream Data job stores the grid and file that Cut Channels later reads.
 */
package gov.zenleza.jpdem;

import gov.zenleza.jpdem.JPdemReporter.FileFormatType;
import gov.zenleza.jpdem.PdemState.GridSaveType;
import gov.zenleza.jpdem.PdemState.GridSourceType;
import gov.zenleza.jpdem.PdemStateProcessor.FaccThresholdContext;
import gov.zenleza.jpdem.ScrollablePdemDisplayPanel.ImageCreator;
import gov.zenleza.velmautils.AscGrid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The JPDEM main window: a JPdemPanel and a menu bar that reaches the program's jobs. GuiLauncher
 * sizes, shows and closes it.
 */
class JPdemFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/** A menu job, run off the event thread; an exception it throws is shown in a dialog. */
	interface Job {
		void run() throws Exception;
	}

	/** A menu job on a file the user chose. */
	interface FileJob {
		void run(File file) throws Exception;
	}

	private final PdemStateProcessor pds;
	private final JPdemPanel panel;
	/**
	 * One chooser serves every file item; chooseFile resets its title and selection mode on each
	 * call.
	 */
	private final JFileChooserWithLnkSupression chooser = new JFileChooserWithLnkSupression();
	/** Runs the jobs one after another on a daemon thread. */
	final ExecutorService jobRunner = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "JPDEM job");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * Set together with streamFile by the Open Stream Data job, and null until that job succeeds.
	 */
	private AscGrid streamGrid;
	private File streamFile;

	public JPdemFrame(PdemStateProcessor pds) {
		super("JPDEM");
		this.pds = pds;
		// Made while pds is still empty: the display panel cannot be built on a loaded state.
		panel = new JPdemPanel(pds);
		setContentPane(panel);

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(createFileMenu());
		menuBar.add(createProcessMenu());
		menuBar.add(createViewMenu());
		JMenu outletsMenu = new JMenu("Outlets");
		// Outlet items run directly on the event thread, without runJob, so they never set the
		// processing flag; imageUpdate redraws the outlets.
		addItem(outletsMenu, "Add Primary Outlet", null, e -> {
			pds.addOutletCell();
			panel.imageUpdate();
		});
		addItem(outletsMenu, "Clear Outlets", null, e -> {
			pds.clearOutletCache();
			panel.imageUpdate();
		});
		// The report title carries the current cache size, for example "3 Outlets".
		addItem(outletsMenu, "Outlets Report", null, e -> showMessage(JPdemReporter.getOutletsReport(pds.getOutletsCacheSize() + " Outlets",
				pds, pds.getOutletsCache()), "Outlets Report", JOptionPane.INFORMATION_MESSAGE));
		menuBar.add(outletsMenu);
		JMenu helpMenu = new JMenu("Help");
		addItem(helpMenu, "State Report", null,
				e -> showMessage(String.join("\n", pds.getStateReport()), "State Report", JOptionPane.INFORMATION_MESSAGE));
		menuBar.add(helpMenu);
		setJMenuBar(menuBar);
	}

	private JMenu createFileMenu() {
		JMenu menu = new JMenu("File");
		addFileItem(menu, "Open DEM", null, false, false, f -> pds.load(f));
		addFileItem(menu, "Open Difference DEM", ImageCreator.Difference.getHtmlToolTipText(), false, false, f -> {
			pds.loadDiff(f);
			// This runs on the job thread, so the panel change is queued on the event thread. It
			// is queued before runJob's finally block queues imageUpdate, so the new selector is
			// already set when the image is redrawn.
			SwingUtilities.invokeLater(() -> panel.setImageSelector(ImageCreator.Difference));
		});
		addFileItem(menu, "Open Stream Data", null, false, false, f -> {
			// The grid is loaded into a local first. The fields change only after load returns, so
			// a failed load keeps the earlier stream data.
			AscGrid grid = new AscGrid();
			grid.load(f);
			streamGrid = grid;
			streamFile = f;
			SwingUtilities.invokeLater(() -> panel.setAsciiGridOverlay(grid));
		});
		menu.addSeparator();
		// The format follows the name's extension: .jpg, .gif, else png.
		addFileItem(menu, "Save Image", null, true, false, f -> panel.saveCurrentImage(f,
				f.getName().endsWith(".jpg") ? "jpg" : f.getName().endsWith(".gif") ? "gif" : "png"));
		JMenu saveGrid = new JMenu("Save Grid");
		// FDIR is no source of its own (getGridSourceData throws); the FDIR save types write it.
		for (GridSourceType source : new GridSourceType[] { GridSourceType.DEM, GridSourceType.FACC }) {
			JMenu sourceMenu = new JMenu(source.name());
			for (GridSaveType saveType : GridSaveType.values()) {
				// Each loop pass has its own source and saveType, so every item keeps its own
				// pair. The menu gets one item per save type under both DEM and FACC.
				addFileItem(sourceMenu, saveType.getDescriptiveText(), null, true, false,
						f -> pds.saveGridDataToFile(f, source, saveType));
			}
			saveGrid.add(sourceMenu);
		}
		menu.add(saveGrid);
		addFileItem(menu, "Save State CSV", null, true, false, f -> pds.saveArrayStateAsCsv(f));
		JMenu reports = new JMenu("Reports");
		addFileItem(reports, "Cell Indices (ASC)", null, true, false, f -> JPdemReporter.writeCellIndices(pds, f));
		addFileItem(reports, "Highlighted Cells (ASC)", null, true, false, f -> JPdemReporter.writeHighlightedCells(pds, f, FileFormatType.ASC));
		addFileItem(reports, "Highlighted Cells (CSV)", null, true, false, f -> JPdemReporter.writeHighlightedCells(pds, f, FileFormatType.CSV));
		// The writer compares raw facc, so a Log threshold is passed as exp(T).
		addFileItem(reports, "Threshold-Limited FACC (ASC)", null, true, false, f -> JPdemReporter.writeThresholdLimitedFacc(pds,
				(pds.getFaccThresholdContext() == FaccThresholdContext.Log) ? Math.exp(pds.getFaccThreshold()) : pds.getFaccThreshold(), f));
		menu.add(reports);
		menu.addSeparator();
		// Through the window-closing path, so GuiLauncher's confirmation runs.
		addItem(menu, "Exit", null, e -> dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING)));
		return menu;
	}

	private JMenu createProcessMenu() {
		JMenu menu = new JMenu("Process");
		// The method reference becomes the Job, so doSetComputationDomain runs on the job thread.
		addItem(menu, "Set Computation Domain", null, e -> runJob(pds::doSetComputationDomain));
		addFileItem(menu, "Load Border Mask", null, false, false, f -> pds.doSetComputationDomain(PdemState.BORDER_CELL_VALUE, f));
		JMenu flat = new JMenu("Flat Process");
		for (FlatProcessorFactory.FlatMode mode : FlatProcessorFactory.FlatMode.values()) {
			// One processor per mode is made when the menu is built and is reused on every click.
			IFlatProcessor processor = FlatProcessorFactory.create(mode);
			addItem(flat, processor.getShortDescription(), processor.getHtmlDescription(),
					e -> runJob(() -> processor.flatProcessDem(pds)));
		}
		menu.add(flat);
		addItem(menu, "Flow Test", null, e -> runJob(() -> {
			ProcessDemExperimental.FlowTestResults results = ProcessDemExperimental.testFlow(pds);
			// testFlow returns null when it failed inside.
			if (results == null) {
				throw new Exception("The flow test failed.");
			}
			// The clear comes first, so afterwards only this run's no-flow cells are highlighted.
			pds.clearHighlightCellIndices();
			pds.addRangeHighlightCellIndices(results.getNoFlowCells());
			// This runs on the job thread, so the dialog is queued on the event thread.
			showLater(results.singleLineReport(), "Flow Test");
		}));
		JMenu flow = new JMenu("Flow Accumulate");
		for (FlowAccumulatorFactory.FlowMode mode : FlowAccumulatorFactory.FlowMode.values()) {
			IFlowAccumulator accumulator = FlowAccumulatorFactory.create(mode);
			addItem(flow, accumulator.getShortDescription(), accumulator.getHtmlDescription(),
					e -> runJob(() -> accumulator.flowAccumulate(pds)));
		}
		menu.add(flow);
		JMenu delineate = new JMenu("Delineate");
		for (DelineatorFactory.DeliMode mode : DelineatorFactory.DeliMode.values()) {
			IDelineator delineator = DelineatorFactory.create(mode);
			addItem(delineate, delineator.getShortDescription(), delineator.getHtmlDescription(),
					e -> runJob(() -> delineator.delineate(pds)));
		}
		menu.add(delineate);
		menu.addSeparator();
		addItem(menu, "Cut Channels", null, e -> {
			// cutAllChannels does not check the stream grid against the DEM.
			if (!pds.sameDimensions(streamGrid)) {
				showMessage("Open Stream Data with the DEM's rows and columns first.", "Cut Channels", JOptionPane.WARNING_MESSAGE);
				return;
			}
			JChannelCutterOptionsPanel options = new JChannelCutterOptionsPanel(0, false);
			if (JOptionPane.showConfirmDialog(this, options, "Cut Channels", JOptionPane.OK_CANCEL_OPTION)
					== JOptionPane.OK_OPTION) {
				// A decrement of 0 lets the engine work out its own.
				double decrement = options.userFixedDecrement() ? options.getFixedDecrement() : 0;
				runJob(() -> ChannelCutterEngine.cutAllChannels(pds, streamGrid, streamFile, decrement));
			}
		});
		addItem(menu, "Find Sub-Outlets", null, e -> {
			// The dialog runs on the event thread; its values are read later, inside the job.
			JSubDelineatorParametersPanel parameters = new JSubDelineatorParametersPanel(pds);
			if (JOptionPane.showConfirmDialog(this, parameters, "Find Sub-Outlets", JOptionPane.OK_CANCEL_OPTION)
					== JOptionPane.OK_OPTION) {
				runJob(() -> {
					List<Integer> outlets = ChannelWalkerEngine.getAllSubOutlets(pds, parameters.getOutletI(),
							parameters.getAbsoluteMinFacc(), parameters.getMinFaccThreshold(), parameters.getMaxFaccThreshold());
					// The found outlets go into pds's outlet cache, and the report lists the same
					// list.
					pds.addAllOutletCells(outlets);
					showLater(JPdemReporter.getOutletsReport(outlets.size() + " Watershed Outlets were found", pds, outlets),
							"Find Sub-Outlets");
				});
			}
		});
		addItem(menu, "Reach Map", null, e -> runJob(() -> reachMap.setPdemAsReachMap(pds, pds.getOutletX(), pds.getOutletY())));
		// With directory set, the chooser allows folders only, and the job gets the folder's path.
		addFileItem(menu, GroupDelineatorEngine.SHORT_DESCRIPTION_TEXT, GroupDelineatorEngine.HTML_DESCRIPTION_TEXT, false, true,
				f -> GroupDelineatorEngine.doGroupDelineation(pds, f.getPath()));
		menu.addSeparator();
		// Cancel runs directly on the event thread rather than through runJob. A queued cancel
		// would wait behind the single-thread job it is meant to stop.
		addItem(menu, "Cancel", null, e -> {
			panel.cancelDemProcessing();
			panel.ctrlStateUpdate();
		});
		return menu;
	}

	private JMenu createViewMenu() {
		JMenu menu = new JMenu("View");
		// One item per ImageCreator value, each one selecting that view.
		for (ImageCreator imageCreator : ImageCreator.values()) {
			addItem(menu, imageCreator.name(), imageCreator.getHtmlToolTipText(), e -> panel.setImageSelector(imageCreator));
		}
		menu.addSeparator();
		JCheckBoxMenuItem showDomain = new JCheckBoxMenuItem("Show Domain Cells");
		showDomain.addActionListener(e -> {
			// The toggle reads pds's current flag, not the check box state, so the two cannot
			// drift apart.
			pds.enableDmCellsOverlay(!pds.showDmCells);
			panel.imageUpdate();
		});
		// Setting the domain turns the overlay on, so the check mark follows pds when the menu opens.
		menu.addChangeListener(e -> showDomain.setSelected(pds.showDmCells));
		menu.add(showDomain);
		addItem(menu, "Highlight Value Range", null, e -> {
			// Cancelling the first prompt skips the second one, and a cancel in either prompt
			// queues nothing. For example, " 10 " and "20" are trimmed and parsed as 10.0 and
			// 20.0. Text that does not parse throws NumberFormatException inside the job and shows
			// up in the error dialog.
			String min = JOptionPane.showInputDialog(this, "Lowest value:");
			String max = (min == null) ? null : JOptionPane.showInputDialog(this, "Highest value:");
			if (max != null) {
				runJob(() -> pds.addRangeHighlightCellIndices(
						pds.getCellIndices(Double.parseDouble(min.trim()), Double.parseDouble(max.trim()))));
			}
		});
		addItem(menu, "Clear Highlights", null, e -> {
			pds.clearHighlightCellIndices();
			panel.imageUpdate();
		});
		menu.addSeparator();
		addItem(menu, "Group Delineation Map", null, e -> runJob(() -> {
			Map<AscGridProcessor, Map<Integer, Color>> map =
					GroupDelineatorEngine.getDelineationsAscGridAndFiveColorMap(pds, pds.getOutletsCache());
			// Only the map's first key is used. An empty map makes next() throw, and runJob shows
			// that as an error.
			AscGridProcessor grid = map.keySet().iterator().next();
			BufferedImage image =
					SimpleImagePanel.createDemImage(grid, grid.getScale(), grid.getHighlightCellIndices(), map.get(grid));
			// The image is made on the job thread, while the window is built on the event thread.
			SwingUtilities.invokeLater(() -> {
				SimpleImagePanel imagePanel = new SimpleImagePanel(image);
				imagePanel.setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
				JFrame window = new JFrame("Group Delineation Map");
				// Dispose, so closing the map window leaves the main window open.
				window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				window.setContentPane(new JScrollPane(imagePanel));
				window.pack();
				window.setVisible(true);
			});
		}));
		return menu;
	}

	/**
	 * A null tool tip leaves the item without one.
	 */
	private void addItem(JMenu menu, String text, String toolTip, ActionListener action) {
		JMenuItem item = new JMenuItem(text);
		item.setToolTipText(toolTip);
		item.addActionListener(action);
		menu.add(item);
	}

	/** An item that asks for a file (or a folder) and runs the job on it. */
	private void addFileItem(JMenu menu, String text, String toolTip, boolean save, boolean directory, FileJob job) {
		// The chooser is shown on the event thread. A cancel returns null, so no job is queued and
		// the processing flag is never touched.
		addItem(menu, text, toolTip, e -> {
			File file = chooseFile(text, save, directory);
			if (file != null) {
				runJob(() -> job.run(file));
			}
		});
	}

	/** @return the file the user chose, or null when cancelled */
	File chooseFile(String title, boolean save, boolean directory) {
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(directory ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
		int result = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		// Any result other than approval, such as cancel or an error, gives null.
		return (result == JFileChooser.APPROVE_OPTION) ? chooser.getSelectedFile() : null;
	}

	void showMessage(String text, String title, int messageType) {
		// A read-only monospaced text area keeps the column-aligned report text lined up.
		JTextArea textArea = new JTextArea(text);
		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JOptionPane.showMessageDialog(this, textArea, title, messageType);
	}

	private void showLater(String text, String title) {
		SwingUtilities.invokeLater(() -> showMessage(text, title, JOptionPane.INFORMATION_MESSAGE));
	}

	/**
	 * Marks pds as processing and runs the job off the event thread; afterwards the flag is
	 * cleared and the panel updated, and an exception is shown in a dialog.
	 */
	private void runJob(Job job) {
		// The flag and the controls are updated on the event thread before the job is queued, so
		// the busy state shows at once.
		pds.setIsProcessingDem(true);
		panel.ctrlStateUpdate();
		jobRunner.execute(() -> {
			try {
				job.run();
			}
			catch (Exception e) {
				// The trace goes to standard error, and the dialog shows only the exception's
				// toString.
				e.printStackTrace();
				SwingUtilities.invokeLater(() -> showMessage(e.toString(), "JPDEM Error", JOptionPane.ERROR_MESSAGE));
			}
			finally {
				// The finally block runs whether the job succeeds or throws, so the flag is always
				// cleared and the panel refreshed.
				pds.setIsProcessingDem(false);
				SwingUtilities.invokeLater(() -> {
					panel.imageUpdate();
					panel.ctrlStateUpdate();
				});
			}
		});
	}
}
