/*
 * Exercises ReachMapEngine against read-only reference grids that serve fixed arrays. Each test
 * builds a topography in VELMA or PDEM flow-accumulation mode and runs doReachMapping with a list
 * of outlet cell indices. It then passes the resulting ReachMapResults to the engine's follow-on
 * calls: contributors, cell counts, cell stats and reports. Expected values come from the
 * Reference_MD_RhodeRiver_WS109 and _map2 data holders, so a change to the engine or to those
 * tables shows up here as a mismatch. Mapping always runs first because every later call takes its
 * results.
 */
package gov.zenleza.velmautils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for ReachMapEngine
 */
public class ReachMapEngineTest 
{
    /**
     * Maps the WS109 grid with PDEM accumulation from 26 listed outlets, then checks both the
     * reach-to-outlet map and the contributor tree built from it against the reference tables.
     */
    @Test
    public void testReachMap()
    {
        // Initialize test
        ITopographicData topoWs109_jpdem = new Reference_MD_RhodeRiver_WS109_Topo(FlowAccumulatorEngine.FaccMode.PDEM);
        // Flat cell indices into the 86-column grid; testGetReachCellCounts repeats the same 26
        // values and compares against the same reference data, so both lists have to change
        // together.
        List<Integer> iOutlets = Arrays.asList(
            1735, 1736, 1822, 1823, 1909, 1997, 2083, 2082, 2257, 2256, 
            2347, 2433, 2866, 2865, 2954, 3040, 2270, 2356, 2357, 2443, 
            3390, 3476, 3060, 3059, 3505, 3590);

        // Run algorithm
        ReachMapEngine.ReachMapResults rmr = ReachMapEngine.doReachMapping(topoWs109_jpdem, iOutlets);

        // Verify results
        Assert.assertThat("reachOutlets", rmr.reachOutlets, CoreMatchers.equalTo(Reference_MD_RhodeRiver_WS109.reachOutlets));

        // The contributor tree needs the topography as well as the mapping results, so it can only
        // be built after doReachMapping has run.
        Map<Integer, Set<Integer>> fullReachTree = ReachMapEngine.getAllReachContributors(topoWs109_jpdem, rmr);
        Assert.assertThat("fullReachTree", fullReachTree, CoreMatchers.equalTo(Reference_MD_RhodeRiver_WS109.reachContributors));
    }

