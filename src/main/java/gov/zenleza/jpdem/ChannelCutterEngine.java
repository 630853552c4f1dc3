package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;
import gov.zenleza.velmautils.IoUtils;
import gov.zenleza.velmautils.SpatialFileHeader;
import gov.zenleza.velmautils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Cuts sequenced stream channels from a stream guide grid into the DEM held by a PdemState, and
 * prints diagnostic reports on the result.
 */
public class ChannelCutterEngine {
    /**
     * <p>Gets the sequenced channel elements from the given Stream Guide Grid</p>
     * @param streamGuideGrid given guide grid
     * @return <i>TreeMap</i> of channel indices, each of which contains
     *     <i>TreeMap</i> of sequence keys mapped to cell indices
     */
    protected static TreeMap<Integer, TreeMap<Integer, Integer>> getSortedChannelNetwork(AscGrid streamGuideGrid) {
        // Outer keys are channel numbers and inner keys are sequence numbers. Both maps are
        // TreeMaps, so channels and sequences iterate in ascending order.
        TreeMap<Integer, TreeMap<Integer, Integer>> sortedNetwork = new TreeMap<>();

        int iSequence;
        int iChannel;
        String[] cellTokens;
        for (int iCell = 0; iCell < streamGuideGrid.getCellCount(); iCell++) {
            double cellValue = streamGuideGrid.getValueAt(iCell);

            if (cellValue > 0) {
                // The channel is read from the digits of the double's text, e.g. 12.3 gives
                // sequence 12 and channel 3, and 12.0 gives channel 0.
                String cellText = String.valueOf(cellValue);
                cellTokens = cellText.split("\\.");
                iSequence = Integer.parseInt(cellTokens[0]);
                iChannel = 0;
                if (cellTokens.length > 1) {
                    iChannel = Integer.parseInt(cellTokens[1]);
                }

                if (!sortedNetwork.containsKey(iChannel)) {
                    sortedNetwork.put(iChannel, new TreeMap<>());
                }

                // A later cell with the same sequence and channel replaces the earlier one; this
                // grid version counts no duplicates.
                sortedNetwork.get(iChannel).put(iSequence, iCell);
            }
        }

        return sortedNetwork;
    }

    /**
     * <p>Gets the sequenced channel elements from the given Stream Guide Grid</p>
     * @param streamGuideGridFile given guide grid
     * @return <i>TreeMap</i> of channel indices, each of which contains
     *     <i>TreeMap</i> of sequence keys mapped to cell indices
     */
    protected static TreeMap<Integer, TreeMap<Integer, Integer>> getSortedChannelNetwork(File streamGuideGridFile) {
        TreeMap<Integer, TreeMap<Integer, Integer>> sortedNetwork = new TreeMap<>();
        BufferedReader headerRdr = null;
        BufferedReader dataRdr = null;
        int duplicateSequenceCount = 0;

        try {
            headerRdr = new BufferedReader(new InputStreamReader(new FileInputStream(streamGuideGridFile)));
            SpatialFileHeader headerInfo = new SpatialFileHeader();
            // A return of NO_HEADER_DATA_LOADED means the header could not be read, and that ends
            // the load before any data is parsed.
            int headerLineCount = headerInfo.load(headerRdr);
            if(headerLineCount == SpatialFileHeader.NO_HEADER_DATA_LOADED)
                throw new IOException("Error in spatial file's header data.");

            int cellCount = headerInfo.getColCount() * headerInfo.getRowCount();
            String[] textValues = new String[cellCount];
            TextLineLoader textLoader = new TextLineLoader(textValues);

            // The data pass uses its own reader, opened at the start of the file, separate from
            // the reader the header load consumed.
            dataRdr = new BufferedReader(new InputStreamReader(new FileInputStream(streamGuideGridFile)));
            IoUtils.loadSpatialArray(dataRdr, textLoader, headerInfo);

            for (int iCell = 0; iCell < textValues.length; iCell++) {
                // Splitting the file text rather than a double keeps trailing digits, e.g. "12.10"
                // gives sequence 12 and channel 10, while "12.1" gives channel 1.
                String[] cellTokens = textValues[iCell].trim().split("\\.");

                // get the value as a number so as to skip values less than 1
                double cellVal = Double.parseDouble(textValues[iCell]);
                // Values below 1 are skipped, including 0, negatives and fractions such as 0.5.
                if (cellVal >= 1) {
                    int iSequence = Integer.parseInt(cellTokens[0]);
                    int iChannel = 0;
                    if (cellTokens.length > 1) {
                        iChannel = Integer.parseInt(cellTokens[1]);
                    }
                    if (!sortedNetwork.containsKey(iChannel)) {
                        sortedNetwork.put(iChannel, new TreeMap<>());
                    }
                    // The first cell for a sequence-channel pair is kept; later ones are only
                    // counted and printed.
                    if (sortedNetwork.get(iChannel).containsKey(iSequence)) {
                        duplicateSequenceCount++;
                        System.out.println(String.format("Duplicate: iSequence=%1$s  iChannel=%2$s", iSequence, iChannel));
                    } else
                        sortedNetwork.get(iChannel).put(iSequence, iCell);
                }
            }

            return sortedNetwork;
        } catch (Exception ex) {
            // Any failure while reading or parsing, including a bad number, surfaces as a
            // RuntimeException naming the file.
            String failMsg = String.format("FAIL : Cannot load Stream Guide Grid file \"%1$s\"", streamGuideGridFile.getPath());
            throw new RuntimeException(failMsg);
        } finally {
            // This runs after the return and after the catch, so any duplicate makes the call
            // throw, replacing both the map and any exception from the catch.
            if (duplicateSequenceCount > 0) {
                String failMsg = String.format("FAIL: There are %1$s duplicate sequence-channel " +
                        "values in the stream guide file.", duplicateSequenceCount);
                throw new RuntimeException(failMsg);
            }

            try {
                if (headerRdr != null)
                    headerRdr.close();
                if (dataRdr != null)
                    dataRdr.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A close failure is only reported; the loaded map is still returned.
                System.out.println("WARNING: Successful load, but could not close file handle correctly.");
            }
        }
    }

