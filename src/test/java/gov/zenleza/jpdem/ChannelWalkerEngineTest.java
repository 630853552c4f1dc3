/*
 * Checks ChannelWalkerEngine's channel walk, sub-outlet search and inflow test against fixed
 * expected cell indices from one reference topography. Each search starts from that topography's
 * outlet. Every assertion compares whole values with equalTo, so for lists both membership and
 * order must match.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.FlowAccumulatorEngine;
import gov.zenleza.velmautils.ITopographicData;
import gov.zenleza.velmautils.Pair;
import gov.zenleza.velmautils.Reference_MD_RhodeRiver_WS109_Topo;

import java.util.Arrays;
import java.util.List;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Test;

public class ChannelWalkerEngineTest {

    /**
     * Built once when the class loads and shared by every test, so each test reads the same
     * topography.
     */
    private static final ITopographicData topoWs109 = new Reference_MD_RhodeRiver_WS109_Topo(FlowAccumulatorEngine.FaccMode.PDEM);

    @Test
    public void testGetChannelCells() {
        // The indices are listed in the order the walk returns them, so a different order fails
        // even when the cells are the same.
        List<Integer> expect = Arrays.asList( 1735,1822,1909,1996,2083,2170,2257,2258,2259,2346,2347,2348,2349,2264,2179
                ,2180,2181,2182,2269,2356,2443,2444,2531,2532,2619,2620,2621,2622,2623,2710,2797,2884
                ,2971,2972,2973,3060,3061,3148,3234,3321,3236,3237,3238,3153,3154,3241,3328,3329,3330
                ,3417,3504,3505,3592,3593,3594,3681,3767,3853,3940,4026,4112,4198,4285,4372,4459,4545
                ,4630,4715,4714,4799,4884,4969,5055
        );
        List<Integer> actual = ChannelWalkerEngine.getChannelCells(topoWs109, topoWs109.getOutletI());
        Assert.assertThat("iStepStart="+topoWs109.getOutletI(), actual, CoreMatchers.equalTo(expect));
    }

    @Test
    public void testGetSubOutlets() {
        List<Integer> expectBran = Arrays.asList(2433,  3590);
        List<Integer> expectChan = Arrays.asList(2347,  3505);
        // testGetAllSubOutlets passes the same three trailing arguments, so both tests cover one
        // search configuration.
        Pair<List<Integer>, List<Integer>> actualPair =
                ChannelWalkerEngine.getSubOutlets(topoWs109, topoWs109.getOutletI(), 100, 0.01, 0.5 );

        // The left element of the pair is checked against the first list and the right element
        // against the second.
        Assert.assertThat("expectBran iStepStart="+topoWs109.getOutletI(), actualPair.getLeft(), CoreMatchers.equalTo(expectBran));
        Assert.assertThat("expectChan iStepStart="+topoWs109.getOutletI(), actualPair.getRight(), CoreMatchers.equalTo(expectChan));
    }

    @Test
    public void testGetAllSubOutlets() {
        // Holds the same four indices as the two lists in testGetSubOutlets, but in its own order,
        // which equalTo checks.
        List<Integer> expect = Arrays.asList(2433,  3505,  3590,  2347);
        List<Integer> actual =
                ChannelWalkerEngine.getAllSubOutlets(topoWs109, topoWs109.getOutletI(), 100, 0.01, 0.5 );
        Assert.assertThat("iStepStart="+topoWs109.getOutletI(), actual, CoreMatchers.equalTo(expect));
    }


    /* Validate hasInflow for each of the eight neighbour directions */
    @Test
    public void testHasInflow() {
        // The message carries k, so a failure names the direction that differed.
        for (int k=1; k<=8; k++) {
            /* for the given cell, only directions 1, 2 and 3 report inflow */
            Assert.assertThat("k="+k, ChannelWalkerEngine.hasInflow(topoWs109,1735,k), CoreMatchers.equalTo(k < 4));
        }
    }


}