    @Test
    public void testDoReachMappingSingleOutlet()
    {
        // A 50 by 10 grid in VELMA mode; given only its own outlet, the whole drainage has to come
        // out as a single reach.
        ITopographicData topoWaLf_tiny = new Reference_WA_Longfellow_10mTinyFake_Topo(FlowAccumulatorEngine.FaccMode.VELMA);
		// Arrays.asList boxes the one outlet index into a single-element list.
		List<Integer> iOutlets = Arrays.asList(topoWaLf_tiny.getOutletI());
        ReachMapEngine.ReachMapResults rmr = ReachMapEngine.doReachMapping(topoWaLf_tiny, iOutlets);

        // Check cell count
        final int expectDlnCellCount = 241;
        // For this grid the mapping must hold exactly 241 cells as keys of iCellToReachMap.
        Assert.assertThat("Check cell count", rmr.iCellToReachMap.size(), CoreMatchers.equalTo(241));

        // Verify sole containing reach
        Assert.assertThat("Single reach", rmr.reachOutlets.size(), CoreMatchers.equalTo(1));
        // firstEntry shows reachOutlets is a navigable map from reach id to outlet cell index;
        // with one reach this is its only entry.
        Map.Entry<Integer,Integer> reachOutlet = rmr.reachOutlets.firstEntry();

        // Check cell membership
        int expect = reachOutlet.getKey();
        // Every mapped cell must name that one reach id, so a cell split into a second reach fails
        // here with its index in the message.
        for (int iCell : rmr.iCellToReachMap.keySet())
        {
            int actual = rmr.iCellToReachMap.get(iCell);
            String msg = String.format("Reach membership: iCell=%1$s iReach expect=%2$s actual=%3$s", iCell, expect, actual);
            Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));
        }

        // Verify mapping to the outlet
        int actual = reachOutlet.getValue();
        // The lone reach's outlet must be the grid's own outlet cell, which is column 47, row 8 in
        // the reference topography.
        Assert.assertThat("Reach maps to outlet", actual, CoreMatchers.equalTo(topoWaLf_tiny.getOutletI()));
    }

    /**
     * Counts cells per reach from iCellToReachMap for the same 26-outlet PDEM mapping and compares
     * the whole map with the reference table.
     */
    @Test
    public void testGetReachCellCounts()
    {
        // Run algorithm
        ITopographicData topoWs109_jpdem = new Reference_MD_RhodeRiver_WS109_Topo(FlowAccumulatorEngine.FaccMode.PDEM);
        List<Integer> iOutlets = Arrays.asList(
            1735, 1736, 1822, 1823, 1909, 1997, 2083, 2082, 2257, 2256, 
            2347, 2433, 2866, 2865, 2954, 3040, 2270, 2356, 2357, 2443, 
            3390, 3476, 3060, 3059, 3505, 3590);
        ReachMapEngine.ReachMapResults rmr = ReachMapEngine.doReachMapping(topoWs109_jpdem, iOutlets);

        // Verify results
        Map<Integer, Long> reachCellCounts = ReachMapEngine.getReachCellCounts(rmr.iCellToReachMap);
        Assert.assertThat(reachCellCounts, CoreMatchers.equalTo(Reference_MD_RhodeRiver_WS109.reachCellCounts));
    }

    @Test
    public void testReachCellStats()
    {
        //
        // Verify velma_facc values
        //

        // Initialize and run with cht=2.5
        ITopographicData topoWs109_map2_velma = new Reference_MD_RhodeRiver_WS109_map2_Topo(FlowAccumulatorEngine.FaccMode.VELMA);
        double cht = 2.5;
        List<Integer> iOutlets = Reference_MD_RhodeRiver_WS109_map2.initialReachOutlets;
        // The outlets come from the map2 reference list instead of being written out here.
        ReachMapEngine.ReachMapResults rmr = ReachMapEngine.doReachMapping(topoWs109_map2_velma, iOutlets);

        // Verify result: each reach's cell stats cover the expected cell count
        Map<Integer, Long> reachCellCounts = ReachMapEngine.getReachCellCounts(rmr.iCellToReachMap);
        // The threshold is given as the literal 2.5, and each returned ReachCellStats must carry
        // it back unchanged in cht.
        Map<Integer, ReachMapEngine.ReachCellStats> all_rcs = ReachMapEngine.getReachCellStats(2.5, topoWs109_map2_velma, rmr);
        for (int iReach : rmr.reachOutlets.keySet())
        {
            ReachMapEngine.ReachCellStats rcs = all_rcs.get(iReach);
            int expect = reachCellCounts.get(iReach).intValue();
            // The two counts are summed and must equal the reach's cell count, which holds only if
            // each cell of a reach falls into exactly one of them.
            int actual = (int)(rcs.nonCount + rcs.chtCount);
            String msg = "iReach="+iReach+" iOutlet=" + rmr.reachOutlets.get(iReach);
            Assert.assertThat("velma_facc check cell totals: " + msg, actual, CoreMatchers.equalTo(expect));
            Assert.assertThat("velma_facc check outlet value: " + msg, rcs.iOutlet, CoreMatchers.equalTo(rmr.reachOutlets.get(iReach)));
            Assert.assertThat("velma_facc check cht value: ", rcs.cht, CoreMatchers.equalTo(2.5));
        }

        //
        // Verify jpdem_facc values
        //

        // Initialize and run with cht=2.5
        ITopographicData topoWs109_map2_jpdem = new Reference_MD_RhodeRiver_WS109_map2_Topo(FlowAccumulatorEngine.FaccMode.PDEM);
        rmr = ReachMapEngine.doReachMapping(topoWs109_map2_jpdem, iOutlets);

        // Verify result: each reach's cell stats cover the expected cell count
        reachCellCounts = ReachMapEngine.getReachCellCounts(rmr.iCellToReachMap);
        all_rcs = ReachMapEngine.getReachCellStats(2.5, topoWs109_map2_jpdem, rmr);
        // Walks the stats map's own keys, so every stats entry needs a matching key in
        // reachCellCounts or intValue on the missing value throws.
        for (int iReach : all_rcs.keySet())
        {
            ReachMapEngine.ReachCellStats rcs = all_rcs.get(iReach);
            int expect = reachCellCounts.get(iReach).intValue();
            int actual = (int)(rcs.nonCount + rcs.chtCount);
            String msg = "iReach="+iReach+" iOutlet=" + rmr.reachOutlets.get(iReach);
            Assert.assertThat("jpdem_facc check cell totals: " + msg, actual, CoreMatchers.equalTo(expect));
            Assert.assertThat("jpdem_facc check outlet value: " + msg, rcs.iOutlet, CoreMatchers.equalTo(rmr.reachOutlets.get(iReach)));
            Assert.assertThat("jpdem_facc check cht value: ", rcs.cht, CoreMatchers.equalTo(2.5));
        }
    }

    /**
     * The reach data report gives the grid's own column and row counts; the map2 grid is 86 by 67.
     */
    @Test
    public void testGetReachDataReportGridParameters()
    {
        // The report is built from the PDEM mapping of the map2 outlets; only its grid-size lines
        // are checked.
        ITopographicData topo = new Reference_MD_RhodeRiver_WS109_map2_Topo(FlowAccumulatorEngine.FaccMode.PDEM);
        ReachMapEngine.ReachMapResults rmr = ReachMapEngine.doReachMapping(topo, Reference_MD_RhodeRiver_WS109_map2.initialReachOutlets);

        String report = ReachMapEngine.getReachDataReport("TEST", topo, rmr);

        // Each size line must end with the platform line separator, so a report written with a
        // bare newline fails on other platforms.
        Assert.assertThat(report, CoreMatchers.containsString("Columns 86" + System.lineSeparator()));
        Assert.assertThat(report, CoreMatchers.containsString("Rows    67" + System.lineSeparator()));
    }

    /**
     * Builds VELMA and PDEM outlet reports for the map2 grid and prints them; nothing is asserted,
     * so the test fails only if a call throws.
     */
    @Test
    public void testGetReachDataReport()
    {
        // Initialize outlets from the reference reach outlet list
        ITopographicData vTopo = new Reference_MD_RhodeRiver_WS109_map2_Topo(FlowAccumulatorEngine.FaccMode.VELMA);
        ITopographicData pTopo = new Reference_MD_RhodeRiver_WS109_map2_Topo(FlowAccumulatorEngine.FaccMode.PDEM);
        // A copy, so the removal below changes only this local list and leaves the shared
        // reference list intact for the other tests.
        List<Integer> iOutlets = new ArrayList<>(Reference_MD_RhodeRiver_WS109_map2.initialReachOutlets);

        // Run Velma flow accumulator
        String vFaccText = ReachMapEngine.getOutletsReport("TEST", vTopo, FlowAccumulatorEngine.FaccMode.VELMA, iOutlets, null, null);

        // Display reporting results
        System.out.println("vFaccText");
        System.out.println(vFaccText);
        System.out.println();

        // Remove the network outlet (by value, not by index)
        iOutlets.remove(new Integer(vTopo.getOutletI()));

        // Run JPDEM flow accumulator
        ReachMapEngine.ReachMapResults rmr = ReachMapEngine.doReachMapping(pTopo, iOutlets);
        // This report gets the cell-to-reach map from mapping the reduced outlet list, whereas the
        // VELMA report above was given null in that position.
        String pFaccText = ReachMapEngine.getOutletsReport("TEST", pTopo, FlowAccumulatorEngine.FaccMode.PDEM, iOutlets, rmr.iCellToReachMap, null);

        // Display reporting results
        System.out.println("pFaccText");
        System.out.println(pFaccText);
    }
}