    /**
     * <p>Finds each sequenced stream network channel in the given Stream Guide Grid and cuts
     * the channel into the PDEM represented by the given PdemState.</p>
     *
     * @param pds given PdemState
     * @param streamGuideGrid Stream Guide Grid for the PDEM in <i>pds</i>
     * @param streamGuideGridFile File form of <i>streamGuideGrid</i>
     * @param initialDecrement Initial guess at the elevation decrement for each channel cell
     */
    public static void cutAllChannels(PdemState pds, AscGrid streamGuideGrid, File streamGuideGridFile, double initialDecrement) {
        // get the sorted channel network
        TreeMap<Integer, TreeMap<Integer, Integer>> sortedNetwork = getSortedChannelNetwork(streamGuideGridFile);

        // process channels in descending channel number order
        for (int iChannel : sortedNetwork.descendingKeySet()) {
            // Channels are cut from the highest number down, and each cut reads the DEM as left by
            // the channels cut before it.
            TreeMap<Integer, Integer> sortedChannel = sortedNetwork.get(iChannel);

            // get the SEQUENCED channel path
            List<Integer> channelSequence = new ArrayList<>(sortedChannel.descendingMap().values());
            // The list runs from the highest sequence number to the lowest, and cutChannel treats
            // its first cell as the inlet.
            System.out.println("Sequenced Channel #" + iChannel + " : " + Utils.makeString(channelSequence, " "));

            // cut the current channel
            cutChannel(pds, streamGuideGrid, channelSequence, initialDecrement);
            // The report shows elevations after this channel is cut but before any lower-numbered
            // channel is.
            reportChannelDetails(pds, streamGuideGrid, channelSequence);
        }
    }

