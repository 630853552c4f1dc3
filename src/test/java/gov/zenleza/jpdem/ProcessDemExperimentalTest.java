/*
 * Exercises the experimental DEM processors on the Winant 10 m reference DEM. The doProcessDem2
 * and doProcessDem3 tests each require testFlow to fail before processing and pass after it. The
 * doProcessDem2 tests also compare results with reference grids, once on the full grid and once
 * with a border mask. Other tests check setFlowDirection against the reference flow directions and
 * against sfdPdem2.doSingleFlowDirection run on a separate copy of the state. They also check
 * FlowDirectionEngine cell by cell, and check that computeLongestPath returns 45 across a listed
 * group of cells. Every test turns an Exception into a final failed assertion after printing its
 * stack trace.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.FlowDirectionEngine;
import gov.zenleza.velmautils.Reference_OR_Winant_10mSquareBuffer;

import java.util.ArrayList;
import java.util.HashMap;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * This test class covers a mix of code from two experimental PDEM processors,
 * and anything else that is experimental.
 */
public class ProcessDemExperimentalTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testDoProcessDem2() {
		boolean expectThrow = false;
		boolean actualThrow = false;
		ProcessDemExperimental.FlowTestResults actualFlowTestResult = null;
		try
		{
			// Initialize state and confirm good input data
			PdemState pds = PdemStateTest.createPdemStateForTesting(Reference_OR_Winant_10mSquareBuffer.rawDemDataText);
			PdemStateTest.confirmDemData("Winant10m : confirm raw dem values", pds, Reference_OR_Winant_10mSquareBuffer.rawDemData);
			pds.doSetComputationDomain();
			// NOTE: Without border mask, domain goes all the way to ASC grid edge, which contains problem no-flow cells
			actualFlowTestResult = ProcessDemExperimental.testFlow(pds);
			// Flow must fail before processing; otherwise the later passing check would not show
			// that doProcessDem2 did anything.
			Assert.assertThat("Before flat-processing, map should NOT flow OK", actualFlowTestResult.testPassedOK(), CoreMatchers.equalTo(false));

			// Compute and conform conversion of rawDem to expectSquareBuffer (check both post-processing flow, and expected data values)
			System.out.println("STARTED: expFlat NOTE: It takes significant time (est 40sec) for the Winant 10m DEM test data.");
			ProcessDemExperimental.doProcessDem2(pds);
			System.out.println("   DONE: expFlat.");
			// Run again on the same state, so this checks what doProcessDem2 wrote in place.
			actualFlowTestResult = ProcessDemExperimental.testFlow(pds);
			Assert.assertThat("After flat-processing, map should flow OK", actualFlowTestResult.testPassedOK(), CoreMatchers.equalTo(true));
			// Flow directions are compared before DEM values, so a direction mismatch is reported
			// first.
			PdemStateTest.confirmFdirData("Winant10m : confirm fdir values", pds, Reference_OR_Winant_10mSquareBuffer.pdemExpFdir);
			PdemStateTest.confirmDemData("Winant10m : confirm expFlat dem values", pds, Reference_OR_Winant_10mSquareBuffer.demExpFlat);
		}
		catch (Exception e)
		{
			actualThrow = true;
			e.printStackTrace();
		}
		Assert.assertThat("This test should NOT throw exception", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

	@Test
	public void testDoProcessDem2plusBorderMask() {
		boolean expectThrow = false;
		boolean actualThrow = false;
		ProcessDemExperimental.FlowTestResults actualFlowTestResult = null;
		try
		{
			// Initialize state and confirm good input data
			PdemState pds = PdemStateTest.createPdemStateForTesting(Reference_OR_Winant_10mSquareBuffer.rawDemDataText);
			PdemStateTest.confirmDemData("Winant10m : confirm raw dem values", pds, Reference_OR_Winant_10mSquareBuffer.rawDemData);

			// The mask comes from ASC-format text and is applied with border value 0 through the
			// int array overload of doSetComputationDomain.
			int[] borderMask = PdemStateTest.extractIntArrayFromAscString(Reference_OR_Winant_10mSquareBuffer.borderMaskText);
			pds.doSetComputationDomain(0, borderMask);
			actualFlowTestResult = ProcessDemExperimental.testFlow(pds);
			Assert.assertThat("Before flat-processing, map should NOT flow OK", actualFlowTestResult.testPassedOK(), CoreMatchers.equalTo(false));

			// Check current ProcessDem2 conversion of rawDem to expectSquareBuffer (check both post-processing flow, and expected data values)
			ProcessDemExperimental.doProcessDem2(pds);
			actualFlowTestResult = ProcessDemExperimental.testFlow(pds);
			Assert.assertThat("After flat-processing, map should flow OK", actualFlowTestResult.testPassedOK(), CoreMatchers.equalTo(true));
			
			// Rebuild the expected result with the demExpFlatPlusBorderText value and state set to domain, and confirm against actual.
			PdemState pdsExpect = PdemStateTest.createPdemStateForTesting(Reference_OR_Winant_10mSquareBuffer.demExpFlatPlusBorderText);
			pdsExpect.doSetComputationDomain(0, borderMask);
			// Compared state to state through confirmFaccData rather than against a plain array.
			PdemStateTest.confirmFaccData("Winant10m : confirm borderMaske_expFlat dem values", pds, pdsExpect);
		}
		catch (Exception e)
		{
			actualThrow = true;
			e.printStackTrace();
		}
		Assert.assertThat("This test should NOT throw exception", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

	@Test
	public void testDoProcessDem3() {
		boolean expectThrow = false;
		boolean actualThrow = false;
		try
		{
			// Initialize state, including set domain, and confirm pre-processing flow status
			PdemState pds = PdemStateTest.createPdemStateForTesting(Reference_OR_Winant_10mSquareBuffer.rawDemDataText);
			pds.doSetComputationDomain();
			ProcessDemExperimental.FlowTestResults actualFlowTestResult = ProcessDemExperimental.testFlow(pds);
			Assert.assertThat("Before flat-processing, map should NOT flow OK", actualFlowTestResult.testPassedOK(), CoreMatchers.equalTo(false));

			// Compute conversion of rawDem and check post-processing flow
			System.out.println("STARTED: eexFlat NOTE: It takes significant time (est 40sec) for the Winant 10m DEM test data.");
			// The false argument is the only difference from testDoProcessDem3plusDivConquerCode,
			// which passes true. Neither test compares values, only whether the result passes
			// testFlow.
			ProcessDemExperimental.doProcessDem3(pds, false);
			System.out.println("   DONE: eexFlat.");
			actualFlowTestResult = ProcessDemExperimental.testFlow(pds);
			Assert.assertThat("After flat-processing, map should flow OK", actualFlowTestResult.testPassedOK(), CoreMatchers.equalTo(true));
		}
		catch (Exception e)
		{
			actualThrow = true;
			e.printStackTrace();
		}
		Assert.assertThat("This test should NOT throw exception", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

	@Test
	public void testDoProcessDem3plusDivConquerCode() {
		boolean expectThrow = false;
		boolean actualThrow = false;
		try
		{
			// Initialize state, including set domain, and confirm pre-processing flow status
			PdemState pds = PdemStateTest.createPdemStateForTesting(Reference_OR_Winant_10mSquareBuffer.rawDemDataText);
			pds.doSetComputationDomain();
			ProcessDemExperimental.FlowTestResults actualFlowTestResult = ProcessDemExperimental.testFlow(pds);
			Assert.assertThat("Before flat-processing, map should NOT flow OK", actualFlowTestResult.testPassedOK(), CoreMatchers.equalTo(false));

			// Compute conversion of rawDem and check post-processing flow
			System.out.println("STARTED: eexFlat NOTE: It takes significant time (est 40sec) for the Winant 10m DEM test data.");
			ProcessDemExperimental.doProcessDem3(pds, true);
			System.out.println("   DONE: eexFlat.");
			actualFlowTestResult = ProcessDemExperimental.testFlow(pds);
			Assert.assertThat("After flat-processing, map should flow OK", actualFlowTestResult.testPassedOK(), CoreMatchers.equalTo(true));
		}
		catch (Exception e)
		{
			actualThrow = true;
			e.printStackTrace();
		}
		Assert.assertThat("This test should NOT throw exception", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

	@Test
	public void testSetFlowDirection()
	{
		boolean expectThrow = false;
		boolean actualThrow = false;
		try
		{
			// Starts from the already flattened reference DEM, so only the direction step runs.
			// Matching pdemExpFdir here ties it to the result expected after doProcessDem2.
			PdemState pds = PdemStateTest.createPdemStateForTesting(Reference_OR_Winant_10mSquareBuffer.demExpFlatText);
			pds.doSetComputationDomain();
			ProcessDemExperimental.setFlowDirection(pds);
			PdemStateTest.confirmFdirData("Winant10m : confirm fdir values", pds, Reference_OR_Winant_10mSquareBuffer.pdemExpFdir);
		}
		catch (Exception e)
		{
			actualThrow = true;
			e.printStackTrace();
		}
		Assert.assertThat("This test should NOT throw exception", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

	@Test
	public void testFdirAndFoutCrossCheck() {
		boolean expectThrow = false;
		boolean actualThrow = false;
		try
		{
			// Two states are built from the same raw text because each direction routine writes
			// into the state it is given; sharing one would make the second run see the first
			// one's output.
			PdemState stdPds = PdemStateTest.createPdemStateForTesting(Reference_OR_Winant_10mSquareBuffer.rawDemDataText);
			stdPds.doSetComputationDomain();
			int stdFlatCount = sfdPdem2.doSingleFlowDirection(stdPds);
			PdemState expPds = PdemStateTest.createPdemStateForTesting(Reference_OR_Winant_10mSquareBuffer.rawDemDataText);
			expPds.doSetComputationDomain();
			int expFlatCount = ProcessDemExperimental.setFlowDirection(expPds);
			// The returned flat counts must agree before the full fdir and flat grids are compared
			// cell by cell.
			Assert.assertThat("Winant10m : std-vs-exp flat counts", expFlatCount, CoreMatchers.equalTo(stdFlatCount));
			PdemStateTest.confirmFdirData("Winant10m : cross-check std-vs-exp fdir grid", expPds, stdPds);
			PdemStateTest.confirmFlatData("Winant10m : cross-check std-vs-exp flat grid", expPds, stdPds);
		}
		catch (Exception e)
		{
			actualThrow = true;
			e.printStackTrace();
		}
		Assert.assertThat("This test should NOT throw exception", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

	@Test
	public void testUtilsFlowDirectionEngine()
	{
		boolean expectThrow = false;
		boolean actualThrow = false;
		try
		{
			// Same input as testSetFlowDirection, but directions are set by FlowDirectionEngine
			// from the utilities package instead of ProcessDemExperimental.
			PdemState pds = PdemStateTest.createPdemStateForTesting(Reference_OR_Winant_10mSquareBuffer.demExpFlatText);
			pds.doSetComputationDomain();
			FlowDirectionEngine.setFdirGrid(pds);
			String prefix = "Winant10m : JPDEM exp fdir values vs VELMA exp fdir";
			// Checked cell by cell instead of through confirmFdirData so each failure message
			// carries the cell index. The loop runs to the reference length, so any cells beyond
			// it go unchecked.
			for (int iCell = 0; iCell < Reference_OR_Winant_10mSquareBuffer.pdemExpFdir.length; iCell++)
			{
				int expect = Reference_OR_Winant_10mSquareBuffer.pdemExpFdir[iCell];
				int actual = pds.getFdirAt(iCell);
				String msg = String.format("%1$s : iCell=%2$s expect=%3$s actual=%4$s", prefix, iCell, expect, actual);
				// fdirValuesEqual is used instead of plain equality, so any rule it applies for
				// equivalent codes holds here too.
				Assert.assertThat(msg, PdemStateTest.fdirValuesEqual(actual, expect), CoreMatchers.equalTo(true));
			}
		}
		catch (Exception e)
		{
			actualThrow = true;
			e.printStackTrace();
		}
		Assert.assertThat("This test should NOT throw exception", actualThrow, CoreMatchers.equalTo(expectThrow));
	}

	@Test
	public void testComputeLongestPath()
	{
		boolean expectThrow = false;
		boolean actualThrow = false;
		String prefix = "Winant10m : JPDEM exp longest path";

		// Cell indices making up the group of cells whose longest path is measured; their order
		// here does not affect the boundary search below.
		int[] pts =
		{
			3662,3723,3722,3724,3784,3783,3782,3845,3844,3843,3842,3846,3906,3905,3904,3903,3902,3907,
			3967,3966,3965,3964,3963,3962,3908,3968,4028,4027,4026,4025,4024,4023,4022,3969,4029,4089,
			4088,4087,4086,4085,4084,4083,4082,3970,4030,4090,4150,4149,4148,4147,4146,4145,4144,4143,
			4142,4031,4091,4151,4211,4210,4209,4208,4207,4206,4205,4204,4203,4202,4032,4092,4152,4212,
			4272,4271,4270,4269,4268,4267,4266,4265,4264,4263,4262,4093,4153,4213,4273,4333,4332,4331,
			4330,4329,4328,4327,4326,4325,4324,4323,4322,4094,4154,4214,4274,4334,4394,4393,4392,4391,
			4390,4389,4388,4387,4386,4385,4384,4383,4382,4155,4215,4275,4335,4395,4455,4454,4453,4452,
			4451,4450,4449,4448,4447,4446,4445,4444,4443,4442,4156,4216,4276,4336,4396,4456,4516,4515,
			4514,4513,4512,4511,4510,4509,4508,4507,4506,4505,4504,4503,4502,4217,4277,4337,4397,4457,
			4517,4577,4576,4575,4574,4573,4572,4571,4570,4569,4568,4567,4566,4565,4564,4563,4562,4218,
			4278,4338,4398,4458,4518,4578,4638,4637,4636,4635,4634,4633,4632,4631,4630,4629,4628,4627,
			4626,4625,4624,4623,4622,4279,4339,4399,4459,4519,4579,4639,4699,4698,4697,4696,4695,4694,
			4693,4692,4691,4690,4689,4688,4687,4686,4685,4684,4683,4682,4280,4340,4400,4460,4520,4580,
			4640,4700,4760,4759,4758,4757,4756,4755,4754,4753,4752,4751,4750,4749,4748,4747,4746,4745,
			4744,4743,4742,4341,4401,4461,4521,4581,4641,4701,4761,4342,4402,4462,4522,4582,4642,4702,
			4762,4343,4403,4463,4523,4583,4643,4703,4763,4404,4464,4524,4584,4644,4704,4764,4405,4465,
			4345,4525,4585,4645,4705,4765,4406,4466,4526,4285,4586,4646,4706,4766,4407,4467,4527,4587,
			4647,4707,4767,4468,4528,4588,4648,4708,4768,4469,4529,4589,4649,4709,4769,4530,4590,4650,
			4710,4770,4591,4651,4711,4771,4592,4652,4712,4772,4653,4713,4773,4714,4774,4775
		};
		ArrayList<Integer> points = new ArrayList<>();
		for (int i = 0; i < pts.length; i++)
		{
			points.add(pts[i]);
		}
		try
		{
			// To discern path start-end, use a defined-domain map with known cell adjacency data,
			// find adjacent cell candidates, and use the min value for the outlet and max
			// value for the high pixel. Start from the outlet to find the high pixel, and get the
			// distance.
			PdemState pds = PdemStateTest.createPdemStateForTesting(Reference_OR_Winant_10mSquareBuffer.demExpFlatText);
			pds.doSetComputationDomain();
				
			int outlet = 0;
			int highPixel = 0;
			double minBoundaryElevation = Double.MAX_VALUE;
			// -Double.MAX_VALUE is the lowest finite double, whereas Double.MIN_VALUE is the
			// smallest positive one and would miss negative elevations.
			double maxBoundaryElevation = -Double.MAX_VALUE;
			for (int i = 0; i < points.size(); i++)
			{
				int iFlat = points.get(i);
				// check each adjacent pixel to see if it is already in the flat, if not then its beyond the
				// boundary.
				for (int k = 1; k <= 8; k++)
				{
					int iAdjacent = pds.getAdjacentCellIndex(iFlat, k);
					if (!points.contains(iAdjacent))
					{
						// Strict comparisons keep the first neighbour found when several share an
						// elevation. If no neighbour lies outside the group, highPixel and outlet
						// keep their starting value 0.
						if (pds.getDemAt(iAdjacent) > maxBoundaryElevation)
						{
							maxBoundaryElevation = pds.getDemAt(iAdjacent);
							highPixel = iAdjacent;
						}
						
						if (pds.getDemAt(iAdjacent) < minBoundaryElevation)
						{
							minBoundaryElevation = pds.getDemAt(iAdjacent);
							outlet = iAdjacent;
						}
					}
				}
			}
			
			HashMap<Integer, Integer> distanceToHighPoint = new HashMap<>();
			ArrayList<Integer> pointsWithBoundaryPoints = new ArrayList<>(points);
			// The two boundary cells are added so the path can start at the outlet and end at the
			// high pixel; points itself is left unchanged.
			pointsWithBoundaryPoints.add(outlet);
			pointsWithBoundaryPoints.add(highPixel);
			
			// distanceToHighPoint starts empty and is passed straight in; the test reads only the
			// returned length.
			int longestPath = ProcessDemExperimental.computeLongestPath(pds, outlet, highPixel, pointsWithBoundaryPoints, distanceToHighPoint);
			String msg = String.format("%1$s : outlet=%2$s high pixel=%3$s path length=%4$s", prefix, outlet, highPixel, longestPath);
			Assert.assertThat(msg, longestPath, CoreMatchers.equalTo(45));
		}
		catch (Exception e)
		{
			actualThrow = true;
			e.printStackTrace();
		}
		Assert.assertThat("Should NOT throw an exception", actualThrow, CoreMatchers.equalTo(expectThrow));
	}
}
