package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;
import gov.zenleza.velmautils.GridUtils;
import gov.zenleza.velmautils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

/**
 * <p>
 * Supporting static functions to explore flat-processor algorithm
 * enhancements.
 * </p>
 */
public class ProcessDemExperimental {

    // ========  CONSTANT DEFINITIONS  ========\\
    /**
     * One-line (or less) description for display in controls and menu items.
     */
    public static final String SHORT_DESCRIPTION_TEXT = "Experimental Flat-Processor";

    /**
     * Full description for display in tool-tips.
     */
    public static final String HTML_DESCRIPTION_TEXT
            = "<html>"
            + "<b>/// CAUTION /// WORK IN PROGRESS /// CAUTION ///</b>"
            + "<br>NOTE: This menu item currently triggers Dana Wexler's doProcessDem2 method."
            + "<br>This is currently a work-in-progress, and should NOT be used for actual flat-processing work."
            + "<br>This is algorithm is a substantial reworking of Rowan Tully's original code, based on the principles"
            + "<br>and core ideas of his published algorithm."
            + "<br>It attempts to speed up computation time, but is not currently reliable or stable."
            + "<br><b>/// CAUTION /// WORK IN PROGRESS /// CAUTION ///</b>"
            + "<br></html>";

    /**
     * Orders cell indices by DEM elevation, lowest first, so a PriorityQueue built with it hands
     * out the lowest cell. Equal elevations compare as 0 and come out in no set order. Elevations
     * are read at comparison time, so changing the DEM of a cell already queued doesn't reposition
     * it.
     */
    private static class cellComparator implements Comparator<Integer> {

        public cellComparator(PdemState pds) {
            _pds = pds;
        }

        private PdemState _pds;

        public int compare(Integer c1, Integer c2) {
            if (_pds.getDemAt(c1) < _pds.getDemAt(c2)) {
                return -1;
            }
            if (_pds.getDemAt(c1) > _pds.getDemAt(c2)) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Equal only to the same instance.
         */
        @Override
        public boolean equals(Object c) {
            if (this == c) {
                return true;
            }
            return false;
        }
    }