    /**
     * <p>Cuts the given channel in the PDEM accompanying the given Stream Guide Grid.</p>
     * <p>Each channel cell receives an elevation just below its banks</p>
     * <p>Then an inner loop iterates downstream through the channel and sets cell elevations such that
     * the elevation keeps dropping along the channel</p>
     *
     * @param pds given PdemState
     * @param streamGuideGrid Stream Guide Grid for the PDEM in <i>pds</i>
     * @param channelSequence sequenced list of channel cell indices
     * @param initialDecrement Initial guess at the elevation decrement for each channel cell
     */
    protected static void cutChannel(PdemState pds, AscGrid streamGuideGrid, List<Integer> channelSequence, double initialDecrement) {
        // A positive initialDecrement is used as is for all three values; zero or below triggers
        // the estimate from the DEM.
        double minDecrement = initialDecrement;
        double bankDecrement = initialDecrement;
        double maxDecrement = initialDecrement;

        // if the required bank decrement has not been given, we compute it from the data at hand
        if (bankDecrement <= 0) {
            // no given bank decrement - set a dummy bank decrement and override it if data allows its computation
            minDecrement = 0.2;
            bankDecrement = 0.2;
            maxDecrement = 0.2;

            List<Double> possibleDecrements = new ArrayList<>();

            // iterate over the given channel
            for (int iSequence = 0; iSequence < channelSequence.size(); iSequence++) {
                int iCell = channelSequence.get(iSequence);
                double curChannelElevation = pds.getDemAt(iCell);

                // find the minimum elevation among the channel's banks
                double minBankElevation = Double.MAX_VALUE;
                for (int k = 1; k <= 8; k++) {
                    int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
                    // For the estimate, banks are on-grid neighbours whose guide value is 0 or
                    // less.
                    if ((iAdjacent != -1) && streamGuideGrid.getValueAt(iAdjacent) <= 0) {
                        minBankElevation = Math.min(pds.getDemAt(iAdjacent), minBankElevation);
                    }
                }

                // Only cells already below their lowest bank contribute, and cells with no bank
                // neighbour are left out.
                if ((curChannelElevation < minBankElevation) && (minBankElevation != Double.MAX_VALUE)) {
                    possibleDecrements.add(minBankElevation - curChannelElevation);
                }
            }

            Collections.sort(possibleDecrements);

            // bankDecrement is the median, e.g. sorted {0.1, 0.3, 0.5, 0.9} gives (0.3 + 0.5) / 2
            // = 0.4 and {0.1, 0.3, 0.5} gives 0.3. With no samples the 0.2 default stays.
            if (possibleDecrements.size() > 0) {
                if (possibleDecrements.size() % 2 == 0) {
                    int iHigherMiddle = possibleDecrements.size() / 2;
                    int iLowerMiddle = (possibleDecrements.size() / 2 - 1);
                    bankDecrement =
                            (possibleDecrements.get(iHigherMiddle) + possibleDecrements.get(iLowerMiddle)) / 2;
                } else {
                    int iMiddle = possibleDecrements.size() / 2;
                    bankDecrement = possibleDecrements.get(iMiddle);
                }

                // keep track of min and max
                minDecrement = possibleDecrements.get(0);
                // minDecrement and maxDecrement are only printed.
                maxDecrement = possibleDecrements.get(possibleDecrements.size() - 1);
            }
        }

        System.out.println("minDecrement=" + minDecrement + " bankDecrement=" + bankDecrement + " maxDecrement=" + maxDecrement);

        // now go back over the sequence, making sure each cell is below its adjacent non-channel cells
        for (int iSequence = 0; iSequence < channelSequence.size(); iSequence++) {
            int iChannel = channelSequence.get(iSequence);
            double minBankElevation = Double.MAX_VALUE;

            // find the minimum elevation among the channel's banks
            for (int k = 1; k <= 8; k++) {
                int iAdjacent = pds.getAdjacentCellIndex(iChannel, k);
                // Here a bank is any on-grid neighbour not in this channel, which includes cells
                // of channels cut earlier. A cell's new value depends only on such cells, so the
                // order of this loop does not change the result.
                if ((iAdjacent != -1) && !channelSequence.contains(iAdjacent)) {
                    minBankElevation = Math.min(pds.getDemAt(iAdjacent), minBankElevation);
                }
            }

            // set the given channel cell elevation to just below the banks
            pds.setDemAt(iChannel, minBankElevation - bankDecrement);
        }

        // starting at the inlet of the channel, move downstream, making sure the channel elevation drops over time
        int iUpperPos = 0, iLowerPos = iUpperPos + 1;

        // keep checking until at the end
        while (iLowerPos < channelSequence.size()) {
            // Each cell must end strictly below the one before it in the list.
            int iUpperCell = channelSequence.get(iUpperPos);
            double upperElevation = pds.getDemAt(iUpperCell);
            int iLowerCell = channelSequence.get(iLowerPos);
            double lowerElevation = pds.getDemAt(iLowerCell);

            // if the lower is not below the upper, we have to do something
            if (lowerElevation >= upperElevation) {
                // step on down the line
                int iStepPos = iLowerPos;
                int iStepCell = channelSequence.get(iStepPos);
                double stepElevation = pds.getDemAt(iStepCell);
                // This advances to the first cell strictly below upperElevation, or to the end of
                // the list. Since lowerElevation is not below upperElevation, it always moves at
                // least once, so iStepPos > iLowerPos.
                while ((iStepPos < channelSequence.size()) && (stepElevation >= upperElevation)) {
                    if (++iStepPos < channelSequence.size()) {
                        iStepCell = channelSequence.get(iStepPos);
                        stepElevation = pds.getDemAt(iStepCell);
                    }
                }

                // stepPos has to be different that lowerPos
                // so now get the distance to stepPos and get a new step decrement
                double posDistance = iStepPos - iLowerPos + 1;
                // Equal steps reach stepElevation. E.g. with upper 10.0, then 10.5, 10.2 and 9.0,
                // iStepPos - iLowerPos + 1 = 3 and the decrement is 1/3, so the two cells become
                // 9.667 and 9.333, followed by the untouched 9.0. When the end is reached,
                // stepElevation is the last cell's value and is not below upper, so abs keeps the
                // tail dropping from upper anyway.
                double channelDecrement = Math.abs(upperElevation - stepElevation) / posDistance;

                // Zero is possible only when the end was reached and the last cell equals
                // upperElevation, because a found step cell is strictly lower.
                if (channelDecrement == 0)
                    channelDecrement = bankDecrement;

                // now set the elevations from here to there
                double dropAmount = upperElevation - channelDecrement;

                // This fills positions iLowerPos to iStepPos - 1; the step cell keeps its
                // elevation.
                for (int iDropPos = iLowerPos; iDropPos < iStepPos; iDropPos++) {
                    int iDropCell = channelSequence.get(iDropPos);
                    pds.setDemAt(iDropCell, dropAmount);

                    dropAmount -= channelDecrement;
                }

                // The step cell becomes the new upper cell. If the end was reached, iUpperPos
                // equals the size and the loop ends.
                iUpperPos = iStepPos;
                iLowerPos = iUpperPos + 1;
            } else {
                iUpperPos = iLowerPos;
                iLowerPos = iUpperPos + 1;
            }
        }
    }

