/*
 * Checks ClValue against hand-computed distances for cell sides 1 and 30, and checks that indexes
 * just outside 1 to 8 throw. Exact equality holds because each expected value repeats the
 * constructor's arithmetic in the same order.
 */
package gov.zenleza.velmautils;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ClValueTest {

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
	public void testClValue() {
		ClValue clV = new ClValue(1.0);
		//	Pick a couple of values, here 1 for odd and 2 for even. 
		Assert.assertThat(clV.cl(1), CoreMatchers.equalTo( (1.0/2.0) ));				//	1.0 * 1/2
		Assert.assertThat(clV.cl(2), CoreMatchers.equalTo( Math.sqrt(2.0) / 4.0 ));		//	1.0 * sqrt(2.0) / 4.0
	}
	
	@Test
	public void testCl() {
		double cell = 30.0;
		// Nine slots let each direction k index the array directly, so slot 0 stays unused.
		double[] cl = new double[9];
		cl[7] = 15.0;
		cl[5] = 15.0;
		cl[3] = 15.0;
		cl[1] = 15.0;
		double d = 30.0 * Math.sqrt(2.0) / 4.0;
		cl[8] = d;
		cl[6] = d;
		cl[4] = d;
		cl[2] = d;
		
		ClValue clV = new ClValue(30.0);
		for (int k=1; k<=8; k++) {
			Assert.assertThat(clV.cl(k), CoreMatchers.equalTo(cl[k]));
		}
	}
	
	/**
	 * The exception is an inner class, so only a ClValue instance throws it. Here 0 and 9 are the
	 * first values past each bound.
	 */
	@Test(expected=ClValue.InvalidDirectionException.class)
	public void testClKdirectionTooLowException() {
		ClValue clV = new ClValue(1.0);
		clV.cl(0);
	}
	
	@Test(expected=ClValue.InvalidDirectionException.class)
	public void testClKdirectionTooHighException() {
		ClValue clV = new ClValue(1.0);
		clV.cl(9);
	}
}
