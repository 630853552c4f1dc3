/*
 * Checks DdValue against hand-computed distances for cell sides 1 and 30, and checks that indexes
 * 0 and 9 throw. Comparisons can be exact because √2 times the side gives the same double in
 * either operand order.
 */
package gov.zenleza.velmautils;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DdValueTest {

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
	public void testDdValue() {
		DdValue ddV = new DdValue(1.0);
		//	Pick a couple of values, here 1 for odd and 2 for even. 
		Assert.assertThat(ddV.dd(1), CoreMatchers.equalTo(1.0));
		Assert.assertThat(ddV.dd(2), CoreMatchers.equalTo(Math.sqrt(2.0)));
	}
	
	@Test
	public void testDd() {
		double cell = 30.0;
		// Sized nine so that k from 1 to 8 indexes the array directly, leaving slot 0 unused.
		double[] dd = new double[9];
		dd[7] = 30.0;
		dd[5] = 30.0;
		dd[3] = 30.0;
		dd[1] = 30.0;
		double d = 30.0 * Math.sqrt(2.0);
		dd[8] = d;
		dd[6] = d;
		dd[4] = d;
		dd[2] = d;
		
		DdValue ddV = new DdValue(30.0);
		for (int k=1; k<=8; k++) {
			Assert.assertThat(ddV.dd(k), CoreMatchers.equalTo(dd[k]));
		}
	}
	
	@Test(expected=DdValue.InvalidDirectionException.class)
	public void testDdKdirectionTooLowException() {
		DdValue ddV = new DdValue(1.0);
		ddV.dd(0);
	}
	
	/**
	 * 9 is the first index above the range, so dd throws before it picks a distance.
	 */
	@Test(expected=DdValue.InvalidDirectionException.class)
	public void testDdKdirectionTooHighException() {
		DdValue ddV = new DdValue(1.0);
		ddV.dd(9);
	}
}