    /**
     * <p>For diagnostic purposes, shows the elevation profile of the given channel.</p>
     *
     * @param pds given PdemState
     * @param streamGuideGrid Stream Guide Grid for the PDEM in <i>pds</i>
     * @param sequencedChannelCellIndices sequenced list of channel cell indices
     */
    public static void reportChannelDetails(PdemState pds, AscGrid streamGuideGrid,
                                            List<Integer> sequencedChannelCellIndices) {
        // ---- basic channel elements ----

        List<Integer> channelCells = new LinkedList<>();
        List<Double> channelCellElevations = new LinkedList<>();
        Set<Integer> problemChannelCells = new HashSet<>();

        // ---- channel bank cells ----

        List<Integer> bankCells = new LinkedList<>();
        List<Double> bankCellElevations = new LinkedList<>();
        Set<Integer> problemBankCells = new HashSet<>();

        // ---- scan through the channel, looking for anomalies and recording paths ----

        for (int i = 0; i < sequencedChannelCellIndices.size(); i++) {
            int iChannel = sequencedChannelCellIndices.get(i);
            // The first and last cells get -1, so no neighbour matches on that side.
            int iUpChannel = i > 0 ? sequencedChannelCellIndices.get(i - 1) : -1;
            int iDownChannel = i < (sequencedChannelCellIndices.size() - 1) ? sequencedChannelCellIndices.get(i + 1) : -1;

            channelCells.add(iChannel);
            channelCellElevations.add(pds.getDemAt(iChannel));
            for (int k = 1; k <= 8; k++) {
                int iAdjacent = pds.getAdjacentCellIndex(iChannel, k);
                if (iAdjacent != -1) {
                    if (streamGuideGrid.getValueAt(iAdjacent) > 0) {
                        // it's a good channel cell - but we might not have the right reaches
                        if (iAdjacent == iUpChannel && pds.getDemAt(iChannel) >= pds.getDemAt(iAdjacent)) {
                            problemChannelCells.add(iChannel);
                        } else if (iAdjacent == iDownChannel && pds.getDemAt(iChannel) <= pds.getDemAt(iAdjacent)) {
                            problemChannelCells.add(iChannel);
                        }
                    } else {
                        // we found a bank cell
                        bankCells.add(iAdjacent);
                        bankCellElevations.add(pds.getDemAt(iAdjacent));

                        // A bank that is not above the channel cell is flagged.
                        if (pds.getDemAt(iAdjacent) <= pds.getDemAt(iChannel))
                            problemBankCells.add(iAdjacent);
                    }
                }
            }
        }

        // ---- output all the cool stuff ----

        System.out.println(
                "          Channel Cells: " + ((channelCells.size() > 0) ? Utils.makeString(channelCells, " ") : "-none-"));
        System.out.println(
                "Channel Cell Elevations: " + ((channelCellElevations.size() > 0) ? Utils.makeString(channelCellElevations, " ") : "-none-"));
        System.out.println(
                "  Problem Channel Cells: " + ((problemChannelCells.size() > 0) ? Utils.makeString(problemChannelCells, " ") : "-none-"));

        System.out.println(
                "             Bank Cells: " + ((bankCells.size() > 0) ? Utils.makeString(bankCells, " ") : "-none-"));
        System.out.println(
                "   Bank Cell Elevations: " + ((bankCellElevations.size() > 0) ? Utils.makeString(bankCellElevations, " ") : "-none-"));
        System.out.println(
                "     Problem Bank Cells: " + ((problemBankCells.size() > 0) ? Utils.makeString(problemBankCells, " ") : "-none-"));
    }