    /**
     * <p>
     * Compiled command-line test harness for this module.
     * Loads a DEM, applies an optional border mask, optionally runs a
     * flat-processor created by the <code>FlatProcessorFactory</code> and a
     * flow test, and optionally writes the processed DEM to a file.
     * </p>
     *
     * @param args options and the source DEM file name, as listed in the usage message.
     */
    public static void main(String[] args) {
        String msgPrefix = ProcessDemExperimental.class.getSimpleName() + " cmdline:";
        String argNameBorder = "--border=";
        File borderFile = null;
        String argNameFlatProcessor = "--flat=";
        FlatProcessorFactory.FlatMode fpMode = null;
        String argNameTestFlow = "--test=";
        boolean testFlow = false;
        String argNameOutfile = "--out=";
        File outFile = null;
        String usageMsg = "Usage: "
                + ProcessDemExperimental.class.getSimpleName()
                + " [options] <source_DEM_file.asc>"
                + "\nRuns a specified flat-processor from the command line for the specified DEM file."
                + "\nOptions:"
                + "\n  " + argNameFlatProcessor
                + "[STD|ALT|EXP|EEX|EEX_DIV] specifies the flat-processing algorithm to use; default=None."
                + "\n  " + argNameBorder + "\"<fully-qualified_borderMask_demFileName.asc>\"; default=None."
                + "\n  --test[flow]=[true|false] Runs FlowTest on the DEM or DEM + borderMask when true; default=false."
                + "\n  " + argNameOutfile + "\"<fully-qualified_outFileName.asc>\" file to write flat-processed data to."
                + "\nWhen no options are specified, no processing actually occurs."
                + "\nWhen --out is not specified, processed data is discarded."
                + "\nThe --out option overwrites preexisting output file's contents.";
        File demFile;
        IFlatProcessor flatEngine;
        try {
            {
                List<String> remainingArgs = new ArrayList<String>();
                String argtlc;
                for (String arg : args) {
                    // Only the lower-cased copy is used for matching. File paths below are taken
                    // from the raw argument so their case is kept.
                    argtlc = arg.trim().toLowerCase();
                    if (argtlc.startsWith(argNameFlatProcessor)) {
                        // The mode name is upper-cased before valueOf, so "--flat=eex" works. An
                        // unknown name throws IllegalArgumentException and ends in the FAILED
                        // message.
                        fpMode = FlatProcessorFactory.FlatMode.valueOf(argtlc.split("=")[1].trim().toUpperCase());
                    } else if (argtlc.startsWith(argNameBorder)) {
                        borderFile = new File(arg.split("=")[1]);
                    } else if (argtlc.startsWith(argNameOutfile)) {
                        outFile = new File(arg.split("=")[1]);
                    } else if (argtlc.startsWith(argNameTestFlow)) {
                        testFlow = Boolean.parseBoolean(arg.split("=")[1].trim().toLowerCase());
                    } else {
                        // Anything not matching an option is taken as a file name, and only the
                        // first is used.
                        remainingArgs.add(arg);
                    }
                }
                if (remainingArgs.size() >= 1) {
                    demFile = new File(remainingArgs.get(0));
                } else {
                    System.err.println(msgPrefix + " no DEM file specified.");
                    System.out.println(usageMsg);
                    System.exit(1);
                    // not reached; keeps demFile definitely assigned
                    return;
                }
            }
            PdemState pds = new PdemState();
            pds.load(demFile);
            if (borderFile == null) {
                pds.doSetComputationDomain();
            } else {
                pds.doSetComputationDomain(PdemState.BORDER_CELL_VALUE, borderFile);
            }
            if (fpMode != null) {
                flatEngine = FlatProcessorFactory.create(fpMode);
                flatEngine.flatProcessDem(pds);
            }
            if (testFlow) {
                FlowTestResults results = testFlow(pds);
                System.out.println(results.singleLineReport());
            }
            // Output is written only when a flat processor ran, so --out alone writes nothing.
            if (fpMode != null) {
                if (outFile != null) {
                    pds.saveGridDataToFile(outFile,
                            PdemState.GridSourceType.DEM,
                            PdemState.GridSaveType.GRID);
                    System.out.println(msgPrefix + " processed map written to file: " + outFile.getPath());
                } else {
                    System.out.println(msgPrefix + " no output file specified, results discarded.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(msgPrefix + " FAILED.");
        }
    }

    /**
     * <p>
     * Sets the flow direction of every interior cell toward its steepest
     * downslope neighbor; cells without a downslope neighbor are marked flat.
     * </p>
     * @param pds <p>a PdemState instance containing a DEM that flat areas have been finished processing on.</p>
     * @return <p>the number of interior cells without a downslope neighbor.</p>
     */
    public static int setFlowDirection(PdemState pds) {
        double slope;
        double maxSlope;
        int maxFlowDirection;
        int iAdjacent;

        // single pass over the full grid, assigning a flow direction to each
        // interior cell and counting the cells that remain flat
        int tfcn = 0;
        for (int iCell = 0; iCell < pds.getCellCount(); iCell++) {
            if (pds.getDmAt(iCell) > 0) {
                // Starting from -MAX_VALUE, the first neighbor always sets the maximum. Ties keep
                // the lower direction k because the comparison is strict.
                maxSlope = -Double.MAX_VALUE;
                maxFlowDirection = -1;
                // Loop through the 8 neighbors and check their elevations to find
                // out the maximum slope.
                for (int k = 1; k <= 8; k++) {
                    iAdjacent = pds.getAdjacentCellIndex(iCell, k);
                    if (iAdjacent == -1) {
                        continue;
                    }
                    slope = (pds.getDemAt(iCell) - pds.getDemAt(iAdjacent)) // diff in elevation
                            / pds.dd(k); // distance to neighbor in direction k
                    if (slope > maxSlope) {
                        maxSlope = slope;
                        maxFlowDirection = k;
                    }
                }
                // A cell whose neighbors are all equal or higher gives a slope of 0 or less and is
                // marked flat with fdir -1. Only these cells are counted.
                if (maxSlope > 0.0) {
                    pds.setFdirAt(iCell, maxFlowDirection);
                    pds.setFlatAt(iCell, 0);
                } else {
                    pds.setFdirAt(iCell, -1);
                    pds.setFlatAt(iCell, -1);
                    tfcn++;
                }
            } else {
                // Cells outside the domain (dm ≤ 0) get direction 0 and are never counted.
                pds.setFdirAt(iCell, 0);
                pds.setFlatAt(iCell, 0);
            }
        }
        return tfcn;
    }

    /**
     *<p>
     * Attempts to find local low points along a stream, and removes them in a breadth-first traversal
     * of the stream-masked area, then reports channel, bank and problem cells.
     * </p>
     * @param streamOutX <p>X-coordinate of the stream outlet.</p>
     * @param streamOutY <p>Y-coordinate of the stream outlet.</p>
     * @param pds <p>a PdemState instance.</p>
     * @param stream <p>the stream mask grid.</p>
     */
    public static void processStream(int streamOutX, int streamOutY, PdemState pds, AscGrid stream) {
        // parents holds the "previous" cell reference for each of the stream cells, 
        // ie. the "parent" of the visited adjacent stream cell nodes used in the
        // breadth-first traversal of the area being fixed.
        HashMap<Integer, Integer> parents = new HashMap<Integer, Integer>();
        int iCurrent;  // parent-node indicator in traversal, iCurrent 1D-index value
        int xCurrent;  // parent-node indicator in traversal, iCurrent X-coordinate
        int yCurrent;  // parent-node indicator in traversal, iCurrent Y-coordinate 
        int iOutlet;  // 1D-index of target outlet for traversal origin
        int xAdjacent;  // child-cell indicator in traversal, X-coordinate 
        int yAdjacent;  // child-cell indicator in traversal, Y-coordinate 
        int iAdjacent;  // child-cell indicator in traversal, 1D-Index 
        boolean isOnGrid;  // child-cell indicator in traversal, true if on-grid 
        int iFirst;
        double inc;
        int count;
        double elev;
        int next;
        int xChannel;
        int yChannel;
        List<Integer> streamCells;

        Set<Integer> channelCells;
        Set<Integer> bankCells;
        Set<Integer> problemCells;

        iOutlet = pds.getCellIndex(streamOutX, streamOutY);

        // initial cell should be outlet, but can be anywhere along the length of the stream
        streamCells = new ArrayList<Integer>();
        streamCells.add(iOutlet);

        // streamCells = queue of stream cells still to be visited, working upstream
        // parents = visited stream cells, each mapped to the cell it was reached from
        while (!streamCells.isEmpty()) {
            // The list is used first in, first out, so the traversal is breadth-first outward from
            // the outlet. Each stream cell enters parents once, which ends the loop.
            iCurrent = streamCells.remove(0);
            yCurrent = iCurrent / pds.getColCount();
            xCurrent = iCurrent - (yCurrent * pds.getColCount());
            // need to look at adjacent cells and their elevations
            for (int k = 1; k <= 8; k++) {
                xAdjacent = xCurrent + GridUtils.tx(k);
                yAdjacent = yCurrent + GridUtils.ty(k);
                iAdjacent = pds.getCellIndex(xAdjacent, yAdjacent);
                isOnGrid = iAdjacent >= 0;
                if (isOnGrid && (stream.getValueAt(iAdjacent) > 0) && !parents.containsKey(iAdjacent)) {
                    streamCells.add(iAdjacent);
                    parents.put(iAdjacent, iCurrent);
                    // if the upstream cell is lower than the current cell, smooth the stream back to it
                    if (pds.getDemAt(iAdjacent) < pds.getDemAt(iCurrent)) {
                        // Lowering the outlet below the upstream cell makes the backward walk
                        // below stop at the outlet at the latest, since the walk stops at the
                        // first cell not higher than iAdjacent.
                        if (pds.getDemAt(iAdjacent) < pds.getDemAt(iOutlet)) {
                            pds.setDemAt(iOutlet, pds.getDemAt(iAdjacent) - 1);
                        }
                        iFirst = iCurrent;
                        // traverse back from this point to find where the stream is lower...
                        count = 0;
                        while (pds.getDemAt(iFirst) > pds.getDemAt(iAdjacent)) {
                            iFirst = parents.get(iFirst);
                            count = count + 1;
                        }
                        // and interpolate between the stream elevations to flatten out the upstream elevations up to that point
                        inc = (pds.getDemAt(iAdjacent) - pds.getDemAt(iFirst)) / count;
                        elev = pds.getDemAt(iAdjacent);
                        next = iCurrent;
                        while (next != iFirst) {
                            pds.setDemAt(next, elev);
                            elev = elev - inc;
                            next = parents.get(next);
                        }
                    }
                }
            }
        }

        channelCells = new HashSet<Integer>();
        bankCells = new HashSet<Integer>();
        problemCells = new HashSet<Integer>();
        // Channel cells are the cells reached by the traversal. Bank cells are on-grid 8-neighbors
        // with a stream value below 1, and problem cells are bank cells not higher than a channel
        // cell they touch. The results are only printed.
        for (int iChannel : parents.keySet()) {
            channelCells.add(iChannel);
            yChannel = iChannel / pds.getColCount();
            xChannel = iChannel - (yChannel * pds.getColCount());
            // need to look at adjacent cells and their elevations
            for (int k = 1; k <= 8; k++) {
                xAdjacent = xChannel + GridUtils.tx(k);
                yAdjacent = yChannel + GridUtils.ty(k);
                iAdjacent = pds.getCellIndex(xAdjacent, yAdjacent);
                if ((iAdjacent >= 0) && (stream.getValueAt(iAdjacent) < 1)) { 
                    bankCells.add(iAdjacent);
                    if (pds.getDemAt(iAdjacent) <= pds.getDemAt(iChannel)) {
                        problemCells.add(iAdjacent);
                    }
                }
            }
        }
        System.out.println("Channel Cells: " + Utils.makeString(channelCells, " "));
        System.out.println("   Bank Cells: " + Utils.makeString(bankCells, " "));
        System.out.println("Problem Cells: " + Utils.makeString(problemCells, " "));

    }

    /**
     * <p>
     * Ignores the existing flow direction and calculates flow direction for high to low.
     * Starts from the local minima on the border of the computation domain,
     * processes flat areas upward in elevation order, then sets the flow directions.
     * </p>
     *
     * @param pds <p>a PdemState instance.</p>
     */
    public static void doProcessDem2(PdemState pds) throws Exception {
        List<Integer> minCells;  // a queue of minimum or adjacent "raised elevation" cells used as a proposed flat-processing source
        long processed;
        int iCellAdjacent;
        short[] cellflow;    // a special grid that indicates if a cell has already been "processed" by the flat-processing algorithm
        double elev;
        int xAdjacent;
        int yAdjacent;
        int largest;
        List<Integer> lowerNeighbors;
        int iCell;
        boolean isHorizontalBorderPixel;
        boolean isVerticalBorderPixel;
        int initialCapacity;
        PriorityQueue<Integer> canFlow;
        boolean isLocalMin;
        int x;
        int y;
        int cell;
        int ix;
        int iy;

        try {
            processed = 0;
            cellflow = new short[pds.getCellCount()];
            minCells = new ArrayList<Integer>();
            for (int i = 0; i < pds.getRowCount(); i++) {
                for (int j = 0; j < pds.getColCount(); j++) {
                    iCell = (i * pds.getColCount()) + j;
                    // need to process only interior cells
                    if (pds.getDmAt(iCell) != 0) {
                        isLocalMin = false;
                        isHorizontalBorderPixel = false;
                        isVerticalBorderPixel = false;
                        elev = pds.getDemAt(iCell);
                        if (((j - 1) < 0) || (pds.getDmAt((iCell) - 1) == 0) || (((j + 1) >= pds.getColCount()) || (pds.getDmAt((iCell) + 1) == 0))) {
                            isVerticalBorderPixel = true;
                        }
                        if (((i + 1) >= pds.getRowCount()) || (pds.getDmAt((iCell) + pds.getColCount()) == 0) || (((i - 1) < 0) || (pds.getDmAt((iCell) - pds.getColCount()) == 0))) {
                            isHorizontalBorderPixel = true;
                        }
                        // A border pixel is a seed when both neighbors along its border are
                        // outside the domain or not lower than it. Left and right are checked for
                        // a horizontal border, above and below for a vertical one.
                        if (isHorizontalBorderPixel) {
                            if (((j - 1) < 0) || (pds.getDmAt((iCell) - 1) < 1) || (pds.getDemAt((iCell) - 1) >= elev)) { //checks the left next to this cell
                                if (((j + 1) >= pds.getColCount()) || (pds.getDmAt((iCell) + 1) < 1) || (pds.getDemAt((iCell) + 1) >= elev)) { //checks the right next to this cell
                                    isLocalMin = true;
                                }
                            }
                        }
                        if (isVerticalBorderPixel) {
                            if (((i + 1) >= pds.getRowCount()) || (pds.getDmAt((iCell) + pds.getColCount()) < 1) || (pds.getDemAt((iCell) + pds.getColCount()) >= elev)) { //checks the bottom next to this cell
                                if (((i - 1) < 0) || (pds.getDmAt((iCell) - pds.getColCount()) < 1) || (pds.getDemAt((iCell) - pds.getColCount()) >= elev)) { //checks the top next to this cell
                                    isLocalMin = true;
                                }
                            }
                        }
                        // Only seeds with non-negative elevation are used here; doProcessDem3 and
                        // testFlow take every seed.
                        if (isLocalMin && (pds.getDemAt(iCell) >= 0)) {
                            //add it to the processing list
                            minCells.add(iCell);
                        }
                    }
                }
            }
            // Only a sizing hint of one perimeter's worth of cells; the queue grows as needed.
            initialCapacity = 2 * pds.getRowCount() + 2 * pds.getColCount();
            canFlow = new PriorityQueue<Integer>(initialCapacity, new cellComparator(pds));
            // Seeds flood upward: each cell is marked once in cellflow and queued in canFlow.
            // Strictly higher in-domain neighbors are queued even when already marked, and the
            // cellflow test drops the repeats. fdir 1 here is only a marker that setFlowDirection
            // overwrites at the end.
            while (minCells.size() > 0) {
                //get the element, it could be several but it makes no difference
                cell = minCells.remove(0);
                if (cellflow[cell] != 1) {
                    cellflow[cell] = 1;
                    //add the element to the processing list 
                    canFlow.add(cell);
                    //add to the processed counter
                    processed++;
                    pds.setFdirAt(cell, 1);
                    //Add adjacent pixels within the study area
                    // determine grid x,y coordinates for this index.
                    y = cell / pds.getColCount();
                    x = cell - (y * pds.getColCount());
                    for (int k = 1; k <= 8; k++) {
                        xAdjacent = x + GridUtils.tx(k);
                        yAdjacent = y + GridUtils.ty(k);
                        iCellAdjacent = pds.getCellIndex(xAdjacent, yAdjacent);
                        //Add any adjacent pixel to the processing list that exists, is on the grid and has elevation higher than pixel being processed
                        if ((iCellAdjacent >= 0) 
                                && (iCellAdjacent < pds.getCellCount()) 
                                && (pds.getDmAt(iCellAdjacent) > 0) 
                                && (pds.getDemAt(iCellAdjacent) > pds.getDemAt(cell))) {
                            minCells.add(iCellAdjacent);
                        }
                    }
                }
            }
            largest = 0;
            // The head is only peeked: the lowest cell stays there until its area yields nothing.
            // Every non-empty result holds only unmarked cells, which are marked below. So each
            // pass either removes the head or marks at least one cell, which bounds the loop.
            while (canFlow.size() > 0) {
                //get the element
                cell = canFlow.peek();
                //get the neighbors for interpolation
                lowerNeighbors = InterpolateNeighbors4(cell, cellflow, pds);
                // largest is only reported, never used in processing.
                if (lowerNeighbors.size() > largest) {
                    largest = lowerNeighbors.size();
                }
                if (lowerNeighbors.size() == 0) {
                    canFlow.remove();
                } else {
                    // Choose enough neighbors to interpolate between
                    minCells.clear();
                    for (int i = 0; i < lowerNeighbors.size(); i++) {
                        minCells.add(lowerNeighbors.get(i));
                    }
                    while (minCells.size() > 0) {
                        //get the element
                        iCell = minCells.remove(0);
                        //If the cell hasn't already been processed
                        if (cellflow[iCell] != 1) {
                            //Set it as having been processed
                            cellflow[iCell] = 1;
                            //Add it to the list of pixels that have been processed
                            canFlow.add(iCell);
                            //add to the counter of processed pixel
                            processed++;
                            pds.setFdirAt(cell, 1);
                            //Add adjacent pixels to the list to be processed
                            iy = iCell / pds.getColCount();
                            ix = iCell - (iy * pds.getColCount());
                            for (int k = 1; k <= 8; k++) {
                                xAdjacent = ix + GridUtils.tx(k);
                                yAdjacent = iy + GridUtils.ty(k);
                                iCellAdjacent = pds.getCellIndex(xAdjacent, yAdjacent);
                                //Add any adjacent pixel that exists, isn't on the processed list and has elevation higher than pixel being processed
                                if ((iCellAdjacent >= 0) 
                                        && (iCellAdjacent < pds.getCellCount()) 
                                        && (pds.getDmAt(iCellAdjacent) > 0) 
                                        && (cellflow[iCellAdjacent] != 1) 
                                        && (pds.getDemAt(iCellAdjacent) > pds.getDemAt(iCell))) {
                                    minCells.add(iCellAdjacent);
                                }
                            }
                        }
                    }
                }
            }
            System.out.println("Experimental Flat-Processor: processed " + processed + " cells");
            System.out.println("Experimental Flat-Processor: largest set processed = " + largest);
            // Directions are recomputed from the modified DEM for every cell, replacing the fdir
            // markers set above. The returned count of remaining flat cells is discarded.
            setFlowDirection(pds);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }

    }

    /**
     * <p>
     * Variant of {@link #doProcessDem2} that splits the lower neighbors of each
     * flow cell into connected flat areas and processes each area separately,
     * optionally dividing large areas.
     * </p>
     * @param pds <p>a PdemState instance.</p>
     * @param useDivide <p>true to divide flat areas of more than 1000 cells.</p>
     */
    public static void doProcessDem3(PdemState pds, boolean useDivide) throws Exception {
        List<Integer> minCells;  // a queue of minimum or adjacent "raised elevation" cells used as a proposed flat-processing source
        long processed;
        int iCellAdjacent;
        short[] cellflow;    // a special grid that indicates if a cell has already been "processed" by the flat-processing algorithm
        double elev;
        int xAdjacent;
        int yAdjacent;
        int largest;
        List<Integer> lowerNeighbors;
        int iCell;
        boolean isHorizontalBorderPixel;
        boolean isVerticalBorderPixel;
        int initialCapacity;
        PriorityQueue<Integer> canFlow;
        boolean isLocalMin;
        int x;
        int y;
        int cell;

        try {
            processed = 0;
            cellflow = new short[pds.getCellCount()];
            minCells = new ArrayList<Integer>();
            for (int i = 0; i < pds.getRowCount(); i++) {
                for (int j = 0; j < pds.getColCount(); j++) {
                    iCell = (i * pds.getColCount()) + j;
                    // need to process only interior cells
                    if (pds.getDmAt(iCell) != 0) {
                        isLocalMin = false;
                        isHorizontalBorderPixel = false;
                        isVerticalBorderPixel = false;
                        elev = pds.getDemAt(iCell);
                        if (((j - 1) < 0) || (pds.getDmAt((iCell) - 1) == 0) || (((j + 1) >= pds.getColCount()) || (pds.getDmAt((iCell) + 1) == 0))) {
                            isVerticalBorderPixel = true;
                        }
                        if (((i + 1) >= pds.getRowCount()) || (pds.getDmAt((iCell) + pds.getColCount()) == 0) || (((i - 1) < 0) || (pds.getDmAt((iCell) - pds.getColCount()) == 0))) {
                            isHorizontalBorderPixel = true;
                        }
                        if (isHorizontalBorderPixel) {
                            if (((j - 1) < 0) || (pds.getDmAt((iCell) - 1) < 1) || (pds.getDemAt((iCell) - 1) >= elev)) { //checks the left next to this cell
                                if (((j + 1) >= pds.getColCount()) || (pds.getDmAt((iCell) + 1) < 1) || (pds.getDemAt((iCell) + 1) >= elev)) { //checks the right next to this cell
                                    isLocalMin = true;
                                }
                            }
                        }
                        if (isVerticalBorderPixel) {
                            if (((i + 1) >= pds.getRowCount()) || (pds.getDmAt((iCell) + pds.getColCount()) < 1) || (pds.getDemAt((iCell) + pds.getColCount()) >= elev)) { //checks the bottom next to this cell
                                if (((i - 1) < 0) || (pds.getDmAt((iCell) - pds.getColCount()) < 1) || (pds.getDemAt((iCell) - pds.getColCount()) >= elev)) { //checks the top next to this cell
                                    isLocalMin = true;
                                }
                            }
                        }
                        // Unlike doProcessDem2, seeds below zero elevation are kept.
                        if (isLocalMin) {
                            //add it to the processing list
                            minCells.add(iCell);
                        }
                    }
                }
            }
            initialCapacity = 2 * pds.getRowCount() + 2 * pds.getColCount();
            canFlow = new PriorityQueue<Integer>(initialCapacity, new cellComparator(pds));
            while (minCells.size() > 0) {
                //get the element, it could be several but it makes no difference
                cell = minCells.remove(0);
                if (cellflow[cell] != 1) {
                    cellflow[cell] = 1;
                    //add the element to the processing list 
                    canFlow.add(cell);
                    //add to the processed counter
                    processed++;
                    pds.setFdirAt(cell, 1);
                    //Add adjacent pixels within the study area
                    // determine grid x,y coordinates for this index.
                    y = cell / pds.getColCount();
                    x = cell - (y * pds.getColCount());
                    for (int k = 1; k <= 8; k++) {
                        xAdjacent = x + GridUtils.tx(k);
                        yAdjacent = y + GridUtils.ty(k);
                        iCellAdjacent = pds.getCellIndex(xAdjacent, yAdjacent);
                        //Add any adjacent pixel to the processing list that exists, is on the grid and has elevation higher than pixel being processed
                        if ((iCellAdjacent >= 0) 
                                && (iCellAdjacent < pds.getCellCount()) 
                                && (pds.getDmAt(iCellAdjacent) > 0) 
                                && (pds.getDemAt(iCellAdjacent) > pds.getDemAt(cell))) {
                            minCells.add(iCellAdjacent);
                        }
                    }
                }
            }
            largest = 0;
            // Same progress rule as doProcessDem2: each pass removes the head or marks at least
            // one new cell.
            while (canFlow.size() > 0) {
                //get the element
                cell = canFlow.peek();
                //get the neighbors for interpolation
                lowerNeighbors = newInterpolateNeighbors4(cell, cellflow, pds, useDivide);
                if (lowerNeighbors.size() > largest) {
                    largest = lowerNeighbors.size();
                }
                if (lowerNeighbors.size() == 0) {
                    canFlow.remove();
                } else {
                    // Choose enough neighbors to interpolate between
                    minCells.clear();
                    for (int i = 0; i < lowerNeighbors.size(); i++) {
                        minCells.add(lowerNeighbors.get(i));
                    }
                    while (minCells.size() > 0) {
                        //get the element
                        iCell = minCells.remove(0);
                        //If the cell hasn't already been processed
                        if (cellflow[iCell] != 1) {
                            //Set it as having been processed
                            cellflow[iCell] = 1;
                            //Add it to the list of pixels that have been processed
                            canFlow.add(iCell);
                            //add to the counter of processed pixel
                            processed++;
                            pds.setFdirAt(cell, 1);
                            for (int k = 1; k <= 8; k++) {
                                // -1 is treated as no neighbor by the test below.
                                iCellAdjacent = pds.getAdjacentCellIndex(iCell, k);
                                //Add any adjacent pixel that: is on grid, isn't on the processed list and has elevation higher than pixel being processed
                                if ((iCellAdjacent != -1) 
                                        && (pds.getDmAt(iCellAdjacent) > 0) 
                                        && (cellflow[iCellAdjacent] != 1) 
                                        && (pds.getDemAt(iCellAdjacent) > pds.getDemAt(iCell))) {
                                    minCells.add(iCellAdjacent);
                                }
                            }
                        }
                    }
                }
            }
            System.out.println("Experimental Flat-Processor: processed " + processed + " cells");
            System.out.println("Experimental Flat-Processor: largest set processed = " + largest);
            setFlowDirection(pds);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }
    }

    /**
     * Floods from cell through in-domain, unmarked cells no higher than elevation, appending each
     * to neighbors once. elevation is the fixed level of the starting cell, not of the cell being
     * expanded. The start cell is added only when it is unmarked and reached back from a neighbor.
     */
    private static void findLowerNeighbors2(int cell, double elevation, List<Integer> neighbors, short[] cellflow, PdemState pds) {
        List<Integer> cells;  // queue of cells whose neighbors are still to be examined
        int celly;
        int cellx;
        int firstcell;
        int x;
        int y;
        int iAdjacent;

        cells = new ArrayList<Integer>();
        cells.add(cell);
        while (cells.size() > 0) {
            firstcell = cells.remove(0);
            // determine grid x,y coordinates for this index.
            celly = firstcell / pds.getColCount();
            cellx = firstcell - (celly * pds.getColCount());
            //flood fill the neighbors to a flat area 
            for (int k = 1; k <= 8; k++) {
                x = cellx + GridUtils.tx(k);
                y = celly + GridUtils.ty(k);
                iAdjacent = pds.getCellIndex(x, y);
                //Check if the neighbor exists, hasn't already been processed, isn't higher, and wasn't already added to the lower neighbors list 
                if ((iAdjacent >= 0) 
                        && (iAdjacent < pds.getCellCount()) 
                        && (pds.getDmAt(iAdjacent) > 0) 
                        && (cellflow[iAdjacent] != 1) 
                        && (pds.getDemAt(iAdjacent) <= elevation) 
                        && (!neighbors.contains(iAdjacent))) {
                    neighbors.add(iAdjacent);
                    cells.add(iAdjacent);
                }
            }
        }
    }

    /**
     * Splits the qualifying cells around cell into 8-connected groups. Each group is seeded from
     * one of cell's 8 neighbors and filled with in-domain, unmarked cells no higher than
     * elevation. A neighbor already in a group seeds no new one.
     */
    private static List<List<Integer>> findLowerNeighbors(int cell, double elevation, short[] cellflow, PdemState pds) {
        List<List<Integer>> neighbors;   // groups of connected unprocessed cells not higher than the given elevation
        int neighborsIndex;  // the index of the current group
        int celly;   // the row of the cell
        int cellx;   // the column of the cell
        int x, y;
        int neighbor;

        neighbors = new ArrayList<>();
        neighborsIndex = -1;
        // determine grid x,y coordinates for this index.
        celly = cell / pds.getColCount();
        cellx = cell - (celly * pds.getColCount());
        //flood fill the neighbors to a flat area 
        for (int i = 1; i <= 8; i++) {
            x = cellx + GridUtils.tx(i);
            y = celly + GridUtils.ty(i);
            neighbor = pds.getCellIndex(x, y);
            //Check if the neighbor exists
            boolean alreadyProcessed;
            if ((neighbor >= 0) 
                    && (neighbor < pds.getCellCount()) 
                    && (pds.getDmAt(neighbor) > 0) 
                    && (cellflow[neighbor] != 1) 
                    && (pds.getDemAt(neighbor) <= elevation)) {
                //Check if the neighbor hasn't already been collected in this iteration
                alreadyProcessed = false;
                for (int j = 0; j <= neighborsIndex; j++) {
                    if ((neighbors.get(j).contains(neighbor))) {
                        alreadyProcessed = true;
                        break;
                    }
                }
                //If it isn't already in a batch, then add a new batch starting with the unvisited neighbor.
                if (!alreadyProcessed) {
                    neighborsIndex++;
                    neighbors.add(neighborsIndex, new ArrayList<Integer>());
                    neighbors.get(neighborsIndex).add(neighbor);
                } else {
                    // its group was already filled from an earlier neighbor
                    continue;
                }

                List<Integer> cells;  // queue of cells whose neighbors are still to be examined
                int firstcell;
                cells = new ArrayList<Integer>();
                cells.add(neighbor);
                while (cells.size() > 0) {
                    //get the element
                    firstcell = cells.remove(0);
                    // determine grid x,y coordinates for this index.
                    int firstcelly = firstcell / pds.getColCount();
                    int firstcellx = firstcell - (firstcelly * pds.getColCount());
                    //flood fill the neighbors to a flat area 
                    int iAdjacent;
                    for (int k = 1; k <= 8; k++) {
                        int xAdjacent = firstcellx + GridUtils.tx(k);
                        int yAdjacent = firstcelly + GridUtils.ty(k);
                        iAdjacent = pds.getCellIndex(xAdjacent, yAdjacent);
                        if (iAdjacent == 76212) {
                            System.out.println("got here");
                        }
                        //Check if the neighbor exists, hasn't already been processed, isn't higher, and hasn't already been added to the current batch 
                        if ((iAdjacent >= 0) 
                                && (iAdjacent < pds.getCellCount()) 
                                && (pds.getDmAt(iAdjacent) > 0) 
                                && (cellflow[iAdjacent] != 1) 
                                && (pds.getDemAt(iAdjacent) <= elevation) 
                                && (!neighbors.get(neighborsIndex).contains(iAdjacent))) {
                            neighbors.get(neighborsIndex).add(iAdjacent);
                            cells.add(iAdjacent);
                        }
                    }
                }
            }
        }
        return neighbors;
    }

    /**
     * Returns the lowest cell within Euclidean distance radius of cell whose elevation exceeds the
     * flow cell's by more than 1e-8 × radius (3e-8 at radius 3), or null when none does. The disc
     * includes cell itself, dm is not consulted so cells outside the computation domain can be
     * chosen, and ties keep the first cell found.
     */
    private static Integer InterpolateNeighbor(int cell, int flowcell, int radius, short[] cellflow, PdemState pds) {
        int celly;   // the row of the cell
        int cellx;   // the column of the cell
        List<Integer> neighborhood;
        int newcell;
        double distance;
        int lowest;
        int neighbor;

        // determine grid x,y coordinates for this index.
        celly = cell / pds.getColCount();
        cellx = cell - (celly * pds.getColCount());
        neighborhood = new ArrayList<Integer>();
        //search the neighborhood within the radius for cells sufficiently higher than the flow cell
        for (int i = -radius; i <= radius; i++) {
            for (int j = -radius; j <= radius; j++) {
                distance = Math.sqrt((i * i) + (j * j));
                if (distance <= radius) {
                    // i is the column offset and j the row offset.
                    newcell = ((celly + j) * pds.getColCount()) + cellx + i;
                    if ((newcell >= 0) && (newcell < pds.getCellCount()) && ((pds.getDemAt(newcell) - pds.getDemAt(flowcell)) > 1e-08 * radius)) {
                        neighborhood.add(newcell);
                    }
                }
            }
        }
        if(neighborhood.isEmpty())
            return null;
        else {
            lowest = -1;
            for (int i = 0; i < neighborhood.size(); i++) {
                neighbor = neighborhood.get(i);
                if ((lowest == -1) || (pds.getDemAt(neighbor) < pds.getDemAt(lowest))) {
                    lowest = neighbor;
                }
            }
            return lowest;
        }
    }


    /**
     * Gathers the unmarked area connected to the flow cell at or below its level and hands it to
     * FlatGroup. Then returns the area cells that now rise step by step from the flow cell.
     */
    private static List<Integer> InterpolateNeighbors4(int flowcell, short[] cellflow, PdemState pds) {
        List<Integer> lowerNeighbors;
        List<Integer> newFlowCells;
        FlatGroup group;

        //Find all of the unprocessed cells connected to the flowcell
        // that are not higher than it.
        lowerNeighbors = new ArrayList<Integer>();
        findLowerNeighbors2(flowcell, pds.getDemAt(flowcell), lowerNeighbors, cellflow, pds);
        if (lowerNeighbors.size() == 0) {
            return lowerNeighbors;
        }
        group = new FlatGroup();
        group.SetFlatPixels(lowerNeighbors);
        group.Process(pds);

        int cell;
        int x, y;
        int iAdjacent;
        newFlowCells = new ArrayList<Integer>();
        List<Integer> minCells = new ArrayList<Integer>();
        minCells.add(flowcell);
        // Each step needs a strictly higher elevation, so the walk can't cycle even though a cell
        // already removed from minCells may be queued again. Repeats in the result are dropped by
        // the caller's cellflow check.
        while (minCells.size() > 0) {
            cell = minCells.remove(0);
            y = cell / pds.getColCount();
            x = cell - (y * pds.getColCount());
            for (int k = 1; k <= 8; k++) {
                int xAdjacent = x + GridUtils.tx(k);
                int yAdjacent = y + GridUtils.ty(k);
                iAdjacent = (yAdjacent * pds.getColCount()) + xAdjacent;
                //Add adjacent pixels to the processing list if they are on the flat area being processed, aren't already in the processing list, and have higher elevation than the current pixel
                if (lowerNeighbors.contains(iAdjacent) && 
                        (!minCells.contains(iAdjacent)) &&
                        (pds.getDemAt(iAdjacent) > pds.getDemAt(cell))) {
                    minCells.add(iAdjacent);
                    newFlowCells.add(iAdjacent);
                }
            }
        }

        if (newFlowCells.size() > 0) {
            return newFlowCells;
        } else {
            // Nothing rises from the flow cell, so its own lower neighbors are raised directly
            // instead.
            return InterpolateNeighbors5(flowcell, cellflow, pds);
        }
    }

    /**
     * Like InterpolateNeighbors4, but each connected group is handled on its own. Groups above
     * 1000 cells go to DivideFlatArea when useDivide is set; the others go to ProcessFlatArea2.
     * Rising cells from all groups are collected into one list.
     */
    private static List<Integer> newInterpolateNeighbors4(int flowcell, short[] cellflow, PdemState pds, boolean useDivide) {
        List<List<Integer>> lneighbors;
        List<Integer> newFlowCells;
        List<Integer> minCells;
        List<Integer> neighbors;
        int cell;
        int x;
        int y;
        int iAdjacent;

        //Find the groups of unprocessed cells connected to the flowcell
        // that are not higher than it.
        lneighbors = findLowerNeighbors(flowcell, pds.getDemAt(flowcell), cellflow, pds);
        if ((lneighbors.size() == 0) || (lneighbors.get(0).size() == 0)) {
            return new ArrayList<Integer>();
        }

        newFlowCells = new ArrayList<Integer>();
        minCells = new ArrayList<Integer>();
        for (int i = 0; i < lneighbors.size(); i++) {
            neighbors = lneighbors.get(i);
            if (neighbors.size() != 0) {
                if(useDivide && neighbors.size() > 1000) {
                    DivideFlatArea(pds, neighbors, flowcell, cellflow);
                } else {
                    ProcessFlatArea2(pds, neighbors, flowcell, cellflow);
                }

                // minCells is empty after each group's walk, so every walk starts from the flow
                // cell alone.
                minCells.add(flowcell);
                while (minCells.size() > 0) {
                    cell = minCells.remove(0);
                    y = cell / pds.getColCount();
                    x = cell - (y * pds.getColCount());
                    for (int k = 1; k <= 8; k++) {
                        int xAdjacent = x + GridUtils.tx(k);
                        int yAdjacent = y + GridUtils.ty(k);
                        iAdjacent = (yAdjacent * pds.getColCount()) + xAdjacent;

                        //Add adjacent pixels to the processing list if they are on the flat area being processed, aren't already in the processing list, and have higher elevation than the current pixel
                        if (!minCells.contains(iAdjacent)) {
                            if (lneighbors.get(i).contains(iAdjacent)) {
                                if (pds.getDemAt(iAdjacent) > pds.getDemAt(cell)) {
                                    minCells.add(iAdjacent);
                                    newFlowCells.add(iAdjacent);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (newFlowCells.size() > 0) {
            return newFlowCells;
        } else {
            return InterpolateNeighbors5(flowcell, cellflow, pds);
        }
    }

    /**
     * Fallback when no cell of the flat area rises from the flow cell. Takes the flow cell's
     * unmarked 8-neighbors with dm 1 that are not higher than it, raises each toward the nearest
     * higher cell from a growing disc search, and returns them still unmarked for the caller to
     * mark.
     */
    private static List<Integer> InterpolateNeighbors5(int flowcell, short[] cellflow, PdemState pds) {
        int flowcelly;
        int flowcellx;
        List<Integer> cells;
        int curCell;
        int curCelly;
        int curCellx;
        Integer neighbor;
        int radius;
        double distance;
        int minGreaterCell;
        int iAdjacent;

        // determine grid x,y coordinates for this index.
        minGreaterCell = -1;
        flowcelly = flowcell / pds.getColCount();
        flowcellx = flowcell - (flowcelly * pds.getColCount());
        cells = new ArrayList<Integer>();
        for (int k = 1; k <= 8; k++) {
            int x = flowcellx + GridUtils.tx(k);
            int y = flowcelly + GridUtils.ty(k);
            iAdjacent = pds.getCellIndex(x, y);
            // Only cells whose dm is exactly 1 are taken, unlike the dm > 0 tests elsewhere. The
            // result may be empty even when lower cells exist, and the caller then drops the flow
            // cell from its queue.
            if ((iAdjacent >= 0) && (iAdjacent < pds.getCellCount()) && (pds.getDmAt(iAdjacent) == 1)) {
                if (pds.getDemAt(iAdjacent) <= pds.getDemAt(flowcell)) {
                    if ((cellflow[iAdjacent] != 1) && (!cells.contains(iAdjacent))) {
                        cells.add(iAdjacent);
                    }
                } else if (((pds.getDemAt(iAdjacent) - pds.getDemAt(flowcell)) > 0.01) && 
                        ((minGreaterCell == -1) || (pds.getDemAt(iAdjacent) < pds.getDemAt(minGreaterCell)))) {
                    minGreaterCell = iAdjacent;
                }
            }
        }
        // New elevations are buffered and written only after every cell is handled. Otherwise a
        // cell raised earlier in this batch could become the "higher" cell that
        // InterpolateNeighbor finds for a later one.
        Map<Integer, Double> newElevations = new HashMap<>();

        for (int i = 0; i < cells.size(); i++) {
            curCell = cells.get(i);
            curCelly = curCell / pds.getColCount();
            curCellx = curCell - (curCelly * pds.getColCount());
            radius = 1;
            neighbor = null;
            // Grows the search disc one cell at a time until a cell above the flow cell is found.
            // It stops below the column count, leaving neighbor null when nothing qualifies.
            while (neighbor == null && radius < pds.getColCount()) {
                neighbor = InterpolateNeighbor(curCell, flowcell, radius, cellflow, pds);
                radius++;
            }
            distance = Math.sqrt(((curCellx - flowcellx) * (curCellx - flowcellx)) + ((curCelly - flowcelly) * (curCelly - flowcelly)));
            // With no higher cell found, the cell is lifted 0.001 per unit of distance from the
            // flow cell, e.g. to 10.001 for an orthogonal neighbor of a flow cell at 10.0.
            if (neighbor == null) {
                //no higher neighbor was found, set elevation slightly above the flow cell, scaled by the distance from it
                newElevations.put(curCell, pds.getDemAt(flowcell) + (distance * 0.001));
            } else {
                // radius is already one past the search radius that found the neighbor, because
                // the loop above increments it after each call. Example: flow cell at 10.0 and a
                // neighbor at 10.4 found at radius 1, so radius is 2. An orthogonal cell (distance
                // 1) becomes 10.0 + 1 × 0.4 / 2 = 10.2, and a diagonal one (distance about 1.414)
                // becomes about 10.283.
                newElevations.put(curCell, pds.getDemAt(flowcell) + 
                    ((distance * (pds.getDemAt(neighbor) - pds.getDemAt(flowcell))) // first factor is distance from flowcell
                      / radius // second factor is normalized by search radius size
                      ));
            }
        }
        for (Map.Entry<Integer, Double> entry : newElevations.entrySet()) {
            pds.setDemAt(entry.getKey(), entry.getValue());
        }
        return cells;
    }

    /*
     * Compute the set of distances between one cell and the rest of the cells.
     */
    HashMap<Integer, HashMap<Integer, Integer>> computeDistances(PdemState pds, ArrayList<Integer> points) {
        HashMap<Integer, HashMap<Integer, Integer>> distances = new HashMap<Integer, HashMap<Integer, Integer>>();
        for (int i = 0; i < points.size(); i++) {
            int point = points.get(i);
            distances.put(point, new HashMap<Integer, Integer>());
            Queue<Integer> toProcess = new LinkedList<Integer>();
            toProcess.add(point);
            distances.get(point).put(point, 0);
            while (!toProcess.isEmpty()) {
                int firstPoint = toProcess.remove();
                int flowcelly = firstPoint / pds.getColCount();
                int flowcellx = firstPoint - (flowcelly * pds.getColCount());
                int distance = distances.get(point).get(firstPoint);
                for (int k = 1; k <= 8; k++) {
                    int x = flowcellx + GridUtils.tx(k);
                    int y = flowcelly + GridUtils.ty(k);
                    int iAdjacent = (y * pds.getColCount()) + x;
                    if (points.contains(iAdjacent) && !distances.containsKey(iAdjacent)) {
                        distances.get(point).put(iAdjacent, distance + 1);
                        if (!distances.containsKey(iAdjacent)) {
                            distances.put(iAdjacent, new HashMap<Integer, Integer>());
                        }
                        distances.get(iAdjacent).put(point, distance + 1);
                    }
                }
            }
        }
        return distances;
    }

    /**
     * Computes, by breadth-first search within the working cells, each cell's
     * step distance to the outlet and returns the longest outlet-to-high-cell
     * path length through any working cell.
     */
    public static int computeLongestPath(PdemState pds, int iOutlet, 
                    int iHighCell, ArrayList<Integer> workingCells,
                    HashMap<Integer, Integer> distanceToOutlet) {
        // Precondition: the outlet and high cell must be reachable from every working cell through
        // working cells, or get returns null and unboxing throws NullPointerException. Example:
        // with outlet, A, B, high in a row, each scores 3, while a cell touching only A scores 2 +
        // 3 = 5.
        int pathLength;
        int longestPath;
        longestPath = 0;

        for (int i = 0; i < workingCells.size(); i++) {
            int point = workingCells.get(i);
            HashMap<Integer, Integer> distances = new HashMap<Integer, Integer>();
            int distance;
            distances.put(point, 0);
            Queue<Integer> toProcess = new LinkedList<Integer>();
            toProcess.add(point);
            while (!toProcess.isEmpty()) {
                int firstPoint = toProcess.remove();
                distance = distances.get(firstPoint);
                for (int k = 1; k <= 8; k++) {
                    int iAdjacent = pds.getAdjacentCellIndex(firstPoint, k);
                    if (workingCells.contains(iAdjacent)
                            && !distances.containsKey(iAdjacent)) {
                        distances.put(iAdjacent, distance + 1);
                        toProcess.add(iAdjacent);
                    }
                }
            }
            // distanceToOutlet gets an entry for every working cell, including the outlet and high
            // cell when they are listed.
            distanceToOutlet.put(point, distances.get(iOutlet));
            pathLength = distances.get(iOutlet) + distances.get(iHighCell);
            if (pathLength > longestPath) {
                longestPath = pathLength;
            }
        }
        return longestPath;
    }

    /**
     * Sets the elevations of the points in a flat area, decreasing from the
     * high pixel by a fixed increment per step of distance from it.
     *
     * @param pds the grid data
     * @param highPixel index of the high pixel
     * @param outlet index of the outlet
     * @param distances step distances between the points of the flat area
     */
    void ProcessFlatArea(PdemState pds, int highPixel, int outlet, HashMap<Integer, HashMap<Integer, Integer>> distances) {
        // Every entry of distances must hold step distances to both highPixel and outlet, or
        // unboxing a missing value throws NullPointerException.
        HashMap<Integer, Integer> pointDistance;
        int pathLength;
        int longestPath;
        int longPathPoint;

        longestPath = 0;
        longPathPoint = 0;
        for (Map.Entry<Integer, HashMap<Integer, Integer>> entry : distances.entrySet()) {
            int point = entry.getKey();
            pointDistance = entry.getValue();
            pathLength = pointDistance.get(highPixel) + pointDistance.get(outlet);
            if (pathLength > longestPath) {
                longestPath = pathLength;
                longPathPoint = point;
            }
        }
        double minIncrement;
        double increment;
        minIncrement = 0.001;
        // Example: high pixel 10.5, outlet 10.0 and longest path 5 give 0.1, and a point two steps
        // from the high pixel becomes 10.3. With the high pixel at 10.002 instead, 0.0004 is
        // lifted to 0.001, the high pixel is raised to 10.006, and that point is set to 10.004.
        increment = (pds.getDemAt(highPixel) - pds.getDemAt(outlet)) / longestPath;
        if (increment < minIncrement) {
            increment = minIncrement;
            pds.setDemAt(highPixel, pds.getDemAt(outlet) + ((longestPath + 1) * increment));
        }
        for (Map.Entry<Integer, HashMap<Integer, Integer>> entry : distances.entrySet()) {
            int point = entry.getKey();
            pointDistance = entry.getValue();
            int distance;
            distance = pointDistance.get(highPixel);
            pds.setDemAt(point, pds.getDemAt(highPixel) - (increment * distance));
        }
    }

    /**
     * <p>
     * Sets the elevations for all the pixels in this group of flat pixels so
     * that they drain to the outlet: each pixel is raised 0.001 above the
     * outlet per step of its path distance to the outlet.
     * The high pixel is the highest bordering pixel, or the bordering pixel
     * farthest from the outlet when none is higher than the outlet.
     * </p>
     *
     * @param pds <p>the PdemState instance containing the grid data 
     * and access to low-level data manipulation.</p>
     * @param points <p>the points to process an elevation flattening on.</p>
     * @param outlet <p>index of the outlet cell of the flat area.</p>
     * @param cellflow <p>markers of the cells already processed.</p>
     * @return <p>always true.</p>
     */
    public static boolean ProcessFlatArea2(PdemState pds, List<Integer> points, int outlet, short[] cellflow) {
        int outletY = outlet / pds.getColCount();
        int outletX = outlet - (outletY * pds.getColCount());
        int farthestPixelFromOutlet = 0;
        double farthestLinearDistance = 0;
        int highPixel = 0;
        double minBoundaryElevation = pds.getDemAt(outlet);
        double maxBoundaryElevation = -Double.MAX_VALUE;
        List<Integer> boundaryPixels = new ArrayList<Integer>();
        for (int i = 0; i < points.size(); i++) {
            int iFlat = points.get(i);
            int y = iFlat / pds.getColCount();
            int x = iFlat - y * pds.getColCount();
            for (int k = 1; k <= 8; k++) {
                int bx = x + GridUtils.tx(k);
                int by = y + GridUtils.ty(k);
                int iAdjacent = (by * pds.getColCount()) + bx;
                // Bordering pixels are neighbors outside the area with dm exactly 1. A pixel
                // touching several area cells is visited once per contact, which doesn't change
                // the highest or farthest choice.
                if (!points.contains(iAdjacent) && pds.getDmAt(iAdjacent) == 1) {
                    boundaryPixels.add(iAdjacent);
                    double distance = Math.sqrt(((outletX - bx) * (outletX - bx)) + 
                                     ((outletY - by) * (outletY - by)));
                    if (distance > farthestLinearDistance) {
                        farthestLinearDistance = distance;
                        farthestPixelFromOutlet = iAdjacent;
                    }
                    if (pds.getDemAt(iAdjacent) > maxBoundaryElevation) {
                        maxBoundaryElevation = pds.getDemAt(iAdjacent);
                        highPixel = iAdjacent;
                    }
                    if (pds.getDemAt(iAdjacent) < minBoundaryElevation && cellflow[iAdjacent] != 1) {
                        System.out.println("got here");
                    }
                }
            }
        }
        // no bordering pixel is higher than the outlet
        if (maxBoundaryElevation <= minBoundaryElevation) {
            highPixel = farthestPixelFromOutlet;
        }
        HashMap<Integer, Integer> distanceToOutlet = new HashMap<Integer, Integer>();
        // The outlet and high pixel are added so the breadth-first search can reach them. Both
        // must be 8-connected to the area, or the distance lookups in computeLongestPath get a
        // null.
        ArrayList<Integer> pointsWithBoundaryPoints = new ArrayList<Integer>(points);
        pointsWithBoundaryPoints.add(outlet);
        pointsWithBoundaryPoints.add(highPixel);
        int longestPath = computeLongestPath(pds, outlet, highPixel, pointsWithBoundaryPoints, distanceToOutlet);
        double minIncrement = 0.001;
        // No area cell is farther than longestPath steps from the outlet, so either branch leaves
        // the high pixel no lower than any area cell once the loop below runs. Example: outlet
        // 10.0, high pixel 10.002 and longestPath 4 give 0.0005. The high pixel is then raised to
        // 10.0 + 5 × 0.001 = 10.005, above the largest area value of 10.004.
        double increment = (pds.getDemAt(highPixel) - pds.getDemAt(outlet)) / longestPath;
        if (increment < minIncrement) {
            increment = minIncrement;
            //raise the height of the high pixel instead
            pds.setDemAt(highPixel, pds.getDemAt(outlet) + ((longestPath + 1) * increment));
        }
        // The increment computed above only decides whether the high pixel gets raised. The area
        // itself always climbs 0.001 per step of its path distance to the outlet, e.g. 10.003 for
        // a cell three steps from an outlet at 10.0.
        increment = 0.001;
        for (Map.Entry<Integer, Integer> entry : distanceToOutlet.entrySet()) {
            int point = entry.getKey();
            // The outlet and high pixel keep their elevations; only the area cells are rewritten.
            if (point != outlet && point != highPixel) {
                int pathLength = entry.getValue();
                pds.setDemAt(point, pds.getDemAt(outlet) + increment * pathLength);
            }
        }
        return true;
    }

    /**
     * <p>
     * Cuts a drainage path through a large flat area from its highest
     * bordering pixel down to the outlet, and raises the bordering pixels
     * step by step outward from the outlet.
     * </p>
     *
     * @param pds <p>the grid data.</p>
     * @param points <p>the cells of the flat area.</p>
     * @param outlet <p>index of the outlet cell of the flat area.</p>
     * @param cellflow <p>markers of the cells already processed.</p>
     * @return <p>always true.</p>
     */
    public static boolean DivideFlatArea(PdemState pds, List<Integer> points, int outlet, short[] cellflow) {
        int x, y;

        int outletY = outlet / pds.getColCount();
        int outletX = outlet - (outletY * pds.getColCount());

        int highPixel = 0;
        double maxBoundaryElevation = -Double.MAX_VALUE;
        int farthestPixelFromOutlet = 0; // bordering pixel farthest from the outlet
        double farthestLinearDistance = 0;
        List<Integer> boundaryPixels = new ArrayList<Integer>(); // the interior pixels bordering the flat area
        for (int i = 0; i < points.size(); i++) {
            int iFlat  = points.get(i);
            y = iFlat / pds.getColCount();
            x = iFlat - y * pds.getColCount();
            for (int k = 1; k <= 8; k++) {
                int bx = x + GridUtils.tx(k);
                int by = y + GridUtils.ty(k);
                int iAdjacent = (by * pds.getColCount()) + bx;
                // Each bordering pixel is recorded once, and only cells with dm 1 count.
                if (!boundaryPixels.contains(iAdjacent) && (!points.contains(iAdjacent))) {
                    if (pds.getDmAt(iAdjacent) == 1) {
                        boundaryPixels.add(iAdjacent);
                        double distance = Math.sqrt(((outletX - bx)*(outletX - bx)) + 
                                         ((outletY - by)*(outletY - by)));
                        if (distance > farthestLinearDistance) {
                            farthestLinearDistance = distance;
                            farthestPixelFromOutlet = iAdjacent;
                        }
                        if (pds.getDemAt(iAdjacent) > maxBoundaryElevation) {
                            maxBoundaryElevation = pds.getDemAt(iAdjacent);
                            highPixel = iAdjacent;
                        }
                    }
                }
            }
        }

        // breadth-first distances from the outlet through cells not higher than the outlet
        Map<Integer, Integer> distancesToOutlet = new HashMap<>();
        List<Integer> pixelsToProcess = new ArrayList<Integer>();
        pixelsToProcess.add(outlet);
        distancesToOutlet.put(outlet, 0);
        int current;
        int distanceToOutlet;
        while (pixelsToProcess.size() > 0) {
            current = pixelsToProcess.get(0);
            y = current / pds.getColCount();
            x = current - y * pds.getColCount();
            pixelsToProcess.remove(0);
            distanceToOutlet = 1 + distancesToOutlet.get(current);
            for (int k = 1; k <= 8; k++) {
                int bx = x + GridUtils.tx(k);
                int by = y + GridUtils.ty(k);
                int iAdjacent = (by * pds.getColCount()) + bx;
                if ((iAdjacent > 0) && (iAdjacent < pds.getCellCount()))
                {
                    // The search spreads through every cell not higher than the outlet, not only
                    // the area cells, and without a dm test. Higher cells block it. Reaching the
                    // high pixel records its distance and stops scanning the current cell's
                    // remaining neighbors.
                    if (pds.getDemAt(iAdjacent) > pds.getDemAt(outlet))
                    {
                        if (iAdjacent == highPixel)
                        {
                            distancesToOutlet.put(highPixel, distanceToOutlet);
                            break;
                        }
                    }
                    else if (!distancesToOutlet.containsKey(iAdjacent))
                    {
                        distancesToOutlet.put(iAdjacent, distanceToOutlet);
                        pixelsToProcess.add(iAdjacent);
                    }
                }
            }
        }
        // walk back from the high pixel to the outlet along decreasing distances
        List<Integer> path = new ArrayList<>();
        current = highPixel;
        // Walks from the high pixel to any neighbor with a smaller distance. Neighboring cells
        // reached by the search differ by at most one level, so after the first step each step
        // drops one level. The path ends with the outlet itself and leaves out the high pixel. The
        // high pixel must have been reached above, or the lookup of its distance gets a null.
        while(current != outlet) {
            y = current / pds.getColCount();
            x = current - y * pds.getColCount();
            for(int k = 1; k <= 8; k++) {
                int bx = x + GridUtils.tx(k);
                int by = y + GridUtils.ty(k);
                int iAdjacent = (by * pds.getColCount()) + bx;
                if(distancesToOutlet.containsKey(iAdjacent) && 
                     (distancesToOutlet.get(iAdjacent) < distancesToOutlet.get(current)))
                {
                    path.add(iAdjacent);
                    current = iAdjacent;
                    break;
                }   
            }
        }

        // The literal passes through float, so the step is float 0.001 widened to double, slightly
        // above 0.001.
        double increment = (float) 0.001;
        // When the drop from high pixel to outlet can't fit 0.001 per path cell, the step shrinks
        // to drop / path length. A drop of 0.01 over 20 cells gives 0.0005.
        if (pds.getDemAt(highPixel) - pds.getDemAt(outlet) < increment * path.size()) {
            System.out.println("Not enough elevation difference for cell flow path: " +
                     (pds.getDemAt(highPixel) - pds.getDemAt(outlet)) + 
                     " path length: " + path.size());
            increment = (pds.getDemAt(highPixel) - pds.getDemAt(outlet)) / path.size();
            System.out.println("New increment: " + increment);
        }
        // path ends with the outlet, so i counts steps up from it. For path [c3, c2, c1, outlet],
        // c1 becomes outlet + increment, c2 outlet + 2 × increment and c3 outlet + 3 × increment.
        // The outlet keeps its elevation, and since increment is at most drop / path size, the top
        // cell stays below the high pixel.
        for (int i = 1; i < path.size(); i++) {
            int iCell = path.get(path.size() - i - 1);
            double value = (pds.getDemAt(outlet) + increment * i);
            pds.setDemAt(iCell, value);
        }
        // raise the bordering pixels step by step outward from the outlet
        Map<Integer,Integer> boundaryDistanceToOutlet = new HashMap<>();
        List<Integer> boundaryQueue = new ArrayList<>();
        boundaryQueue.add(outlet);
        boundaryDistanceToOutlet.put(outlet, 0);
        // Spreads outward from the outlet through bordering pixels only. A pixel n levels out is
        // raised to outlet + n × increment when it lies below that, and otherwise keeps its
        // elevation. This includes the high pixel when it is reachable; bordering pixels not
        // chained to the outlet keep their elevations.
        while (boundaryQueue.size() != 0) {
            int next = boundaryQueue.get(0);
            y = next / pds.getColCount();
            x = next - y * pds.getColCount();
            boundaryQueue.remove(0);
            distanceToOutlet = 1 + boundaryDistanceToOutlet.get(next);
            for (int k = 1; k <= 8; k++) {
                int bx = x + GridUtils.tx(k);
                int by = y + GridUtils.ty(k);
                int iAdjacent = (by * pds.getColCount()) + bx;
                if (!boundaryDistanceToOutlet.containsKey(iAdjacent) && 
                     boundaryPixels.contains(iAdjacent)) {
                    boundaryQueue.add(iAdjacent);
                    boundaryDistanceToOutlet.put(iAdjacent, distanceToOutlet);
                    double value = (pds.getDemAt(outlet) + increment * distanceToOutlet);
                    pds.setDemAt(iAdjacent, Math.max(value, pds.getDemAt(iAdjacent)));
                }
            }
        }

        System.out.println("Divided area with " + points.size() + " pixels.");

        return true;
    }

    /**
     * interiorCellCount counts only dm 1 cells, while flowCellCount counts every marked cell, so
     * the two need not match. Passing rests on noFlowCells.
     */
    public static class FlowTestResults {

        private int gridCellCount = 0;
        private int interiorCellCount = 0;
        private int flowCellCount = 0;
        private List<Integer> noFlowCells;

        public FlowTestResults(int gridCellCount, int interiorCellCount, int flowCellCount, List<Integer> noFlowCells) {
            this.gridCellCount = gridCellCount;
            this.flowCellCount = flowCellCount;
            this.interiorCellCount = interiorCellCount;
            this.noFlowCells = noFlowCells;
        }

        public int getGridCellCount() {
            return this.gridCellCount;
        }

        public int getInteriorCellCount() {
            return this.interiorCellCount;
        }

        public int getFlowCellCount() {
            return this.flowCellCount;
        }

        public List<Integer> getNoFlowCells() {
            return this.noFlowCells;
        }

        public boolean testPassedOK() {
            // Passes when noFlowCells is empty, or null with matching counts. Null with differing
            // counts throws NullPointerException, and both report methods need a non-null list.
            if (((this.interiorCellCount == this.flowCellCount) && (this.noFlowCells == null))
                    || this.noFlowCells.isEmpty()) {
                return true;
            } else {
                return false;
            }
        }

        public static String toCsvHdrText() {
            return "Passed_OK?,Grid_Cells,Interior_Cell_Count,Flow_Cell_Count,NO-Flow_Cell_Count";
        }

        public String toCsvRowText() {
            StringBuilder sb = new StringBuilder();
            sb.append(testPassedOK());
            sb.append("," + getGridCellCount());
            sb.append("," + getInteriorCellCount());
            sb.append("," + getFlowCellCount());
            sb.append("," + getNoFlowCells().size());
            return sb.toString();
        }

        public String singleLineReport() {
            StringBuilder sb = new StringBuilder();
            sb.append("flowsOK=" + testPassedOK());
            sb.append(" gridCells=" + getGridCellCount());
            sb.append(" interiorCells=" + getInteriorCellCount());
            sb.append(" flowCells=" + getFlowCellCount());
            sb.append(" noFlowCells=" + getNoFlowCells().size());
            return sb.toString();
        }
    }

    /**
     * <p>
     * Tests whether every interior cell of the DEM can flow out: starting from
     * the local minima on the border of the computation domain, marks every
     * cell reachable by climbing to higher neighbors, and counts the interior
     * cells left unmarked.
     * </p>
     *
     * @param pds <p>the PdemState instance containing the DEM to test.</p>
     * @return <p>the test results, or null when the test failed with an exception.</p>
     */
    public static FlowTestResults testFlow(PdemState pds) throws Exception {
        PriorityQueue<Integer> canFlow;   // cells that can flow out, ordered by elevation
        int x, y;
        int cell;
        int iCellAdjacent;
        int initialCapacity;

        try {

            // marks the cells that can flow to an outlet
            short[] cellflow = new short[pds.getCellCount()];

            List<Integer> minCells = new ArrayList<Integer>();

            // find the local minima on the border of the computation domain as flow outlets
            for (int i = 0; i < pds.getRowCount(); i++) {
                for (int j = 0; j < pds.getColCount(); j++) {
                    // only concerned about cells inside the computation domain (ie: dm != 0)
                    int iCell = i * pds.getColCount() + j;
                    if (pds.getDmAt(iCell) != 0) {
                        boolean isLocalMin = false;            //sets outlet true if any of these are true
                        boolean isHorizontalBorderPixel = false;
                        boolean isVerticalBorderPixel = false;
                        double elev = pds.getDemAt(iCell);
                        //the two statements below determines whether it is an exterior point or not
                        if (((j - 1) < 0)
                                || (pds.getDmAt((iCell) - 1) == 0)
                                || (((j + 1) >= pds.getColCount())
                                || (pds.getDmAt((iCell) + 1) == 0))) {
                            isVerticalBorderPixel = true;
                        }
                        if (((i + 1) >= pds.getRowCount())
                                || (pds.getDmAt((iCell) + pds.getColCount()) == 0)
                                || (((i - 1) < 0)
                                || (pds.getDmAt((iCell) - pds.getColCount()) == 0))) {
                            isHorizontalBorderPixel = true;
                        }
                        if (isHorizontalBorderPixel) {
                            if (((j - 1) < 0)
                                    || (pds.getDmAt((iCell) - 1) < 1)
                                    || (pds.getDemAt((iCell) - 1) >= elev)) { //checks the left next to this cell
                                if (((j + 1) >= pds.getColCount())
                                        || (pds.getDmAt((iCell) + 1) < 1)
                                        || (pds.getDemAt((iCell) + 1) >= elev)) { //checks the right next to this cell
                                    isLocalMin = true;
                                }
                            }
                        }
                        if (isVerticalBorderPixel) {
                            if (((i + 1) >= pds.getRowCount())
                                    || (pds.getDmAt((iCell) + pds.getColCount()) < 1)
                                    || (pds.getDemAt((iCell) + pds.getColCount()) >= elev)) { //checks the bottom next to this cell
                                if (((i - 1) < 0)
                                        || (pds.getDmAt((iCell) - pds.getColCount()) < 1)
                                        || (pds.getDemAt((iCell) - pds.getColCount()) >= elev)) { //checks the top next to this cell
                                    isLocalMin = true;
                                }
                            }
                        }
                        if (isLocalMin) {
                            //add it to the processing list
                            minCells.add(iCell);
                        }
                    }
                }
            }
            initialCapacity = 2 * pds.getRowCount() + 2 * pds.getColCount();
            canFlow = new PriorityQueue<Integer>(initialCapacity, new cellComparator(pds));
            // A cell is marked only as a seed or when a marked neighbor is strictly lower. Flat
            // cells whose neighbors are all equal or higher therefore stay unmarked and count as
            // non-flowing.
            while (minCells.size() > 0) {
                //get the element, it could be several but it makes no difference
                cell = minCells.remove(0);
                //If the cell hasn't already been processed
                if (cellflow[cell] != 1) {
                    //Set it as having been processed
                    cellflow[cell] = 1;
                    //Add it to the list of pixels that have been processed
                    canFlow.add(cell);
                    //Add adjacent pixels to the list to be processed
                    y = cell / pds.getColCount();
                    x = cell - (y * pds.getColCount());
                    for (int k = 1; k <= 8; k++) {
                        int xAdjacent = x + GridUtils.tx(k);
                        int yAdjacent = y + GridUtils.ty(k);
                        iCellAdjacent = pds.getCellIndex(xAdjacent, yAdjacent);
                        //Add any adjacent pixel that exists, is in the domain and has elevation higher than pixel being processed
                        if ((iCellAdjacent >= 0)
                                && (iCellAdjacent < pds.getCellCount())
                                && (pds.getDmAt(iCellAdjacent) > 0)
                                && (pds.getDemAt(iCellAdjacent) > pds.getDemAt(cell))) {
                            minCells.add(iCellAdjacent);
                        }
                    }
                }
            }

            int canFlowCount = 0;
            int interiorCount = 0;
            List<Integer> nonflow = new ArrayList<>();
            // Non-flowing cells are dm 1 cells left unmarked.
            for (int i = 0; i < pds.getCellCount(); i++) {
                if (pds.getDmAt(i) == 1) {
                    interiorCount++;
                }
                if (cellflow[i] == 1) {
                    canFlowCount++;
                }
                if (pds.getDmAt(i) == 1 && cellflow[i] != 1) {
                    nonflow.add(i);
                }
            }

            return new FlowTestResults(pds.getCellCount(), 
                    interiorCount, canFlowCount, nonflow);
        } catch (Exception e) {
            System.out.println(new StringBuilder("Error testing flow ").
                    append(e.getMessage()).toString());
            return null;
        }
    }
}