    /**
     * <p>For diagnostic purposes prints a CSV elevation profile of the given channel and its adjacent cells.</p>
     *
     * @param pds given PdemState
     * @param streamGuideGrid Stream Guide Grid for the PDEM in <i>pds</i>
     * @param sortedChannel sequence keys mapped to channel cell indices
     */
    public static void reportChannelProfile(PdemState pds, AscGrid streamGuideGrid, TreeMap<Integer, Integer> sortedChannel) {
        System.out.print("iSequence");
        System.out.print(",iChannel");
        System.out.print(",Elevation");

        // The header has eight groups of four columns, and every printed row writes the same
        // count.
        for (int k = 1; k <= 8; k++) {
            System.out.print(",kDirection");
            System.out.print(",Status");
            System.out.print(",iAdjacent");
            System.out.print(",AdjElevation");
        }

        System.out.print(",MinAdjBank");

        System.out.println();

        for (int iSequence : sortedChannel.keySet()) {
            int iCell = sortedChannel.get(iSequence);
            // A sequence of 0 or below prints only an empty line.
            if (iSequence > 0) {
                sortedChannel.put(iSequence, iCell);

                System.out.print(iSequence);
                System.out.print("," + iCell);
                System.out.print("," + pds.getDemAt(iCell));

                double minAdjBank = Double.MAX_VALUE;
                for (int k = 1; k <= 8; k++) {
                    int iAdjacent = pds.getAdjacentCellIndex(iCell, k);

                    System.out.print("," + k);

                    if (iAdjacent < 0) {
                        // Off-grid neighbours write the index into both the index and elevation
                        // columns so the columns stay aligned.
                        System.out.print(",OFF_GRID");
                        System.out.print("," + iAdjacent);
                        System.out.print("," + iAdjacent);
                    } else if (streamGuideGrid.getValueAt(iAdjacent) <= 0) {
                        double adjBank = pds.getDemAt(iAdjacent);

                        System.out.print(",ADJ_BANK");
                        System.out.print("," + iAdjacent);
                        System.out.print("," + adjBank);

                        if (adjBank < minAdjBank) {
                            minAdjBank = adjBank;
                        }
                    } else {
                        System.out.print(",ADJ_CHAN");
                        System.out.print("," + iAdjacent);
                        System.out.print("," + pds.getDemAt(iAdjacent));
                    }

                }

                // This is Double.MAX_VALUE when the cell has no bank neighbour.
                System.out.print("," + minAdjBank);
            }

            System.out.println();
        }
    }

    public static void reportSortedChannelNetwork(TreeMap<Integer, TreeMap<Integer, Integer>> sortedNetwork) {
        for (int iChannel : sortedNetwork.keySet()) {
            System.out.print("CHANNEL " + iChannel + " [");

            TreeMap<Integer, Integer> channelSequence = sortedNetwork.get(iChannel);
            String spacer = "";
            for (int iSequence : channelSequence.keySet()) {
                // This prints entries such as "CHANNEL 3 [{12,4057} {13,4058}]", with the sequence
                // first and the cell second.
                System.out.print(String.format("%1$s{%2$s,%3$s}", spacer, iSequence, channelSequence.get(iSequence)));
                spacer = " ";
            }

            System.out.println("]");
        }
    }

    public static List<String> createStreamNetworkCsv(TreeMap<Integer, TreeMap<Integer, Integer>> sortedNetwork) {
        List<String> csvRows = new ArrayList<>();

        csvRows.add("iCell,iSequence,iChannel");

        for (int iChannel : sortedNetwork.keySet()) {
            TreeMap<Integer, Integer> channelSequence = sortedNetwork.get(iChannel);
            for (int iSequence : channelSequence.keySet()) {
                int iCell = channelSequence.get(iSequence);
                // Rows come in ascending channel order, then ascending sequence order.
                csvRows.add(String.format("%1$s,%2$s,%3$s", iCell, iSequence, iChannel));
            }
        }

        return csvRows;
    }
}
