package gov.zenleza.velmautils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Test;

/**
 *<p><b>Description:</b>
 * Test class for {@link Utils}.
 *</p>
*/
public class UtilsTest
{

/**
* Test method for {@link Utils#throwOnNanOrInfinity(float, String, Object...)}.
*/
@Test
public void doTestThrowOnNanOrInfinityFloatStringObjectVarargs()
{
	// BLOCK: Verify valid (non-Nan and not-infinity) values are not "thrown upon"
	{
		String prefix;

		// Test cases with ONLY a valid-value
		prefix = "Valid value with simple text suffix, no varags.";
		doTestThrowOnNanOrInfinity(prefix, null, "A valid value", 1.5f, "A valid value");

		// Test cases with valid-value plus empty varargs
		prefix = "Valid value with simple text suffix, empty varags.";
		doTestThrowOnNanOrInfinity(prefix, null, "Another valid value", 2.0f, "Another valid value");

	} // BLOCK: Verify valid (non-Nan and not-infinity) values are not "thrown upon"


	// BLOCK: Verify NaN and Infinity (positive and negative) are each thrown-upon
	{
		// Set up individual (as opposed to collection-wide) status objects
		float testValue;
		Exception expectEx;
		String prefix;
		String expectSuffix;

		// Trap Nan and Infinity values
		for (Float f : Arrays.asList(Float.NEGATIVE_INFINITY, Float.NaN, Float.POSITIVE_INFINITY))
		{
			// Set up the subject-value to test
			testValue = f;

			// Test cases with invalid-value
			prefix = testValue + " with null text suffix, no varags.";
			// Only the class of the expected exception is compared, so a fresh RuntimeException is
			// used purely as a type marker.
			expectEx = new RuntimeException();
			expectSuffix = null;
			// With a null format, the expected suffix is "", which any exception text ends with;
			// only the throw itself and its type are checked.
			doTestThrowOnNanOrInfinity(prefix, expectEx, "", testValue, expectSuffix);

			prefix = testValue + " with empty text suffix, no varags.";
			expectEx = new RuntimeException();
			expectSuffix = "";
			doTestThrowOnNanOrInfinity(prefix, expectEx, expectSuffix, testValue, expectSuffix);

			// Invalid-value with simple text (no varags)
			prefix = testValue + " with simple text suffix, no varags.";
			expectEx = new RuntimeException();
			expectSuffix = "Ouch! found " + testValue;
			doTestThrowOnNanOrInfinity(prefix, expectEx, expectSuffix, testValue, expectSuffix);

			prefix = testValue + " with simple text suffix, no varags.";
			expectEx = new RuntimeException();
			expectSuffix = "Ouch! found another " + testValue;
			doTestThrowOnNanOrInfinity(prefix, expectEx, expectSuffix, testValue, expectSuffix);

			// Test cases with full varargs
			prefix = testValue + " with full varargs suffix.";
			expectEx = new RuntimeException();
			expectSuffix = "int=1 dbl=7.5 str=" + testValue;
			// The positional format %1$s..%3$s is filled from the varargs, giving "int=1 dbl=7.5
			// str=" followed by the value.
			doTestThrowOnNanOrInfinity(prefix, expectEx, expectSuffix, testValue, "int=%1$s dbl=%2$s str=%3$s", 1, 7.5, testValue );


		} // BLOCK: Trap Nan and Infinity values

	} // BLOCK: Verify NaN and Infinity are each thrown-upon


} // End doTestThrowOnNanOrInfinityFloatStringObjectVarargs()

/**
* Test method for {@link Utils#throwOnNanOrInfinity(double, String, Object...)}.
*/
@Test
public void testThrowOnNanOrInfinityDouble()
{
	{ /* BLOCK: Test cases that are expected TO THROW an exception */
		Map<String, Double> testCases;
		testCases = new HashMap<>();
		// The labels are swapped against their values; this is harmless because every value in
		// this map is expected to throw.
		testCases.put("-Infinity", Double.POSITIVE_INFINITY);
		testCases.put("+Infinity", Double.NEGATIVE_INFINITY);
		testCases.put("NaN", Double.NaN);

		Exception expectEx = new RuntimeException();
		String prefix;
		double testVal;

		for (String caseText : testCases.keySet())
		{
			prefix = "Solo data: " + caseText;
			testVal = testCases.get(caseText);
			// The message and the expected suffix are the same text, so the exception text must
			// end with the formatted message.
			doTestThrowONanOrInfinity(prefix, expectEx, prefix, testVal, prefix);

			prefix = "Addition data: " + caseText;
			// Infinity and NaN stay non-finite after adding, subtracting, multiplying or dividing
			// by small constants, so each variant must still throw.
			testVal = testCases.get(caseText) + 1;
			doTestThrowONanOrInfinity(prefix, expectEx, prefix, testVal, prefix);

			prefix = "Subtraction data: " + caseText;
			testVal = testCases.get(caseText) - 1;
			doTestThrowONanOrInfinity(prefix, expectEx, prefix, testVal, prefix);

			prefix = "Multiplication data: " + caseText;
			testVal = testCases.get(caseText) * 1;
			doTestThrowONanOrInfinity(prefix, expectEx, prefix, testVal, prefix);

			prefix = "Division data: " + caseText;
			testVal = testCases.get(caseText) / 2;
			doTestThrowONanOrInfinity(prefix, expectEx, prefix, testVal, prefix);
		}

	} /* BLOCK: Test cases that are expected TO THROW an exception */

	{ /* BLOCK: Test cases that are expected NOT TO THROW an exception */
		Exception expectEx = null ;
		Map<String, Double> testCases;
		testCases = new HashMap<>();
		testCases.put("1.0", 1.0d);
		// Adding 1 to Double.MAX_VALUE rounds back to MAX_VALUE and does not overflow, so these
		// cases must not throw.
		testCases.put("Max Double", Double.MAX_VALUE);
		testCases.put("Min Double", -Double.MAX_VALUE);

		String prefix;
		double testVal;
		for (String caseText : testCases.keySet())
		{
			prefix = "Solo data: " + caseText;
			testVal = testCases.get(caseText);
			doTestThrowONanOrInfinity(prefix, expectEx, prefix, testVal, prefix);

			prefix = "Addition data: " + caseText;
			testVal = testCases.get(caseText) + 1;
			doTestThrowONanOrInfinity(prefix, expectEx, prefix, testVal, prefix);

			prefix = "Subtraction data: " + caseText;
			testVal = testCases.get(caseText) - 1;
			doTestThrowONanOrInfinity(prefix, expectEx, prefix, testVal, prefix);

			prefix = "Multiplication data: " + caseText;
			testVal = testCases.get(caseText) * 1;
			doTestThrowONanOrInfinity(prefix, expectEx, prefix, testVal, prefix);

			prefix = "Division data: " + caseText;
			testVal = testCases.get(caseText) / 2;
			doTestThrowONanOrInfinity(prefix, expectEx, prefix, testVal, prefix);
		}

	} /* BLOCK: Test cases that are expected NOT TO THROW an exception */

} // End testThrowOnNanOrInfinityDouble()

/**
 * 
 *<p><b>Description:</b>
 * Try testing a set of float-specific test cases 
 * via {@link Utils#throwOnNanOrInfinity(float, String, Object[])}.
 *</p>
 * @param prefix Text to describe this test case.
 * @param expectEx Expected exception to be thrown during the test. May be {@code null} 
 * (empty) if no {@code Exception} is expected.
 * @param expectSuffix The expected value for the suffix message within the thrown {@code Exception}.
 * @param testValue The value to test by calling 
 * {@link Utils#throwOnNanOrInfinity(float, String, Object[])}.
 * @param suffixFmt The {@link Utils#throwOnNanOrInfinity(float, String, Object[])} 
 * suffixFmt parameter to test.
 * @param suffixVals The {@link Utils#throwOnNanOrInfinity(float, String, Object[])} 
 * suffixVals parameter to test.
*/
private void doTestThrowOnNanOrInfinity(String prefix, Exception expectEx, String expectSuffix, 
	float testValue, String suffixFmt, Object ... suffixVals)
{
	// Control expectations
	boolean expectThrow = (expectEx != null);
	{ // Set up individual (as opposed to collection-wide) status objects
		boolean actualThrow = false;
		boolean correctThrow = false;
		String actualText = null;

		try
		{
			Utils.throwOnNanOrInfinity(testValue, suffixFmt, suffixVals);
		}
		catch (Exception ex)
		{
			actualThrow = true;
			actualText = ex.toString();
			// The class must match exactly, so a subclass of the expected exception counts as
			// wrong.
			correctThrow = ((expectEx != null) && (ex.getClass().equals(expectEx.getClass())));
		}

		if (expectThrow)
		{
			Assert.assertThat("Expected Throw for: " + prefix, actualThrow, CoreMatchers.equalTo(true));
			Assert.assertThat("Throw Correct for: " + prefix, correctThrow, CoreMatchers.equalTo(true));
			// actualText is non-null here, since the previous assertion already confirmed a throw.
			Assert.assertThat("Correct Suffix Text for: " + prefix, actualText.endsWith(expectSuffix), CoreMatchers.equalTo(true));
		}
		else
		{
			Assert.assertThat("Did NOT expect Throw for: " + prefix, actualThrow, CoreMatchers.equalTo(false));
		}
	}

} // End doTestThrowOnNanOrInfinity(String, Exception, String, float, String, Object[])

/**
 * 
 *<p><b>Description:</b>
 * Try testing a set of double-specific test cases 
 * via {@link Utils#throwOnNanOrInfinity(double, String, Object[])}.
 *</p>
 *<p><b>Procedure:</b>
 * Details of the expected behavior for {@code float}-based arguments are documented in 
 * {@link #doTestThrowOnNanOrInfinity(String, Exception, String, float, String, Object...)}.
 *</p>
 * @param prefix Text to describe this test case.
 * @param expectEx Expected exception to be thrown during the test. May be {@code null} 
 * (empty) if no {@code Exception} is expected.
 * @param expectSuffix The expected value for the suffix message within the thrown {@code Exception}.
 * @param testValue The value to test by calling 
 * {@link Utils#throwOnNanOrInfinity(double, String, Object[])}.
 * @param suffixFmt The {@link Utils#throwOnNanOrInfinity(double, String, Object[])} 
 * suffixFmt parameter to test.
 * @param suffixVals The {@link Utils#throwOnNanOrInfinity(double, String, Object[])} 
 * suffixVals parameter to test.
*/
private void doTestThrowONanOrInfinity(String prefix, Exception expectEx, String expectSuffix, 
	double testValue, String suffixFmt, Object ... suffixVals)
{
	// Control expectations
	boolean expectThrow = (expectEx != null);
	{ // Set up individual (as opposed to collection-wide) status objects
		boolean actualThrow = false;
		boolean correctThrow = false;
		String actualText = null;

		try
		{
			Utils.throwOnNanOrInfinity(testValue, suffixFmt, suffixVals);
		}
		catch (Exception ex)
		{
			actualThrow = true;
			actualText = ex.toString();
			// The class must match exactly, so a subclass of the expected exception counts as
			// wrong.
			correctThrow = ((expectEx != null) && (ex.getClass().equals(expectEx.getClass())));
		}

		if (expectThrow)
		{
			Assert.assertThat("Expected Throw for: " + prefix, actualThrow, CoreMatchers.equalTo(true));
			Assert.assertThat("Throw Correct for: " + prefix, correctThrow, CoreMatchers.equalTo(true));
			Assert.assertThat("Correct Suffix Text for: " + prefix, actualText.endsWith(expectSuffix), CoreMatchers.equalTo(true));
		}
		else
		{
			Assert.assertThat("Did NOT expect Throw for: " + prefix, actualThrow, CoreMatchers.equalTo(false));
		}
	}

} // End doTestThrowONanOrInfinity(String, Exception, String, double, String, Object[])


/**
* Test method for {@link Utils#getLinearInterpolationValue(float, float, float, float, float)}.
*/
@Test
public void testGetLinearInterpolationValue()
{
	// Interpolation at x between (1, 1.0) and (3, 0.5); at the midpoint x=2 the result is 1.0 +
	// (0.5 - 1.0) * (2 - 1)/(3 - 1) = 0.75.
	Assert.assertThat(
		Utils.getLinearInterpolationValue(1.0f, 1.0f, 1.0f, 3.0f, 0.5f),
		CoreMatchers.equalTo(1.0f));
	Assert.assertThat(
		Utils.getLinearInterpolationValue(2.0f, 1.0f, 1.0f, 3.0f, 0.5f),
		CoreMatchers.equalTo(0.75f));
	Assert.assertThat(
		Utils.getLinearInterpolationValue(3.0f, 1.0f, 1.0f, 3.0f, 0.5f),
		CoreMatchers.equalTo(0.5f));

} // End testGetLinearInterpolationValue()

/**
 * Test this special case of the more general 
 * {@link Utils#parseNumberSet(Set, String, int, int)} test case.
*/
@Test
public void testParseNumberSet()
{
	// TEST CASE - Set of valid min and max for active Julian Days
	{
		// BLOCK: valid min, outside min, valid max, outside max, begin valid range, end valid range

		// Target-collection for this test cases
		Set<Integer> targetSet;

		// Function parameters that are not varied
		final int DOY_LOWER_BOUND = 1;
		final int DOY_UPPER_BOUND = 366;

		// Function arguments that are varied
		String intsText;

		// Expected results
		int[] expectedInts;

		// Control varied values
		String prefix;


		// Correct Min
		targetSet = new TreeSet<Integer>();
		prefix = "Valid minumum value";
		intsText = "1";
		expectedInts = new int[]{1};
		testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);

		// Few correct single-values values
		targetSet = new TreeSet<Integer>();
		prefix = "Valid single-values";
		intsText = "1, 30, 60, 90, 309";
		expectedInts = new int[]{1, 30, 60, 90, 309};
		testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);

		// Correct Max
		targetSet = new TreeSet<Integer>();
		prefix = "Valid maximum value";
		intsText = "366";
		expectedInts = new int[]{366};
		testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);

		// Incorrect Single 0 -- clipped to DOY_LOWER_BOUND
		targetSet = new TreeSet<Integer>();
		prefix = "Invalid-low";
		intsText = "0";
		expectedInts = new int[]{DOY_LOWER_BOUND};
		testActiveJdaysHelper(prefix,targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);

		// Incorrect Single DOY_UPPER_BOUND+1 -- clipped to DOY_UPPER_BOUND
		targetSet = new TreeSet<Integer>();
		prefix = "Invalid-high";
		intsText = "367";
		expectedInts = new int[]{DOY_UPPER_BOUND};
		testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);

		// Correct Range 1-366
		{
			targetSet = new TreeSet<Integer>();
			prefix = "Valid range";
			intsText = "1-366";

			// The array has 366 slots for the values 1..366, so value i goes at index i - 1.
			expectedInts = new int[DOY_UPPER_BOUND];
			for (int i = DOY_LOWER_BOUND; i <= DOY_UPPER_BOUND; i++)
			{
				expectedInts[i - 1] = i;
			}
			testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);
		}

		// Incorrect Range - lower bound below and upper bound above the legal bounds
		{
			targetSet = new TreeSet<Integer>();
			prefix = "Invalid range-both-outside";
			intsText = "0-390";

			expectedInts = new int[DOY_UPPER_BOUND];
			for (int i = DOY_LOWER_BOUND; i <= DOY_UPPER_BOUND; i++)
			{
				expectedInts[i - 1] = i;
			}
			testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);
		}

		{ // Overlapping Ranges 10-15 and 17-12
			targetSet = new TreeSet<Integer>();
			prefix = "Overlapping range";
			// The range "17-12" is given high to low and is still applied as 12..17, so together
			// with 10-15 it fills 10..17.
			intsText = "10-15, 17-12";
			expectedInts = new int[]{10, 11, 12, 13, 14, 15, 16, 17};
			testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);
		}

		{ // Various bogus ranges are ignored by the parser (they are not applied in any way)
			targetSet = new TreeSet<Integer>();
			prefix = "Bogus ranges ignored";
			// A range with a negative bound, such as "-2-30" or "25--30", is dropped as a whole,
			// while the single values around it are kept.
			intsText = "1, -2-30, 25--30, 191";
			expectedInts = new int[]{1, 191};
			testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);
		}

		// Incorrect Range - both bounds above upper legal bound - clips to a singleton
		{
			targetSet = new TreeSet<Integer>();
			prefix = "Invalid range-both-high";
			// Both bounds clip to 366, so the range collapses to the single value 366.
			intsText = "367-550";
			expectedInts = new int[]{DOY_UPPER_BOUND};
			testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);
		}

		// Incorrect Range - high bound above upper legal bound
		{
			targetSet = new TreeSet<Integer>();
			prefix = "Invalid range-high";
			intsText = "364-550";
			expectedInts = new int[]{364, 365, 366};
			testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);
		}

		// Incorrect Range - low bound below lower legal bound
		{
			targetSet = new TreeSet<Integer>();
			prefix = "Invalid range-low";
			intsText = "0-10";
			expectedInts = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
			testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);
		}

		// Incorrect empty list yields no entries in the target-set
		{
			targetSet = new TreeSet<Integer>();
			prefix = "Empty List yields no entries";
			intsText = "";

			expectedInts = new int[0];
			testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);
		}

		// Incorrect only-negative-range[s] yields no entries in the target-set
		{
			targetSet = new TreeSet<Integer>();
			prefix = "Only bogus ranges yields no entries";
			intsText = "--1, 10--11";

			expectedInts = new int[0];
			testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);
		}

		// Values above the upper bound are clipped to it, duplicates collapse in the target-set
		{
			targetSet = new TreeSet<Integer>();
			prefix = "One element expected after range-filtering";
			// With bounds -1..99, every value above 99 clips to 99, and the TreeSet collapses the
			// duplicates to {32, 99}.
			intsText = "200, 300, 400, 500, 32, 100, 200, 300, 400";

			int lowerBounds = -1;
			int upperBounds = 99;
			expectedInts = new int[] { 32, 99 };
			testActiveJdaysHelper(prefix, targetSet, intsText, lowerBounds, upperBounds, expectedInts);
		}

		// Correctly keeps an old one
		{
			targetSet = new TreeSet<Integer>();
			targetSet.add(4);
			targetSet.add(5);
			targetSet.add(6);
			targetSet.add(7);

			prefix = "Non-empty Set retains values";
			intsText = "1-4";

			// parseNumberSet adds to the set without clearing it, so the earlier 4..7 stay and
			// merge with 1..4.
			expectedInts = new int[]{1, 2, 3, 4, 5, 6, 7};
			testActiveJdaysHelper(prefix, targetSet, intsText, DOY_LOWER_BOUND, DOY_UPPER_BOUND, expectedInts);
		}

	} // END BLOCK: valid min, outside min, valid max, outside max, begin valid range, end valid range


	{ // Correctly handles empty `numberSetText`

		// Target-collection for this test cases
		Set<Integer> targetSet;

		// Function parameters that are not varied
		final int DOY_LOWER_BOUND = 1;

		targetSet = new TreeSet<Integer>();
		Utils.parseNumberSet(targetSet, "", DOY_LOWER_BOUND, Integer.MAX_VALUE);


		Assert.assertTrue("empty numberSetText yields empty set", targetSet.isEmpty());
	}

	{ // Correctly handles null `targetSet`

		// Target-collection for this test cases
		Set<Integer> targetSet = null;

		// Function parameters that are not varied
		final int DOY_LOWER_BOUND = 1;
		final int DOY_UPPER_BOUND = 366;

		Utils.parseNumberSet(targetSet, "1-10", DOY_LOWER_BOUND, DOY_UPPER_BOUND);

		// The call cannot reassign the caller's variable, so this only confirms that a null set
		// does not throw.
		Assert.assertTrue("null targetSet yields null set", targetSet == null);
	}

	{ // Correctly throws on null numberSetText

		// Target-collection for this test cases
		Set<Integer> targetSet;

		// Function parameters that are not varied
		final int DOY_LOWER_BOUND = 1;

		targetSet = new TreeSet<Integer>();
		boolean isThrown = false;
		try {
			Utils.parseNumberSet(targetSet, null, DOY_LOWER_BOUND, Integer.MAX_VALUE);
		} catch (NullPointerException ex) {
			isThrown = true;
		}

		Assert.assertTrue("null numberSetText causes exception throw", isThrown);
	}

	{ // Correctly throws on bad numberSetText format

		// Target-collection for this test cases
		Set<Integer> targetSet;

		// Function parameters that are not varied
		final int DOY_LOWER_BOUND = 1;

		targetSet = new TreeSet<Integer>();
		boolean isThrown = false;
		try {
			Utils.parseNumberSet(targetSet, "a", DOY_LOWER_BOUND, Integer.MAX_VALUE);
		} catch (NumberFormatException ex) {
			isThrown = true;
		}

		Assert.assertTrue("null numberSetText causes exception throw", isThrown);
	}

} // End testParseNumberSet()

/**
 * 
 *<p><b>Description:</b>
 * Helper function for testing lists of active jdays.
 * Calls the function to convert the text into a set of numbers, 
 * then compares the resulting set with the list of expected values.
 *</p>
 *<p><b>Output Argument Restrictions:</b>
 * The integer {@link Set} passed as {@code targetSet} is put through a sequential NUMERIC comparison 
 * with the {@code int[]} expected values found in {@code expectedInts}:
 * both must match exactly in length and in value at each position.
 * </p>
 *<p><b>Usage</b>:
 * Specially written for use in unit-testing by 
 * {@link #testParseNumberSet()}
 * </p>
 * @param prefix Prefix text for output message(s).
 * @param targetSet The {@link Set} to fill by parsing the text in {@code intsText}.
 * @param intsText The text to parse to populate the results in {@code targetSet}.
 * @param minLegalVal The lowest possible valid value which may be parsed into the results 
 * in {@code targetSet}.
 * @param maxLegalVal The highest possible valid value which may be parsed into the results 
 * in {@code targetSet}.
 * @param expectedInts The literal set of values expected to be found in the results {@code targetSet}.
*/
private static void testActiveJdaysHelper(String prefix, Set<Integer> targetSet, 
	String intsText, int minLegalVal, int maxLegalVal, int[] expectedInts)
{
	Utils.parseNumberSet(targetSet, intsText, minLegalVal, maxLegalVal);

	Assert.assertTrue(prefix, ConfirmInts(targetSet, expectedInts));

} // End testActiveJdaysHelper(String, Set<Integer>, String, int, int, int[])

/**
 * 
 *<p><b>Description:</b>
 * Compares the contents of an integer {@link Set} {@code intSet} with 
 * the list of integers {@code int[]} which it should contain.
 *</p>
 *<p><b>Output Argument Restrictions:</b>
 * Return value is {@code true} IFF {@code intSet} has the same size as {@code expectedInts} 
 * and iterates the same values in the same order.
 * </p>
 * @param intSet Set which may or may not contain one entry for each / every integer in {@code expectedInts}.
 * @param expectedInts List of values which each must appear in {@code intSet}.
 * @return {@code true} IFF the sequence of {@code intSet} matches {@code expectedInts}.
*/
private static boolean ConfirmInts(Set<Integer> intSet, int[] expectedInts)
{
	Iterator<Integer> iter;
	// The size check must come first; otherwise iter.next() would throw once the set runs out
	// before the array does.
	if (expectedInts.length != intSet.size())
	{
		System.out.println("ConfirmInts FAIL: intSet.size=" + intSet.size() + " expectedInts.length=" + expectedInts.length);
		return false;
	}
	else
	{
		iter = intSet.iterator();
	}

	int actualJday;
	for (int i = 0; i < expectedInts.length; i++)
	{
		actualJday = iter.next();
		if (actualJday != expectedInts[i])
		{
			System.out.println("ConfirmInts FAIL: i=" + i + " actual=" + actualJday + " expect=" + expectedInts[i]);
			return false;
		}
	}

	return true;

} // End ConfirmInts(Set<Integer>, int[])

/**
 * 
 *<p><b>Description:</b>
 * Special case test of the more general test case 
 * calling {@link Utils#parseIntegerRangeCollection(Collection, String, int, int)} 
 * with various combinations of runs at each boundary.
 *</p>
*/
@Test
public void testParseIntegerRangeSet()
{
	// BLOCK: valid min, outside min, valid max, outside max, begin valid range, end valid range
	{
		// Target-collection for this test cases
		Set<IntegerRange> actual;

		int minBounds;
		int maxBounds;
		IntegerRange[] expect;
		String prefix;
		String sourceText;

		// Correct single value
		actual = new TreeSet<IntegerRange>();
		minBounds = 1;
		maxBounds = 366;
		expect = new IntegerRange[] {new IntegerRange(1, 1),};
		prefix = "Single int";
		sourceText = "1";
		doTestParseIntegerRangeSet(prefix, actual, sourceText, minBounds, maxBounds, expect);

		// Two consecutive values
		actual = new TreeSet<IntegerRange>();
		minBounds = 1;
		maxBounds = 366;
		expect = new IntegerRange[] {new IntegerRange(1, 2),};
		prefix = "Two consecutive ints";
		sourceText = "1, 2";
		doTestParseIntegerRangeSet(prefix, actual, sourceText, minBounds, maxBounds, expect);

		// Two nonconsecutive values
		actual = new TreeSet<IntegerRange>();
		minBounds = 1;
		maxBounds = 366;
		expect = new IntegerRange[] {new IntegerRange(3, 3), new IntegerRange(5, 5), };
		prefix = "Two non-consecutive ints";
		sourceText = "3, 5";
		doTestParseIntegerRangeSet(prefix, actual, sourceText, minBounds, maxBounds, expect);

		// Consecutive values
		actual = new TreeSet<IntegerRange>();
		minBounds = 1;
		maxBounds = 366;
		expect = new IntegerRange[] {new IntegerRange(1, 9),};
		prefix = "Single range from consecutive ints";
		sourceText = "1, 2, 3, 4, 5, 6, 7, 8, 9";
		doTestParseIntegerRangeSet(prefix, actual, sourceText, minBounds, maxBounds, expect);

		// Consecutive values beyond legal range
		actual = new TreeSet<IntegerRange>();
		minBounds = 1;
		maxBounds = 366;
		expect = new IntegerRange[] {new IntegerRange(1, 366),};
		StringBuilder sb = new StringBuilder();
		// The input 0..1023 clips to 1..366, and the consecutive values merge into one range.
		for (int i = 0; i < 1024; i++)
		{
			if (i == 0)
			{
				sb.append(i);
			}
			else
			{
				sb.append(", "+i);
			}
		}
		prefix = "Single range from consecutive ints, clipped";
		sourceText = sb.toString();
		doTestParseIntegerRangeSet(prefix, actual, sourceText, minBounds, maxBounds, expect);

		// Consecutive values with inline range
		actual = new TreeSet<IntegerRange>();
		minBounds = 1;
		maxBounds = 366;
		expect = new IntegerRange[] {new IntegerRange(1, 9),};
		prefix = "Single range from consecutive ints";
		// Inline ranges and single values that touch, here 1-3, 4, 5 and 6-9, merge into one range
		// 1-9.
		sourceText = "1-3, 4, 5, 6-9";
		doTestParseIntegerRangeSet(prefix, actual, sourceText, minBounds, maxBounds, expect);

		// Legal and Illegal disjoint list clipped at min and max legal values
		actual = new TreeSet<IntegerRange>();
		minBounds = 1;
		maxBounds = 9;
		expect = new IntegerRange[] {
			new IntegerRange(1, 3),
			new IntegerRange(5, 5),
			new IntegerRange(7, 9),
		};
		prefix = "disjoint ranges, clipped";
		// The range 0-3 clips to 1-3 and 7-10 clips to 7-9; the lone 5 stays its own range.
		sourceText = "0-3, 5, 7-10";

		doTestParseIntegerRangeSet(prefix, actual, sourceText, minBounds, maxBounds, expect);

		// Two successive ranges
		actual = new TreeSet<IntegerRange>();
		minBounds = 1;
		maxBounds = 366;
		expect = new IntegerRange[] {
			new IntegerRange(7, 9),
			new IntegerRange(12, 14),
		};
		prefix = "two successive ranges";
		sourceText = "7-9, 12-14";

		doTestParseIntegerRangeSet(prefix, actual, sourceText, minBounds, maxBounds, expect);

		// Starts single
		actual = new TreeSet<IntegerRange>();
		minBounds = 1;
		maxBounds = 366;
		expect = new IntegerRange[] {
			new IntegerRange(7, 7),
			new IntegerRange(12, 14),
		};
		prefix = "starts single, then range";
		sourceText = "7, 12-14";

		doTestParseIntegerRangeSet(prefix, actual, sourceText, minBounds, maxBounds, expect);

		// Starts range
		actual = new TreeSet<IntegerRange>();
		minBounds = 1;
		maxBounds = 366;
		expect = new IntegerRange[] {
			new IntegerRange(7, 9),
			new IntegerRange(14),
		};
		prefix = "starts range, then single";
		sourceText = "7-9, 14";

		doTestParseIntegerRangeSet(prefix, actual, sourceText, minBounds, maxBounds, expect);

	} // END BLOCK: valid min, outside min, valid max, outside max, begin valid range, end valid range

} // End testParseIntegerRangeSet()

/**
*<p><b>Description:</b>
* Support-method for calling {@link Utils#parseIntegerRangeCollection(Collection, String, int, int)} 
* and comparing the actual and expected results.
* </p>
 * @param prefix Basis message-text describing the test case.
 * @param actual The collection that the call to 
 * {@link Utils#parseIntegerRangeCollection(Collection, String, int, int)} will populate.
 * @param sourceText The text sent to 
 * {@link Utils#parseIntegerRangeCollection(Collection, String, int, int)} for parsing.
 * @param minBounds Minimum value passed to {@link Utils#parseIntegerRangeCollection(Collection, String, int, int)}.
 * @param maxBounds Maximum value passed to {@link Utils#parseIntegerRangeCollection(Collection, String, int, int)}.
 * @param expect The expected result within {@code actual} after the call to
 * {@link Utils#parseIntegerRangeCollection(Collection, String, int, int)} with 
 * {@code sourceText}, {@code minBounds} and {@code maxBounds} parameters.
*/
protected static void doTestParseIntegerRangeSet(String prefix, Set<IntegerRange> actual, String sourceText,
	int minBounds, int maxBounds, IntegerRange[] expect)
{
	Utils.parseIntegerRangeCollection(actual, sourceText, minBounds, maxBounds);

	Assert.assertThat(prefix, ConfirmIntegerRanges(actual, expect), CoreMatchers.equalTo(true));

} // End doTestParseIntegerRangeSet(String, Set<IntegerRange>, String, int, int, IntegerRange[])

/**
 * 
 *<p><b>Description:</b>
 * Compares the contents of an {@link IntegerRange} set {@code actual} 
 * with the list of {@link IntegerRange} items which it should contain.
 *</p>
 *<p><b>Output Argument Restrictions:</b>
 * Return value is {@code true} IFF {@code actual} has the same size as {@code expect} 
 * and every item in sequence in {@code actual} equals the item at the same position in {@code expect}.
 * </p>
 * @param actual The actual results.
 * @param expect The expected results.
 * @return {@code true} IFF every item in sequence in {@code actual} equals 
 * the corresponding position in the {@code expect} array.
*/
protected static boolean ConfirmIntegerRanges(Set<IntegerRange> actual, IntegerRange[] expect)
{
	if (expect.length != actual.size()) { return false; }

	Iterator<IntegerRange> iter = actual.iterator();

	IntegerRange irActual;
	IntegerRange irExpect;
	for (int i = 0; i < expect.length; i++)
	{
		irActual = iter.next();
		irExpect = expect[i];
		System.out.println("i="+i+" actual="+irActual+" expect="+irExpect);
		if (!irActual.equals(irExpect)) { return false; }
	}
	return true;

} // ConfirmIntegerRanges(Set<IntegerRange>, IntegerRange[])

/**
*<p><b>Description:</b>
* Tests {@link Utils#parseNumberMap(Map, String)} and its key-restricted overload.
* The test first confirms a null map stays null,
* then completely fills an empty map,
* then partially refreshes a few elements,
* then overwrites every element with a no-data value,
* then confirms malformed key:value pairs are ignored,
* and finally confirms only keys within the given bounds are accepted.
*</p>
*/
@Test
public void testParseNumberMap()
{
// BLOCK: Build the map text and the expected map
	StringBuilder sbNumberMapText = new StringBuilder();
	Map<Integer, Double> expectMap = new TreeMap<Integer, Double>();
	{
		int iKey               ;
		double value           ;

		for (iKey = 1; iKey <= 10; iKey++)
		{
			value= iKey;
			expectMap.put(iKey, value);
			sbNumberMapText.append(iKey+ ":" + value + " ");
		}
	}
// END BLOCK: Build the map text and the expected map

// BLOCK: null actual and null data
	Map<Integer, Double> actualMap = null;
	String msg;
	String numberMapText;


	Assert.assertTrue("Starting with Null actualMap",actualMap == null);
	numberMapText = sbNumberMapText.toString();
	// Java passes references by value, so a null map can only stay null here; the call must simply
	// not throw.
	Utils.parseNumberMap(actualMap, numberMapText);
	Assert.assertTrue("Starting with Null yeilds a Null actualMap",actualMap == null);
// END BLOCK: null actual and null data


// BLOCK: Empty actual and populated data  (The general reset)
	actualMap = new TreeMap<Integer, Double>();

	Assert.assertTrue(
		"Starting with empty actualMap",
		actualMap.isEmpty());

	numberMapText = sbNumberMapText.toString();
	Utils.parseNumberMap(actualMap, numberMapText);

	for (int iKey = 1; iKey <= 10; iKey++)
	{
		msg = "Actual matches Expected iKey=" + iKey;
		Assert.assertThat(msg,
			actualMap.get(iKey),
			CoreMatchers.equalTo(expectMap.get(iKey))
		);
	}
// BLOCK: Empty actual and populated data

// BLOCK: Populated actual and partially populated data
	actualMap.remove(3);
	actualMap.remove(5);
	actualMap.remove(7);
	actualMap.remove(9);
	// Sanity-check the removes
	Assert.assertTrue("Starting with populated actualMap",actualMap.size()== 6);

	// Only keys 3, 5, 7 and 9 are given, and the other six entries must survive unchanged.
	numberMapText = "3:3 5:5 7:7 9:9";
	Utils.parseNumberMap(actualMap, numberMapText);

	for (int iKey = 1; iKey <= 10; iKey++)
	{
		msg = "Actual matches Expected iKey=" + iKey;
		Assert.assertThat(msg,actualMap.get(iKey),CoreMatchers.equalTo(expectMap.get(iKey)));
	}
// BLOCK: Populated actual and partially populated data

// BLOCK: Populated actual and fully populated data
	double noData = -9999;

	Assert.assertTrue("Starting with populated actualMap",actualMap.size()== 10);

	for (int iKey = 1; iKey <= 10; iKey++)
	{
		msg = "actualMap iKey=" + iKey + " != " + actualMap.get(iKey);
		Assert.assertThat(msg,actualMap.get(iKey),CoreMatchers.not(noData));
	}

	sbNumberMapText = new StringBuilder();
	for (int iKey = 1; iKey <= 10; iKey++)
	{
		sbNumberMapText.append(iKey+ ":" + noData + " ");
	}

	numberMapText = sbNumberMapText.toString();
	Utils.parseNumberMap(actualMap, numberMapText);

	for (int iKey = 1; iKey <= 10; iKey++)
	{
		msg = "Actual matches Expected iKey=" + iKey;
		Assert.assertThat(msg,actualMap.get(iKey),CoreMatchers.equalTo(noData));
	}
// BLOCK: Populated actual and fully populated data

// BLOCK: Test missing key:value pairs
	actualMap.clear();
	msg = "Before missing key:value test Empty actualMap";
	Assert.assertTrue(msg,actualMap.isEmpty());

	// A pair with a missing key or a missing value is skipped rather than throwing or inserting
	// anything.
	numberMapText = ":1.0 2:";
	Utils.parseNumberMap(actualMap, numberMapText);

	msg = "Before missing key:value test Still Empty actualMap";
	Assert.assertTrue(msg,actualMap.isEmpty());
// BLOCK: Test missing key:value pairs

// BLOCK: Test restricted key test
	actualMap.clear();
	msg = "Before restricted key test Empty actualMap";
	Assert.assertTrue(msg,actualMap.isEmpty());

	numberMapText = "1:1 2:2 3:3 4:4 5:5 6:6 7:7 8:8 9:9 10:10";
	// The bounds 5..5 admit only key 5, so nine well-formed pairs are dropped.
	Utils.parseNumberMap(actualMap, numberMapText, 5, 5);

	msg = "Only one entry accepted after restricted key test";
	Assert.assertThat(msg, actualMap.size(), CoreMatchers.equalTo(1));

	msg = "Correct entry after restricted key test";
	Assert.assertThat(msg, actualMap.get(5), CoreMatchers.equalTo(5.0d));
// BLOCK: Test restricted key test

} // End testParseNumberMap()

/**
 * Tests {@link Utils#makeLoopYearJdayKey(int, int, int)}.
 * The valid combinations are passed to the method 
 * and the results compared to the expected {@code long} values.
 * Invalid arguments are expected to throw an {@link IllegalArgumentException}.
*/
@Test
public void testMakeLoopYearJdayKey()
{

	// BLOCK: valid combinations
	{
		int[][] validCases = {
			// loop, year, jday, expect,
			/*0*/ {0, 1999, 1, 1999001},
			/*1*/ {1, 1975, 305, 11975305},
			/*2*/ {99, 2017, 10, 992017010},
			/*3*/ {0, 0, 1, 1},
			/*4*/ {0, 0, 10, 10},
			/*5*/ {0, 0, 100, 100},
			/*6*/ {0, 1, 1, 1001},
			/*7*/ {0, 1000, 1, 1000001},
			/*8*/ {2, 0, 1, 20000001},
		};

		for (int[] args : validCases)
		{
			int loop = args[0];
			int year = args[1];
			int jday = args[2];
			long expect = args[3];

			String msg = String.format(
				"Valid args: loop=%1$s year=%2$s jday=%3$s expect=%4$s", 
				loop, year, jday, expect);

			long actual = Utils.makeLoopYearJdayKey(loop, year, jday);

			Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));
			
		}
		
	}

	// BLOCK: Invalid combinations
	{
		int[][] errCases = {
			// loop, year, jday
			/*0*/ {-1, 2000, 1},
			/*1*/ {100, 2000, 1},
			/*2*/ {0, -1, 1},
			/*3*/ {0, 10000, 1},
			/*4*/ {1, 2000, -1},
			/*5*/ {1, 2000, 0},
			/*6*/ {1, 2000, 367},
		};

		for (int[] args : errCases)
		{
			Exception eThrown = null;
			String msg = null;
		
			try
			{
				int loop = args[0];
				int year = args[1];
				int jday = args[2];
	
				msg = String.format(
					"Invalid args: loop=%1$s year=%2$s jday=%3$s", 
					loop, year, jday);
	
				Utils.makeLoopYearJdayKey(loop, year, jday);
			}
			catch (Exception e)
			{
				eThrown = e;
			}

			// msg is set before the call, so the failure message holds the arguments even when the
			// call throws.
			Assert.assertThat(msg, eThrown, CoreMatchers.not(CoreMatchers.nullValue()) );
			Assert.assertTrue(msg, (eThrown instanceof IllegalArgumentException));
			// IllegalStateException is not a subclass of IllegalArgumentException, so this only
			// confirms the instanceof check above is exact.
			Assert.assertFalse("Sanity-check exception type", (eThrown instanceof IllegalStateException));

		}

	}

} // End testMakeLoopYearJdayKey()

/**
 * Wrapper test for {@link Utils#withinRange(boolean, double, double, double, boolean)}.
 * Has relatively minimal (but sufficient) test cases.
 * @see {@link Utils#withinRange(boolean, double, double, double, boolean)}.
*/
@Test
public void testWithinRangeDouble()
{
	// SECTION: Test Case data
	class TestPod
	{
		public boolean includeMin;
		public double xmin;
		public double x;
		public double xmax;
		public boolean includeMax;

		public boolean expectStatus;
		public String expectMsg;

		public TestPod(boolean includeMin, double xmin, double x, double xmax, boolean includeMax, boolean expectStatus, String expectMsg)
		{
			this.includeMin = includeMin;
			this.xmin = xmin;
			this.x = x;
			this.xmax = xmax;
			this.includeMax = includeMax;
			this.expectStatus = expectStatus;
			this.expectMsg = expectMsg;
		}

		@Override
		public String toString()
		{
			return String.format(
				"x=%1$s %2$s%3$s, %4$s%5$s",
				x,
				(includeMin ? "[" : "("),
				xmin,
				xmax,
				(includeMax ? "]" : ")")
				);
		}
	}

	List<TestPod> tpData = new ArrayList<>();
	tpData.add(new TestPod(true, 0.0d, 0.5d, 1.0d, true,  true, ""));
	tpData.add(new TestPod(true, 0.0d, 0.0d, 1.0d, true,  true, ""));
	tpData.add(new TestPod(true, 0.0d, 1.0d, 1.0d, true,  true, ""));

	tpData.add(new TestPod(false, 0.0d, 0.5d, 1.0d, false, true, ""));
	// With an exclusive minimum, x equal to xmin is rejected, and the message uses "(" to mark the
	// open bound.
	tpData.add(new TestPod(false, 0.0d, 0.0d, 1.0d, false, false, "value=0.0 outside range (0.0, 1.0)"));

	tpData.add(new TestPod(true, 0.0d, 2.0d, 1.0d, true, false, "value=2.0 outside range [0.0, 1.0]"));
	tpData.add(new TestPod(true, -1.0d, -1.1d, 1.0d, false, false, "value=-1.1 outside range [-1.0, 1.0)"));
	tpData.add(new TestPod(false, -1.0d, 1.1d, 1.0d, true, false, "value=1.1 outside range (-1.0, 1.0]"));

	// SECTION: Executable chunk of test cases
	MethodResult actual;
	for (TestPod tp : tpData)
	{
		actual = Utils.withinRange(tp.includeMin, tp.xmin, tp.x, tp.xmax, tp.includeMax);

		Assert.assertThat("status test " + tp.toString(), actual.getStatus(), CoreMatchers.equalTo(tp.expectStatus));
		Assert.assertThat("message test " + tp.toString(), actual.getText(), CoreMatchers.equalTo(tp.expectMsg));
	}


} // End testWithinRangeDouble()

/**
 * 
 *<p><b>Description:</b>
 * Tests conversion from celcius (source) to kelvin (result) 
 * via {@link Utils#convertCelsiusToKelvin(double)}.
 *</p>
*/
@Test
public void testConvertCelsiusToKelvin()
{
	// SECTION: Simple celcius test cases
	{
		// The values are chosen so each result is exactly equal in double arithmetic; a plain
		// equality check would fail on inputs whose sum rounds.
		final double source[] = {     -546.30,-273.15,-136.575,  0.0,  273.15};
		final double expect[] = {     -273.15,     0.0, 136.575,273.15, 546.30};

		for (int i = 0; i < source.length; i++)
		{
			double actual = Utils.convertCelsiusToKelvin(source[i]);
			Assert.assertThat(actual, CoreMatchers.equalTo(expect[i]));
		}

	} // SECTION: Simple celcius test cases

} // End testConvertCelsiusToKelvin()

/**
 * 
 *<p><b>Description:</b>
 * Exactly the same as {@link #testConvertCelsiusToKelvin()} but using 
 * {@code float} instead of {@code double} values.
 *</p>
*/
@Test
public void testConvertCelsiusToKelvinFloat()
{
	// SECTION: Simple celcius test cases
	{
		final float source[] = {     -546.30f,-273.15f,-136.575f,  0.0f,  273.15f};
		final float expect[] = {     -273.15f,     0.0f, 136.575f,273.15f, 546.30f};

		for (int i = 0; i < source.length; i++)
		{
			float actual = Utils.convertCelsiusToKelvin(source[i]);
			Assert.assertThat(actual, CoreMatchers.equalTo(expect[i]));
		}

	} // SECTION: Simple celcius test cases

} // End testConvertCelsiusToKelvinFloat()

/**
 * 
 *<p><b>Description:</b>
 * Float-specific test of the 
 * {@link Utils#swapArrayElements(float[], int, int)} method. 
 * Verifies that swapping mirrored subscripts reverses the order of the array.
 *</p>
 *<p><b>@see Also:</b>
 * {@link #testSwapArrayElementsInt()} for the corresponding test for int.
 * </p>
*/
@Test
public void testSwapArrayElementsFloat()
{
	float[] fData = new float[] {0.0f, 1.0f, 2.0f, 3.0f, 4.0f, 5.0f};

	for (int i = 0; i < fData.length; i++)
	{
		Assert.assertThat("In-order before swap", fData[i], CoreMatchers.equalTo(Float.valueOf(i)));
	}

	// Swapping mirrored pairs for i < length/2 reverses the array; for length 6 the pairs are
	// (0,5), (1,4) and (2,3).
	for (int i = 0; i < (fData.length / 2); i++)
	{
		int j = (fData.length - 1) - i;
		Utils.swapArrayElements(fData, i, j);
	}

	{
		for (int i = 0; i < fData.length; i++)
		{
			int j = (fData.length - 1) - i;
			Assert.assertThat("Reverse-order after swap", fData[i], CoreMatchers.equalTo(Float.valueOf(j)));
		}
	}

} // End testSwapArrayElementsFloat()

/**
 * 
 *<p><b>Description:</b>
 * Int-specific test of the 
 * {@link Utils#swapArrayElements(int[], int, int)} method. 
 * Verifies that swapping mirrored subscripts reverses the order of the array.
 *</p>
 *<p><b>@see Also:</b>
 * {@link #testSwapArrayElementsFloat()} for the corresponding test for float.
 * </p>
*/
@Test
public void testSwapArrayElementsInt()
{
	int[] iData = new int[] {0, 1, 2, 3, 4};

	// Ensure starts in FORWARD-order
	for (int i = 0; i < iData.length; i++)
	{
		Assert.assertThat("In-order before swap", iData[i], CoreMatchers.equalTo(Integer.valueOf(i)));
	}

	// With an odd length of 5, the middle element at index 2 is never swapped and stays in place.
	for (int i = 0; i < (iData.length / 2); i++)
	{
		int j = (iData.length - 1) - i;
		System.out.println(String.format(
			"Swapping iData[%1$s]=%2$s with iData[%3$s]=%4$s",
			i, iData[i],
			j, iData[j]
			));
		Utils.swapArrayElements(iData, i, j);
	}

	{
		for (int i = 0; i < iData.length; i++)
		{
			int j = (iData.length - 1) - i;
			Assert.assertThat("Reverse-order after swap", iData[i], CoreMatchers.equalTo(Integer.valueOf(j)));
		}
	}

} // End testSwapArrayElementsInt()

/**
 * 
 *<p><b>Description:</b>
 * Tests the float-array case of the {@link Utils#invertSpatialArray(float[], int, int)} method.
 * Verifies the rows of the array are inverted for several row-by-column shapes.
 *</p>
 *<p><b>@see Also:</b>
 * {@link #testInvertSpatialArrayInt()} for the corresponding test for int.
 * </p>
 */
@Test
public void testInvertSpatialArrayFloat()
{

	// SECTION: Easily-Inverted Case from "Normal" view
	{
		// With one row, inversion leaves the array unchanged; with 12 rows of one column, it fully
		// reverses it.
		float[] fExpect = new float[] {0.0f, 1.0f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f, 9.0f, 10.0f, 11.0f};
		invertSpatialArrayHelper(1, 12, fExpect);
		fExpect = new float[] {6.0f, 7.0f, 8.0f, 9.0f, 10.0f, 11.0f, 0.0f, 1.0f, 2.0f, 3.0f, 4.0f, 5.0f};
		invertSpatialArrayHelper(2, 6, fExpect);
		// For 3 rows x 4 columns, row order is reversed but each row keeps its order: rows
		// {0-3},{4-7},{8-11} become {8-11},{4-7},{0-3}.
		fExpect = new float[] {8.0f, 9.0f, 10.0f, 11.0f, 4.0f, 5.0f, 6.0f, 7.0f, 0.0f, 1.0f, 2.0f, 3.0f};
		invertSpatialArrayHelper(3, 4, fExpect);
		fExpect = new float[] {10.0f, 11.0f, 8.0f, 9.0f, 6.0f, 7.0f, 4.0f, 5.0f, 2.0f, 3.0f, 0.0f, 1.0f};
		invertSpatialArrayHelper(6, 2, fExpect);
		fExpect = new float[] {11.0f, 10.0f, 9.0f, 8.0f, 7.0f, 6.0f, 5.0f, 4.0f, 3.0f, 2.0f, 1.0f, 0.0f};
		invertSpatialArrayHelper(12, 1, fExpect);
	}
	
} // End testInvertSpatialArrayFloat()

/**
 * Tests the layered float array case of the {@link Utils#invertSpatialArray(float[][], int, int, int)} method.
 * Verifies the rows of a single layer are inverted, and that the other layers 
 * held by the same data structure are left unchanged.
 *<p><b>@see Also:</b>
 * {@link #testInvertSpatialArrayFloat()} tests the corresponding one-dimensional normal float case.
 * <br />
 * {@link #testInvertSpatialArrayInt()} tests the corresponding one-dimensional normal integer case.
 * </p>
 */
@Test
public void TestInvertSpatialArrayFloatLayer()
{
	int numberOfLayers = 4;
	for (int iLayer = 0; iLayer < numberOfLayers; iLayer++)
	{
		// Expected values (same as before)
		float[] fExpect = new float[] {0.0f, 1.0f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f, 9.0f, 10.0f, 11.0f};
		invertSpatialArrayHelper(numberOfLayers, iLayer, 1, 12, fExpect);
		fExpect = new float[] {6.0f, 7.0f, 8.0f, 9.0f, 10.0f, 11.0f, 0.0f, 1.0f, 2.0f, 3.0f, 4.0f, 5.0f};
		invertSpatialArrayHelper(numberOfLayers, iLayer, 2, 6, fExpect);
		fExpect = new float[] {8.0f, 9.0f, 10.0f, 11.0f, 4.0f, 5.0f, 6.0f, 7.0f, 0.0f, 1.0f, 2.0f, 3.0f};
		invertSpatialArrayHelper(numberOfLayers, iLayer,  3, 4, fExpect);
		fExpect = new float[] {10.0f, 11.0f, 8.0f, 9.0f, 6.0f, 7.0f, 4.0f, 5.0f, 2.0f, 3.0f, 0.0f, 1.0f};
		invertSpatialArrayHelper(numberOfLayers, iLayer,   6, 2, fExpect);
		fExpect = new float[] {11.0f, 10.0f, 9.0f, 8.0f, 7.0f, 6.0f, 5.0f, 4.0f, 3.0f, 2.0f, 1.0f, 0.0f};
		invertSpatialArrayHelper(numberOfLayers, iLayer, 12, 1, fExpect);
	}
	
	
} // End TestInvertSpatialArrayFloatLayer()

/**
 * Tests the integer array case of the {@link Utils#invertSpatialArray(int[], int, int)} method.
 * Verifies the rows of the array are inverted for several row-by-column shapes.
 *<p><b>@see Also:</b>
 * {@link #testInvertSpatialArrayFloat()} tests the corresponding one-dimensional normal float case.
 * <br />
 * {@link #TestInvertSpatialArrayFloatLayer()} tests the corresponding layered case for float arrays.
 * </p>
 */
@Test
public void testInvertSpatialArrayInt()
{
	// SECTION: Easily-Inverted Case from "Normal" view
	{
		int[] iExpect = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
		invertSpatialArrayHelper(1, 12, iExpect);
		iExpect = new int[] {6, 7, 8, 9, 10, 11, 0, 1, 2, 3, 4, 5};
		invertSpatialArrayHelper(2, 6, iExpect);
		iExpect = new int[] {8, 9, 10, 11, 4, 5, 6, 7, 0, 1, 2, 3};
		invertSpatialArrayHelper(3, 4, iExpect);
		iExpect = new int[] {10, 11, 8, 9, 6, 7, 4, 5, 2, 3, 0, 1};
		invertSpatialArrayHelper(6, 2, iExpect);
		iExpect = new int[] {11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
		invertSpatialArrayHelper(12, 1, iExpect);
	}
	
} // End testInvertSpatialArrayInt()

/**
 * Tests the basic case of the {@link Utils#invertSpatialArray(List, int, int)} method.
 * Verifies the rows of the list are inverted for several row-by-column shapes.
 *<p><b>@see Also:</b>
 * {@link #testInvertSpatialArrayFloat()} tests the corresponding {@code float} case.
 * <br />
 * {@link #testInvertSpatialArrayInt()} tests the corresponding {@code int} case.
 * </p>
*/
@Test
public void testInvertSpatialArrayList()
{
	// SECTION: Easily-Inverted Case from "Normal" view
	{
		List<String> sExpect = new ArrayList<String>(
			Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11")
			);
		invertSpatialArrayHelper(1, 12, sExpect);
		sExpect = new ArrayList<String>(
			Arrays.asList("6", "7", "8", "9", "10", "11", "0", "1", "2", "3", "4", "5")
			);
		invertSpatialArrayHelper(2, 6, sExpect);
		sExpect = new ArrayList<String>(
			Arrays.asList("8", "9", "10", "11", "4", "5", "6", "7", "0", "1", "2", "3")
			);
		invertSpatialArrayHelper(3, 4, sExpect);
		sExpect = new ArrayList<String>(
			Arrays.asList("10", "11", "8", "9", "6", "7", "4", "5", "2", "3", "0", "1")
			);
		invertSpatialArrayHelper(6, 2, sExpect);
		sExpect = new ArrayList<String>(
			Arrays.asList("11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "0")
			);
		invertSpatialArrayHelper(12, 1, sExpect);
	}
	
} // End testInvertSpatialArrayList()

/**
 * 
 *<p><b>Description:</b>
 * Support function for comparing {@code float} array contents
 * after a call to 
 * {@link Utils#invertSpatialArray(float[], int, int)}.
 *</p>
 * @param rows the number of rows of the grid.
 * @param cols the number of columns of the grid.
 * @param expect the test case pattern to compare against the inverted array.
*/
private void invertSpatialArrayHelper(int rows, int cols, float[] expect)
{
	float[] data = new float[rows * cols];

	for (int i = 0; i < data.length; i++) { data[i] = i; }
	
	Utils.invertSpatialArray(data, rows, cols);
		
	// Confirm inversion was properly done
	for (int i = 0; i < data.length; i++) 
	{ 
		String fmt = "After rows=%1$s x col=%2$s swap: expect[%3$s]=%4$s data[%3$s]=%5$s";
		String msg = String.format(fmt, rows, cols, i, expect[i], data[i]);
		Assert.assertThat(msg, data[i], CoreMatchers.equalTo(expect[i])); 
	}
	
} // End invertSpatialArrayHelper(int, int, float[])

/**
 * 
 *<p><b>Description:</b>
 * Support function for comparing layered {@code float} array contents
 * after a call to 
 * {@link Utils#invertSpatialArray(float[][], int, int, int)}.
 *</p>
 *<p><b>Procedure:</b>
 * Creates the data array with {@code numberOfLayers} layers.
 * The layer under test ({@code iLayer}) is populated with the increasing sequence 0, 1, 2, ...
 * All OTHER layers are populated with the constant negative array length, 
 * and are expected to not match the expected values after the inversion.
 *</p>
 * @param numberOfLayers the number of layers to create for the {@code data} array.
 * @param iLayer the layer to populate with the test sequence and to invert.
 * Must be greater-equal zero and less than {@code numberOfLayers}.
 * @param rows the number of rows of the grid.
 * @param cols the number of columns of the grid.
 * @param expect the test case pattern to compare against the inverted layer.
 */
private void invertSpatialArrayHelper(int numberOfLayers, int iLayer, int rows, int cols, float[] expect)
{
	// Rows are grid cells and columns are layers, so each cell holds one value per layer and only
	// column iLayer is inverted.
	final float[][] data = new float[rows * cols][numberOfLayers];
	// A negative fill such as -12 cannot equal any expected value in 0..11, so the non-equality
	// check on the other layers is meaningful.
	final int outOfLayer = -data.length;

	// SECTION: Fill the testing-layer with a sequence and the other layers with a negative constant
	for (int aLayer = 0; aLayer < numberOfLayers; aLayer++) 
	{
		for (int i = 0; i < data.length; i++) 
		{
			data[i][aLayer] = (aLayer == iLayer) ? i : outOfLayer;
		}
	}
	
	Utils.invertSpatialArray(data, iLayer, rows, cols);

	// SECTION: Confirm inversion was properly done
	for (int aLayer = 0; aLayer < numberOfLayers; aLayer++) 
	{
		for (int i = 0; i < data.length; i++) 
		{ 
			String fmt = "With iLayer=%1$s at layer=%2$s rows=%3$s x col=%4$s swap: expect[%5$s]=%6$s data[%5$s]=%7$s";
			String msg = String.format(
				fmt, 
				iLayer, aLayer, rows, cols, i, 
				(aLayer == iLayer) ? expect[i] : outOfLayer, 
				data[i][iLayer]
			);
			if (aLayer == iLayer) 
			{
				// iLayer does match here!
				Assert.assertThat(msg, data[i][aLayer], CoreMatchers.equalTo(expect[i])); 
			} 
			else 
			{
				// iLayer does NOT match here!
				Assert.assertThat(msg, data[i][aLayer], CoreMatchers.not(expect[i]));
			}


		}
	}

} // End invertSpatialArrayHelper(int, int, int, int, float[])

/**
 * 
 *<p><b>Description:</b>
 * Support function for comparing {@code int} array contents
 * after a call to 
 * {@link Utils#invertSpatialArray(int[], int, int)}.
 *</p>
 *<p><b>@see Also:</b>
 *  {@link #testInvertSpatialArrayInt()}
 * </p>
*/
private void invertSpatialArrayHelper(int rows, int cols, int[] expect)
{
	int[] data = new int[rows * cols];

	for (int i = 0; i < data.length; i++) { data[i] = i; }
	
	Utils.invertSpatialArray(data, rows, cols);
		
	// Confirm inversion was properly done
	for (int i = 0; i < data.length; i++) 
	{ 
		String fmt = "After rows=%1$s x col=%2$s swap: expect[%3$s]=%4$s data[%3$s]=%5$s";
		String msg = String.format(fmt, rows, cols, i, expect[i], data[i]);
		Assert.assertThat(msg, data[i], CoreMatchers.equalTo(expect[i])); 
	}
	
} // End invertSpatialArrayHelper(int, int, int[])


/**
*<p><b>Description:</b>
* Support function for comparing {@link List}-based contents
* after a call to 
* {@link Utils#invertSpatialArray(List, int, int)}.
* Prints the original, inverted and expected grids.
*</p>
*<p><b>@see Also:</b>
* {@link #testInvertSpatialArrayList()}
 * </p>
*/
private void invertSpatialArrayHelper(int rows, int cols, List<String> expect)
{
	List<String> data = new ArrayList<String>(rows * cols);

	int i;
	for (i = 0; i < expect.size(); i++) { data.add(Integer.toString(i)); }

	System.out.println("Original data:");
	System.out.println(Utils.getArrayText(rows, cols, data));

	Utils.invertSpatialArray(data, rows, cols);

	System.out.println("Swaps to:");
	System.out.println(Utils.getArrayText(rows, cols, data));

	System.out.println("Expect is:");
	System.out.println(Utils.getArrayText(rows, cols, expect));

	final String fmt = "After rows=%1$s x col=%2$s swap: expect[%3$s]=%4$s data[%3$s]=%5$s";
	String msg;
	for (i = 0; i < data.size(); i++)
	{
		msg = String.format(fmt, rows, cols, i, expect.get(i), data.get(i));
		Assert.assertThat(msg, data.get(i), CoreMatchers.equalTo(expect.get(i)));
	}

} // End invertSpatialArrayHelper(int, int, List<String>)

/**
 * 
 *<p><b>Description:</b>
 * Test {@link Utils#isNullOrEmpty(String)}.
 *</p>
*/
@Test
public void testIsNullOrEmpty()
{
	Map<String, Boolean> testData;
	{
		testData = new HashMap<>();
		// HashMap allows one null key, so the null case can sit in the same table as the others.
		testData.put(null, true);
		testData.put("", true);
		testData.put(" ", false);
		testData.put("\"", false);
		testData.put("A not-empty string!", false);
	}

	{
		String msg, actualText;
		boolean expect, actual;

		for (String actualStr : testData.keySet())
		{
			expect = testData.get(actualStr);
			actualText = (actualStr == null) ? "null" : ("\"" + actualStr + "\"");
			msg = "actual=" + actualText + " expect=" + expect;
			actual = Utils.isNullOrEmpty(actualStr);
			Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));
		}
	}

} // End testIsNullOrEmpty()

/**
 * 
 *<p><b>Description:</b>
 * Test {@link Utils#countOccurrences(String, String)}.
 *</p>
*/
@Test
public void testCountOccurrences()
{
	// SECTION: Data Setup
	final String needle;
	Map<String, Integer> testData;
	{
		needle = "abba";
		testData = new HashMap<>();

		testData.put("abba", 1);
		testData.put("abbaabba", 2);
		testData.put("abbagooseabba", 2);
		testData.put("gooseabbagoose", 1);
		testData.put("goosegooseabba", 1);
		testData.put("abb", 0);
		testData.put("babb", 0);
		// "babbabbab" holds two overlapping copies of "abba", but only one is counted, so matches
		// do not overlap.
		testData.put("babbabbab", 1);
	}

	// SECTION: Testing
	{
		String msg;
		int expect, actual;

		for (String haystack : testData.keySet())
		{
			expect = testData.get(haystack);
			msg = "haystack=\"" + haystack + "\" needle=\"" + needle + " expect=" + expect;
			System.out.println(msg);
			actual = Utils.countOccurrences(haystack, needle);
			Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));
		}
	}

} // End testCountOccurrences()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#fillString(int, char)}
 *</p>
*/
@Test
public void testFillString()
{
	final String expect = "**********";
	final String actual = Utils.fillString(10, '*');
	Assert.assertThat("Ten asterisks test", actual, CoreMatchers.equalTo(expect));

} // End testFillString()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#getHtmlString(String)}
 *</p>
*/
@Test
public void testGetHtmlString()
{
	final String source =
		"What is an epigram? a dwarvish whole," +
		"\n" +
		"its body brevity, and <wit> its soul." +
		System.getProperty("line.separator") +
		"-- Coleridge (\"Epigram 1809\")";
	final String expect =
		"<html>" +
		"What is an epigram? a dwarvish whole," +
		"<br>" +
		"its body brevity, and &lt;wit&gt; its soul." +
		"<br>" +
		"-- Coleridge (\"Epigram 1809\")" +
		"</html>";

	final String actual = Utils.getHtmlString(source);

	Assert.assertThat("Epigram->HTML test", actual, CoreMatchers.equalTo(expect));

} // End testGetHtmlString()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#makeString(int[])}.
 *</p>
*/
@Test
public void testMakeStringInt()
{
	final int[] arrVals = new int[] { 0, 1, 2, 3, 4 };
	final String expectedText = "0, 1, 2, 3, 4";
	final String actualText = Utils.makeString(arrVals);

	String msg = "Expected: \"" + expectedText + "\" Actual: \"" + actualText + "\"";
	Assert.assertTrue(msg, (expectedText.equals(actualText)));

} // End testMakeStringInt()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#makeString(Collection)}.
 *</p>
*/
@Test
public void testMakeStringList()
{
	final List<Integer> listVals = new ArrayList<>();
	for (int i = 0; i < 5; i++) { listVals.add(i); }
	final String expectedText = "0, 1, 2, 3, 4";
	final String actualText = Utils.makeString(listVals);

	String msg = "Expected: \"" + expectedText + "\" Actual: \"" + actualText + "\"";
	Assert.assertTrue(msg, (expectedText.equals(actualText)));

} // End testMakeStringList()

@Test
public void testMakeCompactString()
{
	// SECTION: The actual testing
	{
		String prefix;

		// BLOCK: Trivial values

		prefix = "Null List";
		doTestMakeCompactString(prefix, null, "");

		prefix = "Empty List";
		doTestMakeCompactString(prefix, new Integer[0], "");

		prefix = "Positive Single Element";
		doTestMakeCompactString(prefix, new Integer[] {1}, "1");

		prefix = "Negative Single Element";
		doTestMakeCompactString(prefix, new Integer[] {-1}, "-1");


		prefix = "Two consecutive elements";
		// Consecutive negative values keep their minus signs, so -1..0 prints as "-1-0" and
		// -111..-109 as "-111--109".
		doTestMakeCompactString(prefix, new Integer[] {-1, 0}, "-1-0");

		prefix = "Two disjoint elements";
		doTestMakeCompactString(prefix, new Integer[] {-1, 1}, "-1, 1");

		// BLOCK: Range test values

		prefix = "Three positive consecutive elements";
		doTestMakeCompactString(prefix, new Integer[] {5,6,7}, "5-7");

		prefix = "Three negative consecutive elements";
		doTestMakeCompactString(prefix, new Integer[] {-111, -110, -109}, "-111--109");

		prefix = "Three balanced consecutive elements";
		doTestMakeCompactString(prefix, new Integer[] {-1, 0, 1}, "-1-1");


		prefix = "Con Non Con elements";
		doTestMakeCompactString(prefix, new Integer[] {1,2,3,5,7,8,9}, "1-3, 5, 7-9");

		prefix = "Non Con Non elements";
		doTestMakeCompactString(prefix, new Integer[] {2,4,7,8,9,12,14}, "2, 4, 7-9, 12, 14");


		prefix = "Starts single";
		doTestMakeCompactString(prefix, new Integer[] {2,  7,8,9}, "2, 7-9");

		prefix = "Starts range";
		doTestMakeCompactString(prefix, new Integer[] {7,8,9, 12,13,14}, "7-9, 12-14");

		prefix = "ends single";
		doTestMakeCompactString(prefix, new Integer[] {6,7,8,9, 14}, "6-9, 14");

		prefix = "ends range";
		doTestMakeCompactString(prefix, new Integer[] {2,4,7,12, 14, 15, 16}, "2, 4, 7, 12, 14-16");

	}

} // End testMakeCompactString()

/**
 * 
 *<p><b>Description:</b>
 * Tests the single {@link List} test-case against 
 * {@link Utils#makeCompactString(List)}.
 *</p>
*/
protected void doTestMakeCompactString(String prefix, Integer[] intArray, String expectText)
{
	// A null array maps to a null list, so makeCompactString receives null and must return "".
	final List<Integer> intVals = (intArray == null) ? null : Arrays.asList(intArray);
	final String actualText = Utils.makeCompactString(intVals);

	Assert.assertThat(prefix, actualText, CoreMatchers.equalTo(expectText));

} // End doTestMakeCompactString(String, Integer[], String)

@Test
public void testCapitalize()
{
	final Map<String, String> testData = new HashMap<>();
	{
		// Capitalization changes only a leading letter; a leading digit leaves the text unchanged,
		// as in "1todaY".
		testData.put("", "");
		testData.put("4", "4");
		testData.put("A", "A");
		testData.put("a", "A");
		testData.put("AA", "AA");
		testData.put("aA", "AA");
		testData.put("aa", "Aa");
		testData.put("emphatic", "Emphatic");
		testData.put("todaY", "TodaY");
		testData.put("1todaY", "1todaY");
	}

	{ // null before empty before valid
		Assert.assertThat("null case returns null", Utils.capitalize(null), CoreMatchers.nullValue());
	}

	{ // valid-cases
		String source, expect, actual, msg;

		for (String k : testData.keySet())
		{
			source = k;
			expect = testData.get(k);
			actual = Utils.capitalize(source);

			msg = String.format("source=%1$s expect=%2$s actual=%3$s", source, expect, actual );

			Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));
		}
	}



} // End testCapitalize()

@Test
public void testCapitalizeWords()
{
	final Map<String, String> testData = new HashMap<>();
	{
		testData.put("", "");
		testData.put("4", "4");
		testData.put("A", "A");
		testData.put("a", "A");
		testData.put("AA", "AA");
		testData.put("aA", "AA");
		testData.put("aa", "Aa");
		testData.put("emphatic", "Emphatic");
		testData.put("todaY", "TodaY");
		testData.put("1todaY", "1todaY");

		testData.put("_", "_");
		testData.put("a__b", "A__B");
		testData.put("_a_", "_A_");
		testData.put("london_paris_athens_rome", "London_Paris_Athens_Rome");
		// Only a letter directly after the separator is capitalized, so one after "_ " keeps its
		// case.
		testData.put("london_ paris_ athens_ rome", "London_ paris_ athens_ rome");
	}

	{ // null before empty before valid
		// This calls capitalize, not capitalizeWords, so capitalizeWords is never tried with null.
		Assert.assertThat("null case returns null", Utils.capitalize(null), CoreMatchers.nullValue());
	}

	{ // valid-cases
		String source, expect, actual, msg;

		for (String k : testData.keySet())
		{
			source = k;
			expect = testData.get(k);
			actual = Utils.capitalizeWords(source, '_');

			msg = String.format("source=%1$s expect=%2$s actual=%3$s", source, expect, actual );

			Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));
		}
	}

} // End testCapitalizeWords()

@Test
public void testMakeAcceptableVelmaFileNameText()
{
	final String prefix = "FrontText";
	final String suffix = "BackText";
	final StringBuilder acceptChars = new StringBuilder("aBcDeFgHiJkLmNoPqRsTuVwXyZ0123456789_-");
	final StringBuilder regectChars = new StringBuilder("~`!@#$%^&*()+= {}[]\"\':;<>.,?/\\|");

	{ // valid character cases
		String source, expect, actual, msg;
		for (int i = 0; i < acceptChars.length(); i++)
		{
			final char testChar = acceptChars.charAt(i);

			// The tested character sits between fixed text, so only that one character can be
			// replaced.
			source = String.format("%1$s%2$s%3$s", prefix, testChar, suffix);

			expect = source;

			actual = Utils.makeAcceptableVelmaFileNameText(source);

			msg = String.format(
				"Expect accept i=%1$s testChar=%2$s source=%3$s expect=%4$s actual=%5$s",
				i, testChar, source, expect, actual);

			Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));

			Assert.assertThat(msg, actual, CoreMatchers.equalTo(source));

		}
	}

	{ // invalid character cases
		String source, expect, actual, msg;
		for (int i = 0; i < regectChars.length(); i++)
		{
			final char testChar = regectChars.charAt(i);

			source = String.format("%1$s%2$s%3$s", prefix, testChar, suffix);

			// Rejected characters are expected to be replaced by an underscore
			expect = String.format("%1$s%2$s%3$s", prefix, '_', suffix);

			actual = Utils.makeAcceptableVelmaFileNameText(source);

			msg = String.format(
				"Expect reject i=%1$s testChar=%2$s source=%3$s expect=%4$s actual=%5$s",
				i, testChar, source, expect, actual);

			Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));

			Assert.assertThat(msg, actual, CoreMatchers.not(CoreMatchers.equalTo(source)));

		}
	}


} // End testMakeAcceptableVelmaFileNameText()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#trimToName(String, String)}
 * on dot-separated names such as class names.
 *</p>
*/
@Test
public void testTrimToName()
{
	String defaultForNull;
	String source;
	String expect;
	String actual;

	{
		defaultForNull = "";
		source = this.getClass().getName();
		expect = this.getClass().getSimpleName();
		actual = Utils.trimToName(source, defaultForNull);

		Assert.assertThat("ClassName-vs-SimpleName", actual, CoreMatchers.equalTo(expect));

	}

	{
		defaultForNull = "";
		Assert.assertThat("null-as-empty", Utils.trimToName(null, defaultForNull), CoreMatchers.equalTo(defaultForNull));
	}

	{
		defaultForNull = "???";
		Assert.assertThat("null-as-???", Utils.trimToName(null, defaultForNull), CoreMatchers.equalTo(defaultForNull));
	}

	{
		defaultForNull = "whoops!";
		source = "one|two|three|four";
		expect = "one|two|three|four";
		actual = Utils.trimToName(source, defaultForNull);

		Assert.assertThat("no-dot-chars", actual, CoreMatchers.equalTo(expect));
	}

	{
		defaultForNull = "";
		// A trailing dot leaves an empty name, which is returned as "" instead of the default.
		source = "one|two|three|four.";
		expect = "";
		actual = Utils.trimToName(source, defaultForNull);

		Assert.assertThat("ends-in-dot-char", actual, CoreMatchers.equalTo(expect));
	}

	{
		defaultForNull = "whoops!";
		source = ".one|two|three|four";
		expect = "one|two|three|four";
		actual = Utils.trimToName(source, defaultForNull);

		Assert.assertThat("starts-with-dot-char", actual, CoreMatchers.equalTo(expect));
	}

	{
		defaultForNull = "#";
		source = "one.two.three";
		expect = "three";
		actual = Utils.trimToName(source, defaultForNull);

		Assert.assertThat("arbitrary-dot-separated text", actual, CoreMatchers.equalTo(expect));
	}


} // End testTrimToName()

/**
* Test for {@link Utils#makeString(Collection, String)}.
*/
@Test
public void testMakeStringObjectCollection()
{
	final String msgFormat = "%1$s: expect=\"%2$s\" actual=\"%3$s\"";

	List<Double> listVals = new ArrayList<>();
	for (int i = 0; i < 5; i++) { listVals.add(new Double( i + (0.1 * i) )); }
	String expectText = "0.0 + 1.1 + 2.2 + 3.3 + 4.4";
	String actualText;
	String msg;

	actualText = Utils.makeString(listVals, " + ");
	msg = String.format(msgFormat, "List<Double>:", expectText, actualText);
	System.out.println(msg);
	Assert.assertThat(msg, actualText, CoreMatchers.equalTo(expectText));

	List<String> strVals = new ArrayList<>();
	expectText = "";
	actualText = Utils.makeString(strVals, ", ");
	msg = String.format(msgFormat, "List<String> empty", expectText, actualText);
	System.out.println(msg);
	Assert.assertThat(msg, actualText, CoreMatchers.equalTo(expectText));

	strVals = Arrays.asList("Mickey", "Minnie", "Donald", "Goofy");
	expectText = "Mickey | Minnie | Donald | Goofy";
	actualText = Utils.makeString(strVals, " | ");
	msg = String.format(msgFormat, "List<String>", expectText, actualText);
	System.out.println(msg);
	Assert.assertThat(msg, actualText, CoreMatchers.equalTo(expectText));


} // End testMakeStringObjectCollection()

@Test
public void testIsCommentText()
{
	// "!", "//" and "#" are each treated as comment markers.
	for (String s : new String[] {"!a comment", "//b comment", "#c comment",})
	{
		String msg = "Expect True for \""+s+"\"";
		Assert.assertTrue(msg, Utils.isCommentText(s));
	}

	for (String s : new String[] {"foo=bar", "baz is not a comment", "",})
	{
		String msg = "Expect True for \""+s+"\"";
		// The message still says "True" although these cases expect false.
		Assert.assertFalse(msg, Utils.isCommentText(s));
	}

} // End testIsCommentText()

@Test
public void testStartsWithNumber()
{
	final Map<String, Boolean> sourceData = new HashMap<>();
	{
		sourceData.put("-- A Haskell Comment", false);
		sourceData.put(".vs 28 An nroff command and value", false);
		sourceData.put("ncols 1024", false);
		sourceData.put("\"123\",\"456\"", false);
		sourceData.put("0.5,22.8", true);
		sourceData.put(".5,62.25", true);
		sourceData.put("25.", true);
		sourceData.put("-0.25", true);
		sourceData.put("-.25", true);
		sourceData.put("+.25", true);
		sourceData.put("+25.75,field 2 won't parse", true);
		sourceData.put("-1.5e-03,field 2 won't parse", true);
	}

	String source;
	boolean expect;
	boolean actual;
	String msg;
	{ // valid-cases
		for (Map.Entry<String, Boolean> kv : sourceData.entrySet())
		{
			source = kv.getKey();
			expect = kv.getValue();
			actual = Utils.startsWithNumber(source);
			msg = String.format("source=%1$s expect=%2$s actual=%3$s", source, expect, actual);

			Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));

			boolean failedParse = false;
			double dVal = Double.NaN;
			try
			{
				// Only the text before the first comma is parsed, so a bad second field cannot
				// turn a true case into a parse failure.
				dVal = Double.parseDouble(source.split("\\s*,\\s*")[0]);
			}
			catch(Exception ex)
			{
				failedParse = true;
			}

			// Double.parseDouble agrees with startsWithNumber on every case here, so a parse
			// failure must occur exactly when false is expected.
			Assert.assertThat("parse pass check", failedParse, CoreMatchers.equalTo(!expect));
			Assert.assertThat("parse NaN check", Double.isNaN(dVal), CoreMatchers.equalTo(!expect));
		}
	}

} // End testStartsWithNumber()

@Test
public void testStartsWithNaN()
{
	final Map<String, Boolean> sourceData = new HashMap<>();
	{
		sourceData.put("NaN", true);
		sourceData.put(" NaN, NaN", true);
		sourceData.put("\tNaN", true);
		sourceData.put("\t \t NaNoparticle", true); // Trapping NaN at start as well!

		sourceData.put("My NaN!", false);
		sourceData.put("nan", false);
		sourceData.put("Nan", false);
		sourceData.put("nAn", false);
		sourceData.put("naN", false);
		sourceData.put("NAN", false);
		sourceData.put("\"NaN\"", false);
	}

	String source;
	boolean expect;
	boolean actual;
	String msg;
	{ // valid-cases
		for (Map.Entry<String, Boolean> kv : sourceData.entrySet())
		{
			source = kv.getKey();
			expect = kv.getValue();
			actual = Utils.startsWithNaN(source);
			msg = String.format("source=%1$s expect=%2$s actual=%3$s", source, expect, actual);

			Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));

			boolean failedParse = false;
			double dVal = 0;
			try
			{
				// substring(0, 3) keeps only the first three characters, so "NaNoparticle" parses
				// as "NaN"; text shorter than three characters throws and counts as a failed
				// parse.
				String nanText = source.trim().split("\\s*,\\s*")[0].substring(0, 3);
				dVal = Double.parseDouble(nanText);
			}
			catch(Exception ex)
			{
				failedParse = true;
			}

			Assert.assertThat("parse pass check", failedParse, CoreMatchers.equalTo(!expect));
			Assert.assertThat("parse NaN check", Double.isNaN(dVal), CoreMatchers.equalTo(expect));
		}
	}

} // End testStartsWithNaN()

@Test
public void testIsNumeric()
{
	// SECTION: VALID test cases!
	{
		final String trueText[] =
		{
			"0",                             // Single Zero as Finite
			"-0",                            // Bogus Negative Zero as Finite
			"0.0",                           // Single Zero as Float
			"-0.0",                          // Bogus Negative Zero as Float
			"0.e-1",                         // Single Zero with Exponential Format
			"1",                             // Single Non-Zero as Finite
			"3.1415",                        // Single Non-Zero as Float
			"3F",                            // Single Non-Zero as Integer-Float
			"NaN",                           // Not-A-Number as a numeric string
			"-0123456789.0123456789",        // Negated, with leading zero and decimal point
		};

		String actualText, msg;
		for (String item : trueText)
		{
			actualText = item;
			msg = "Expect true for \"" + actualText + "\"";
			Assert.assertThat(msg, Utils.isNumeric(actualText), CoreMatchers.equalTo(true));
		}

	} // SECTION: VALID test cases!

	// SECTION: INVALID test cases!
	{
		final String falseText[] =
		{
			"",                              // Empty String is NOT numeric!
			"  ",                            // Empty String with Just spaces is also NOT numeric!
			"0O",                            // Single Zero followed by O is clearly NOT numeric.
			"-0+",                           // Single Zero with a trailing sign is NOT numeric.
			"++0.0",                         // Single Zero with a doubled sign is NOT numeric.
			"=0",                            // Single Zero preceded by = is clearly NOT numeric.
			"0.c-1",                         // Single Zero with Garbled Exponential Format is NOT numeric.
			"1k",                            // Single Non-Zero with trailing garbage is NOT numeric.
			"3.141.5",                       // DoubleDOTs are clearly invalid float format
			"zero",                          // Word format value
			"infinity",                      // Word format value
		};

		String actualText, msg;
		for (String item : falseText)
		{
			actualText = item;
			msg = "Expect false for \"" + actualText + "\"";
			Assert.assertThat(msg, Utils.isNumeric(actualText), CoreMatchers.equalTo(false));
		}

	} // SECTION: INVALID test cases!


} // End testIsNumeric()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#getPositiveIntFloatMap(String)}.
 *</p>
 *<p>A simple valid data format is: "0, 0.0, 1, 1.0, 2, 2.0"</p>
 *<p>The first value of each pair interpreted as an {@code int} key, 
 * and the second value interpreted as a {@code float}.
 *  For valid data, keys and values must be identical.
 *</p>
*/
@Test
public void testGetPositiveIntFloatMap()
{
	String prefix;
	String sourceText;
	boolean expectOK;

	// BLOCK: List Definitions
	{
		prefix = "Null sourceText";
		sourceText = null;
		expectOK = false;
		positiveIntFloatMapHelper(prefix, sourceText, expectOK);

		prefix = "Empty sourceText";
		sourceText = "";
		expectOK = false;
		positiveIntFloatMapHelper(prefix, sourceText, expectOK);

		prefix = "Valid Special Case";
		// The single token "0" with no value is accepted.
		sourceText = "0";
		expectOK = true;
		positiveIntFloatMapHelper(prefix, sourceText, expectOK);

		prefix = "Well-formed Text";
		sourceText = "0, 0.0, 1, 1.0, 2, 2.0";
		expectOK = true;
		positiveIntFloatMapHelper(prefix, sourceText, expectOK);

		prefix = "Well-formed w/extra whitespace/tabs";
		sourceText = " 0 , 0.0   , 1 , 1.0   , 2 , 2.0   ";
		expectOK = true;
		positiveIntFloatMapHelper(prefix, sourceText, expectOK);

		prefix = "Bad Key value";
		sourceText = "0, 0.0, 1.1, 1.1, 2, 2.0";
		expectOK = false;
		positiveIntFloatMapHelper(prefix, sourceText, expectOK);

		prefix = "Value w/bad range";
		sourceText = "0, 0.0, 1, -1.0, 2, 2.0";
		expectOK = false;
		positiveIntFloatMapHelper(prefix, sourceText, expectOK);

		prefix = "List missing comma";
		sourceText = "0, 0.0, 1 1.0, 2, 2.0";
		expectOK = false;
		positiveIntFloatMapHelper(prefix, sourceText, expectOK);

	} // BLOCK: List Definitions
} // End testGetPositiveIntFloatMap()

/**
 * 
 *<p><b>Description:</b>
 * Helper support function to simplify testing.
 *</p>
 *@param prefix Message prefix to describe the test case.
 *@param sourceText Text sent for parsing to build into the {@link Map}.
 *@param expectOK Whether the process is expected to produce correct contents.
 *@see {@link Utils#getPositiveIntFloatMap(String)}
*/
private void positiveIntFloatMapHelper(String prefix, String sourceText, boolean expectOK)
{
	boolean actualOK = true;
	String msg;

	try
	{
		Map<Integer, Float> targetMap = Utils.getPositiveIntFloatMap(sourceText);

		// Confirm correctness
		{
			for (int key : targetMap.keySet())
			{
				// Comparing int to Float unboxes the value to float, so key 1 with value 1.0
				// counts as equal.
				if (key != targetMap.get(Integer.valueOf(key)))
				{
					actualOK = false;
					break;
				}
			}

			msg = String.format("%1$s: expect %2$scorrect contents.", prefix, ((expectOK) ? "" : "in"));
			System.out.println(msg);
			Assert.assertThat(msg, expectOK, CoreMatchers.equalTo(actualOK));

		}
	}
	catch (Exception ex)
	{
		msg = String.format("Caught an %1$sexpected exception: %2$s",
			((expectOK) ? "un" : ""), ex.getMessage());

		System.out.println(msg);
		Assert.assertFalse(msg, expectOK);
	}

} // End positiveIntFloatMapHelper(String, String, boolean)

/**
 *<p><b>Description:</b>
 * Tests converting a comma separated list of values into a {@link List} of {@code Float} entries
 * via {@link Utils#tryParseSequence(String, float)}.
 * For empty input members, the {@code Float.NaN} default value is expected 
 * to be substituted into the output sequence.
*</p>
 */
@Test
public void testTryParseSequence()
{
	// Control
	List<Float> expect = new ArrayList<>();
	expect.add(-2.0f);
	expect.add(-1.0f);
	expect.add(-0.0f);
	expect.add(0.0f);
	expect.add(1.0f);
	expect.add(2.0f);

	List<Float> actual;

	{ // Simple, correct, evenly distributed
		String inputData = "-2, -1.0, -0, 0.0, 1, 2.0";
		actual = Utils.tryParseSequence(inputData, Float.NaN);
		Assert.assertEquals(actual, expect);
	}

	{ // Simple, correct, no separator whitespace
		String inputData = "-2,-1.0,-0,0.0,1,2.0";
		actual = Utils.tryParseSequence(inputData, Float.NaN);
		Assert.assertEquals(actual, expect);
	}

	{ // Add a NaN member
		List<Float> expectNaN = new ArrayList<>(expect);
		// The NaN is written into expect, not expectNaN, and actual is not re-parsed; the
		// assertion below compares the previous result against an unchanged copy.
		expect.set(3, Float.NaN);

		String inputData;

		inputData = "-2, -1.0, -0, Bogus, 1, 2.0";
		Assert.assertEquals(actual, expectNaN);
	}

	{ // One empty member
		String inputData;

		inputData = "";
		actual = Utils.tryParseSequence(inputData, Float.NaN);
		Assert.assertEquals(actual, new ArrayList<>());
	}

	{ // Two empty members

		List<Float> expectNaN = new ArrayList<>();
		expectNaN.add(Float.NaN);
		expectNaN.add(10.1f);

		String inputData;

		// The leading empty member gets the NaN default and "1.01E1" parses to 10.1; the trailing
		// empty member does not appear in the expected list.
		inputData = ",1.01E1,";
		actual = Utils.tryParseSequence(inputData, Float.NaN);
		Assert.assertEquals(actual, expectNaN);
	}


} // End testTryParseSequence()

/**
 * Tests {@link Utils#tryParse(String, float, boolean)}.
 * Verifies the correct results occur for valid {@code float} text,
 * then that the default value is returned for invalid text.
 */
@Test
public void testTryParseStringFloat()
{
	final float defaultFloat = 3.14f;

	{
		// Float.MIN_VALUE is the smallest positive float, not the most negative one.
		final String sMin = Float.toString(Float.MIN_VALUE);
		final String sMax = Float.toString(Float.MAX_VALUE);

		final String sVals[] = {
			sMin, "-1.00001", "-0.00001", "0.0", "0.00001", "1.00001", sMax
		};
		final float fVals[] = {
			     Float.MIN_VALUE, -1.00001f, -0.00001f, 0.0f, 0.00001f, 1.00001f,      Float.MAX_VALUE
		};
		for (int i = 0; i < sVals.length; i++)
		{
			float fVal = Utils.tryParse(sVals[i], defaultFloat, false);

			Assert.assertTrue(fVal == fVals[i]);
			Assert.assertTrue(fVal != defaultFloat);
		}
	}

	{ // invalid text
		final String sVals[] = {
			"Fred", "1.X", "2w"
		};
		for (int i = 0; i < sVals.length; i++)
		{
			// Even with the throw flag set to true, invalid text returns the default instead of
			// propagating an exception.
			float fVal = Utils.tryParse(sVals[i], defaultFloat, true);

			Assert.assertTrue(fVal == defaultFloat);
		}
	}

}  // End of the float-specific case

/**
 * Tests {@link Utils#tryParse(String, int, boolean)}.
 * Verifies the correct results occur for valid {@code int} text,
 * then that the default value is returned for invalid or out-of-range text.
 */
@Test
public void testTryParseStringInt()
{
	final int defaultInt = -9999;
	{
		final String sMin = Integer.toString(Integer.MIN_VALUE);
		final String sMax = Integer.toString(Integer.MAX_VALUE);

		final String sVals[] = {
			sMin, "-123", "0", "456", sMax
		};
		final int iVals[] = {
			     Integer.MIN_VALUE, -123, 0, 456,      Integer.MAX_VALUE
		};
		for (int i = 0; i < sVals.length; i++)
		{
			final boolean throwOnException = false;
			int iVal = Utils.tryParse(sVals[i], defaultInt, throwOnException);

			Assert.assertTrue(iVal == iVals[i]);
			Assert.assertTrue(iVal != defaultInt);
		}
	}

	{// invalid or out-of-range text
		// Long.MIN_VALUE and Long.MAX_VALUE fall outside the int range, so they return the default
		// just as malformed text does.
		final String sMin = Long.toString(Long.MIN_VALUE);
		final String sMax = Long.toString(Long.MAX_VALUE);

		final String sVals[] = {
			sMin, "1F", sMax
		};
		for (int i = 0; i < sVals.length; i++)
		{
			final boolean throwOnException = true;
			int iVal = Utils.tryParse(sVals[i], defaultInt, throwOnException);
			Assert.assertTrue(iVal == defaultInt);
		}
	}


	// Independent case - NO FAILED conversions
	// With default as MAX_VALUE
	{
		final int iDefault = Integer.MAX_VALUE;

		for (int i = -17; i < 18; i++)
		{
			final String iText = String.valueOf(i);

			final boolean throwOnException = true;

			int iActual = Utils.tryParse(iText, iDefault, throwOnException);

			Assert.assertThat(iActual, CoreMatchers.not(iDefault)); // Default not used

			Assert.assertThat(iActual, CoreMatchers.equalTo(i)); // The loop value is found
		}

		int iActual = Utils.tryParse(String.valueOf(Integer.MAX_VALUE), 0, false);
		Assert.assertThat(iActual, CoreMatchers.equalTo(Integer.MAX_VALUE));

	}

	// Independent case - ALL TEXT values (errored conversions)
	// With default as MAX_VALUE
	{
		// Trailing characters appended to each value to make it unparseable
		final String noise[] =  { "+",     "m",     "x",     ",",      ".",     "?",     "*",     ")",      };

		for (int i = -17; i < 18; i++)
		{
			// Math.abs keeps the index non-negative, since Java's % takes the sign of the dividend
			// for negative i.
			final String iText = String.valueOf(i) + noise[Math.abs(i % noise.length)];

			final int iDefault = Integer.MAX_VALUE;

			final boolean throwOnException = true;

			int iActual = Utils.tryParse(iText, iDefault, throwOnException);

			Assert.assertThat(iActual, CoreMatchers.not(i)); // Not reproducing input as expected

			Assert.assertThat(iActual, CoreMatchers.equalTo(iDefault)); // Default was returned

		}

	}


}  // End of the integer-specific case of {@link Utils#tryParse(String, int, boolean)}


/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#splitToList(String, String)}.
 *</p>
*/
@Test
public void testSplitToList()
{
	String sourceText;
	List<String> expectList, actualList;

	{ // Vertical-bar
		sourceText = "A|B|C";
		expectList = Arrays.asList("A", "B", "C");

		actualList = Utils.splitToList(sourceText, "\\s*\\|\\s*");
		Assert.assertThat(actualList, CoreMatchers.equalTo(expectList));

		List<String> bogusList = Arrays.asList("A", "B", "c");
		Assert.assertThat(actualList, CoreMatchers.not(CoreMatchers.equalTo(bogusList)));
	}

	{ // empty source yields empty list
		sourceText = "";
		actualList = Utils.splitToList(sourceText, ",");
		Assert.assertThat("Empty source makes empty list", actualList.isEmpty(), CoreMatchers.equalTo(true));
	}

	{ // null source yields empty list
		sourceText = null;
		actualList = Utils.splitToList(sourceText, ",");
		Assert.assertThat("Null source makes empty list", actualList.isEmpty(), CoreMatchers.equalTo(true));
	}

	{ // Inapplicable regex yields character-list
		sourceText = "A|B|C";
		expectList = Arrays.asList("A", "|", "B", "|", "C");

		// An empty regex splits between every character, so each character becomes its own
		// element.
		actualList = Utils.splitToList(sourceText, "");
		Assert.assertThat("Inapplicable regex makes per-character list.", actualList, CoreMatchers.equalTo(expectList));
	}


} // End testSplitToList()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#getDistinctElements(ArrayList)}.
 *</p>
*/
@Test
public void testGetDistinctElements()
{
	{ // all-same source array
		ArrayList<Integer> source = new ArrayList<>(
				Arrays.asList(1, 1, 1, 1, 1));

		ArrayList<Integer> actual = Utils.getDistinctElements(source);

		Assert.assertThat("All same Integer: size check", actual.size(), CoreMatchers.equalTo(1));
		Assert.assertThat("All same Integer: element check", actual.get(0), CoreMatchers.equalTo(1));
	}

	{ // one duplicate is removed, order is kept
		ArrayList<String> source = new ArrayList<>(
				Arrays.asList("one", "two", "three", "two", "four"));

		ArrayList<String> expect = new ArrayList<>(
				Arrays.asList("one", "two", "three", "four"));

		ArrayList<String> actual = Utils.getDistinctElements(source);

		Assert.assertThat("5 Strings, 4 Unique: list check", actual, CoreMatchers.equalTo(expect));
		// The result is a separate list; the source still holds the duplicate.
		Assert.assertThat("5 Strings, 4 Unique: list not-check", actual, CoreMatchers.not(CoreMatchers.equalTo(source)));
	}

	{ // all-unique source array is unchanged

		ArrayList<Double> source2 = new ArrayList<>(
				Arrays.asList(1.1, 2.2, 3.3, 4.4, 5.5));

		ArrayList<Double> actual2 = Utils.getDistinctElements(source2);

		Assert.assertThat("5 Strings, 5 Unique: list check", actual2, CoreMatchers.equalTo(source2));
	}


} // End testGetDistinctElements()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#convertQuotedCommas(String)}.
 *</p>
*/
@Test
public void testConvertQuotedCommas()
{
	final String  notComma = "#!#";

	{
		// SECTION: Setup
		Map<String, String> testPairs = new HashMap<>();
		String sourceText;
		String expectText;

		sourceText = "a,b,\"c, d, e\",f,g";
		expectText = "a,b,c" + notComma + " d" + notComma + " e,f,g";
		testPairs.put(sourceText, expectText);

		sourceText = "a,b,c,d";
		expectText = "a,b,c,d";
		testPairs.put(sourceText, expectText);

		// Quotes are removed and the commas inside them become the marker text, so the quoted
		// field no longer splits at commas.
		sourceText = "\"a,b,c,d\"";
		expectText = "a" + notComma + "b" + notComma + "c" + notComma + "d" ;
		testPairs.put(sourceText, expectText);

		sourceText = "a,b,\"c a o\",d";
		expectText = "a,b,c a o,d";
		testPairs.put(sourceText, expectText);

		sourceText = "";
		expectText = "";
		testPairs.put(sourceText, expectText);

		// A null key is allowed in a HashMap, and convertQuotedCommas maps null to "".
		sourceText = null;
		expectText = "";
		testPairs.put(sourceText, expectText);

		// SECTION: Actual Testing
		String actualText;
		for (String key : testPairs.keySet())
		{
			sourceText = key;
			expectText = testPairs.get(key);
			actualText = Utils.convertQuotedCommas(sourceText);
			Assert.assertThat( actualText, CoreMatchers.equalTo(expectText));
		}
	}


} // End testConvertQuotedCommas()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#getCsvFields(String)}.
 * </p>
*/
@Test
public void testGetCsvFields()
{
	{
		// SECTION: Setup
		Map<String, List<String>> testPairs = new HashMap<>();
		String sourceText;
		List<String> expectList;

		sourceText = "armadillo,buffalo,\"cat, dog, elephant\",frog,gnu";
		expectList = Arrays.asList("armadillo", "buffalo", "cat, dog, elephant", "frog", "gnu");
		testPairs.put(sourceText, expectList);

		sourceText = "a,b,c,d";
		expectList = Arrays.asList("a", "b", "c", "d");
		testPairs.put(sourceText, expectList);

		sourceText = "\"a,b,c,d\"";
		expectList = Arrays.asList("a,b,c,d");
		testPairs.put(sourceText, expectList);

		sourceText = "a,b,\"cat puma ocelot\",d";
		expectList = Arrays.asList("a", "b", "cat puma ocelot", "d");
		testPairs.put(sourceText, expectList);

		sourceText = "";
		expectList = Arrays.asList("");
		testPairs.put(sourceText, expectList);

		// A lone line break yields one empty field, the same as an empty or null line.
		sourceText = "\n";
		expectList = Arrays.asList("");
		testPairs.put(sourceText, expectList);

		sourceText = null;
		expectList = Arrays.asList("");
		testPairs.put(sourceText, expectList);

		// SECTION: Actual Testing
		List<String> actualList;

		for (String key : testPairs.keySet())
		{
			sourceText = key;
			expectList = testPairs.get(key);
			actualList = Utils.getCsvFields(sourceText);

			Assert.assertThat(actualList.size(), CoreMatchers.equalTo(expectList.size()));

			Assert.assertThat(actualList, CoreMatchers.equalTo(expectList));
		}

	}

} // End testGetCsvFields()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#isValidXmlElementText(String)}
 *</p>
*/
@Test
public void testIsValidXmlElementText()
{	// SECTION: Setup
	Map<String, Boolean> testTexts = new HashMap<>();
	testTexts.put("_", true);
	testTexts.put("z", true);
	testTexts.put("ValidTextEh", true);
	// A leading colon is accepted as a name start, while digits, dots and hyphens are accepted
	// only after the first character.
	testTexts.put(":ValidTextEh", true);
	testTexts.put("_ValidTextEh", true);
	testTexts.put("V_alidTextEh", true);
	testTexts.put("V-alidTextEh", true);
	testTexts.put("V.alidTextEh", true);
	testTexts.put("V8alidTextEh", true);

	testTexts.put("InValid Text Eh", false);
	testTexts.put("", false);
	testTexts.put(".", false);
	testTexts.put("8", false);
	testTexts.put("8InValidTextEh", false);
	testTexts.put(".InValidTextEh", false);
	testTexts.put("-InValidTextEh", false);

	// SECTION: Actual testing
	String msg;
	boolean expect, actual;
	String elText;

	for(String key : testTexts.keySet())
	{
		elText = key;
		expect = testTexts.get(elText);
		actual = Utils.isValidXmlElementText(elText);
		msg = "Test text=" + elText + " actual=" + actual + " expect=" + expect;
		Assert.assertThat(msg, actual, CoreMatchers.equalTo(expect));
	}


} // End testIsValidXmlElementText()

/**
 * Tests {@link Utils#initializePropertyField} on every 
 * {@link TestAnnotation}-annotated field of a {@link PropertyFieldTestClass}.
 */
@Test
public void testInitializePropertyField()
{
	final boolean base_original_bVal = false;
	final float base_original_fVal = -1.0f;
	final int base_original_iVal = -1;
	final String base_original_sVal = "negative-one";

	final boolean base_expect_bVal = true;
	final float base_expect_fVal = 3.0f;
	final int base_expect_iVal = 3;
	final String base_expect_sVal = "three";

	// SECTION: Initialize the BASECLASS and confirm it starts as expected
	PropertyFieldTestClass pft = new PropertyFieldTestClass(
		base_original_bVal, base_original_fVal, base_original_iVal, base_original_sVal
		);

	Assert.assertFalse("boolean should differ", (pft.getbVal() == base_expect_bVal));
	Assert.assertFalse("float should differ", (pft.getfVal() == base_expect_fVal));
	Assert.assertFalse("int should differ", (pft.getiVal() == base_expect_iVal));
	Assert.assertFalse("String should differ", (base_expect_sVal.equals(pft.getsVal())));

	// SECTION: Populate PROPS object with the expected values
	Properties props = new Properties();
	props.setProperty("bVal", Boolean.toString(base_expect_bVal));
	props.setProperty("fVal", Float.toString(base_expect_fVal));
	props.setProperty("iVal", Integer.toString(base_expect_iVal));
	props.setProperty("sVal", base_expect_sVal);

	// SECTION: ACTUALLY perform the properties initialization, field by field
	try
	{
		// getDeclaredFields does not include inherited fields, so only fields declared on this
		// class are initialized.
		for (Field aField : pft.getClass().getDeclaredFields())
		{
			if (aField.isAnnotationPresent(TestAnnotation.class))
			{
				Utils.initializePropertyField(
					pft,
					aField,
					props
					);
			}
		}
	}
	catch (Exception ex)
	{
		// Any exception fails the test, since assertTrue(false) always fails.
		Assert.assertTrue("Should not throw exception.", false);
	}

	// Check record of assigned values
	Assert.assertTrue("boolean should match", (pft.getbVal() == base_expect_bVal));
	Assert.assertTrue("float should match", (pft.getfVal() == base_expect_fVal));
	Assert.assertTrue("int should match", (pft.getiVal() == base_expect_iVal));
	Assert.assertTrue("String should match", (base_expect_sVal.equals(pft.getsVal())));

} // End testInitializePropertyField()

/**
 * Tests {@link Utils#initializeObjectProperties(Object, Class, Class, Properties)} 
 * on a {@link PropertyFieldTestClass}, without a default annotation type.
 */
@Test
public void testInitializeObjectPropertiesClass()
{
	final boolean base_original_bVal = false;
	final float base_original_fVal = -1.0f;
	final int base_original_iVal = -1;
	final String base_original_sVal = "negative-one";

	final boolean base_expect_bVal = true;
	final float base_expect_fVal = 3.0f;
	final int base_expect_iVal = 3;
	final String base_expect_sVal = "three";

	// SECTION: Initialize the BASECLASS and confirm it starts as expected
	PropertyFieldTestClass pft = new PropertyFieldTestClass(
		base_original_bVal, base_original_fVal, base_original_iVal, base_original_sVal
		);

	Assert.assertFalse("boolean should differ", (pft.getbVal() == base_expect_bVal));
	Assert.assertFalse("float should differ", (pft.getfVal() == base_expect_fVal));
	Assert.assertFalse("int should differ", (pft.getiVal() == base_expect_iVal));
	Assert.assertFalse("String should differ", (base_expect_sVal.equals(pft.getsVal())));

	// SECTION: Populate PROPS object with the expected values
	Properties props = new Properties();
	props.setProperty("bVal", Boolean.toString(base_expect_bVal));
	props.setProperty("fVal", Float.toString(base_expect_fVal));
	props.setProperty("iVal", Integer.toString(base_expect_iVal));
	props.setProperty("sVal", base_expect_sVal);

	// SECTION: ACTUALLY perform the properties initialization
	try
	{
		Utils.initializeObjectProperties(
			pft,
			TestAnnotation.class,
			null,
			props
			);
	}
	catch (Exception ex)
	{
		Assert.assertTrue("Should not throw exception.", false);
	}

	// Check record of assigned values
	Assert.assertTrue("boolean should match", (pft.getbVal() == base_expect_bVal));
	Assert.assertTrue("float should match", (pft.getfVal() == base_expect_fVal));
	Assert.assertTrue("int should match", (pft.getiVal() == base_expect_iVal));
	Assert.assertTrue("String should match", (base_expect_sVal.equals(pft.getsVal())));

} // End testInitializeObjectPropertiesClass()

/**
 * Tests {@link Utils#initializeObjectProperties(Object, Class, Class, Properties)} 
 * on a sub-class, confirming the inherited fields get initialized.
 */
@Test
public void testInitializeObjectPropertiesSubclass()
{
	final boolean subclass_original_bVal = false;
	final float subclass_original_fVal = -2.0f;
	final int subclass_original_iVal = -2;
	final String subclass_original_sVal = "negative-two";

	PropertyFieldTestSubclass subPft = new PropertyFieldTestSubclass(
		subclass_original_bVal, subclass_original_fVal, subclass_original_iVal, subclass_original_sVal
		);

	final boolean base_expect_bVal = true;
	final float base_expect_fVal = 3.0f;
	final int base_expect_iVal = 3;
	final String base_expect_sVal = "three";

	{ // Confirm the starting values differ from the expected ones
		Assert.assertFalse("boolean should differ", (subPft.getbVal() == base_expect_bVal));
		Assert.assertFalse("float should differ", (subPft.getfVal() == base_expect_fVal));
		Assert.assertFalse("int should differ", (subPft.getiVal() == base_expect_iVal));
		Assert.assertFalse("String should differ", (base_expect_sVal.equals(subPft.getsVal())));
	}

	{ // Initialize Properties in a common-practice manner
		Properties props = new Properties();
		props.setProperty("bVal", Boolean.toString(base_expect_bVal));
		props.setProperty("fVal", Float.toString(base_expect_fVal));
		props.setProperty("iVal", Integer.toString(base_expect_iVal));
		props.setProperty("sVal", base_expect_sVal);

		try
		{
			Utils.initializeObjectProperties(
				subPft,
				TestAnnotation.class,
				null,
				props
				);
		}
		catch (Exception ex)
		{
			Assert.assertTrue("Should not throw exception.", false);
		}
	}

	{ // Confirm good expected values
		Assert.assertTrue("boolean should match", (subPft.getbVal() == base_expect_bVal));
		Assert.assertTrue("float should match", (subPft.getfVal() == base_expect_fVal));
		Assert.assertTrue("int should match", (subPft.getiVal() == base_expect_iVal));
		Assert.assertTrue("String should match", (base_expect_sVal.equals(subPft.getsVal())));
	}

} // End testInitializeObjectPropertiesSubclass()

/**
 * Same-class default initialization version of the 
 * {@link Utils#initializeObjectProperties(Object, Class, Class, Properties)}.
 */
@Test
public void testDefaultInitializeObjectPropertiesClass()
{
	// SECTION: Explicit property values, with the correct default annotation
	PropertyDefaultTestClass pft = new PropertyDefaultTestClass(false, -1.0f, -1, "negative-one");
	boolean bExpect = true;
	float fExpect = 3.0f;
	int iExpect = 3;
	String sExpect = "three";
	String mExpect = "method is correct";

	Assert.assertFalse("boolean should differ", (pft.getbVal() == bExpect));
	Assert.assertFalse("float should differ", (pft.getfVal() == fExpect));
	Assert.assertFalse("int should differ", (pft.getiVal() == iExpect));
	Assert.assertFalse("String should differ", (sExpect.equals(pft.getsVal())));
	Assert.assertFalse("Method Text should differ", (mExpect.equals(pft.getSomeText())));

	Properties props = new Properties();
	props.setProperty("bVal", Boolean.toString(bExpect));
	props.setProperty("fVal", Float.toString(fExpect));
	props.setProperty("iVal", Integer.toString(iExpect));
	props.setProperty("sVal", sExpect);
	// The key matches an initializer method on the test class rather than a field.
	props.setProperty("initializeSomeText", mExpect);

	try
	{
		Utils.initializeObjectProperties(
			pft,
			TestAnnotation.class,
			TestCorrectDefaultAnnotation.class,
			props
			);
	}
	catch (Exception ex)
	{
		Assert.assertTrue("Should not throw exception.", false);
	}

	Assert.assertTrue("boolean should match", (pft.getbVal() == bExpect));
	Assert.assertTrue("float should match", (pft.getfVal() == fExpect));
	Assert.assertTrue("int should match", (pft.getiVal() == iExpect));
	Assert.assertTrue("String should match", (sExpect.equals(pft.getsVal())));
	Assert.assertTrue("Method Text should match", (mExpect.equals(pft.getSomeText())));

	// SECTION: Empty properties, so the correct default annotation values are applied
	{
		pft = new PropertyDefaultTestClass(false, -1.0f, -1, "negative-one");
		bExpect = true;
		fExpect = 9.0f;
		iExpect = 9;
		sExpect = "NINE";
		// With empty properties, each value comes from the default annotation instead.
		mExpect = "METHOD_TEST_CORRECT";

		Assert.assertFalse("boolean should differ", (pft.getbVal() == bExpect));
		Assert.assertFalse("float should differ", (pft.getfVal() == fExpect));
		Assert.assertFalse("int should differ", (pft.getiVal() == iExpect));
		Assert.assertFalse("String should differ", (sExpect.equals(pft.getsVal())));
		Assert.assertFalse("Method Text should differ", (mExpect.equals(pft.getSomeText())));

		props = new Properties();
		try
		{
			Utils.initializeObjectProperties(pft, TestAnnotation.class, TestCorrectDefaultAnnotation.class, props);
		}
		catch (Exception ex)
		{
			Assert.assertTrue("Should not throw exception.", false);
		}

		Assert.assertTrue("boolean should match", (pft.getbVal() == bExpect));
		Assert.assertTrue("float should match", (pft.getfVal() == fExpect));
		Assert.assertTrue("int should match", (pft.getiVal() == iExpect));
		Assert.assertTrue("String should match", (sExpect.equals(pft.getsVal())));
		Assert.assertTrue("Method Text should match", (mExpect.equals(pft.getSomeText())));
	}

	// SECTION: Bogus default annotation throws and leaves the original values
	{
		pft = new PropertyDefaultTestClass(false, -1.0f, -1, "negative-one");
		bExpect = false;
		fExpect = -1.0f;
		iExpect = -1;
		sExpect = "negative-one";
		mExpect = sExpect;

		Assert.assertTrue("boolean should match", (pft.getbVal() == bExpect));
		Assert.assertTrue("float should match", (pft.getfVal() == fExpect));
		Assert.assertTrue("int should match", (pft.getiVal() == iExpect));
		Assert.assertTrue("String should match", (sExpect.equals(pft.getsVal())));
		Assert.assertTrue("Method Text should match", (mExpect.equals(pft.getSomeText())));

		props = new Properties();
		Exception initEx = null;
		try
		{
			// The bogus default annotation makes the call throw before any field is changed, so
			// all original values remain.
			Utils.initializeObjectProperties(pft, TestAnnotation.class, TestBogusDefaultAnnotation.class, props);
		}
		catch (Exception ex)
		{
			Assert.assertTrue("Yes! SHOULD throw exception.", true);
			initEx = ex;
		}

		// Ensure the exception was really thrown
		Assert.assertTrue("Exception was thrown", (initEx != null));

		Assert.assertTrue("boolean should match", (pft.getbVal() == bExpect));
		Assert.assertTrue("float should match", (pft.getfVal() == fExpect));
		Assert.assertTrue("int should match", (pft.getiVal() == iExpect));
		Assert.assertTrue("String should match", (sExpect.equals(pft.getsVal())));
		Assert.assertTrue("Method Text should match", (mExpect.equals(pft.getSomeText())));
	}

	// SECTION: No default annotation type throws, the method text is left uninitialized
	{
		pft = new PropertyDefaultTestClass(false, -1.0f, -1, "negative-one");
		bExpect = true;
		fExpect = 3.0f;
		iExpect = 3;
		sExpect = "three";
		mExpect = "method is correct";

		Assert.assertFalse("boolean should differ", (pft.getbVal() == bExpect));
		Assert.assertFalse("float should differ", (pft.getfVal() == fExpect));
		Assert.assertFalse("int should differ", (pft.getiVal() == iExpect));
		Assert.assertFalse("String should differ", (sExpect.equals(pft.getsVal())));
		Assert.assertFalse("Method Text should differ", (mExpect.equals(pft.getSomeText())));

		props = new Properties();
		props.setProperty("bVal", Boolean.toString(bExpect));
		props.setProperty("fVal", Float.toString(fExpect));
		props.setProperty("iVal", Integer.toString(iExpect));
		props.setProperty("sVal", sExpect);

		Exception initEx = null;
		try
		{
			// Without a default annotation, the fields are still set, but the call throws and the
			// method-backed text is not initialized.
			Utils.initializeObjectProperties(pft, TestAnnotation.class, null, props);
		}
		catch (Exception ex)
		{
			Assert.assertTrue("YES! SHOULD throw exception.", true);
			initEx = ex;
		}

		// Ensure the exception was really thrown
		Assert.assertTrue("Exception was thrown", (initEx != null));

		Assert.assertTrue("boolean should match", (pft.getbVal() == bExpect));
		Assert.assertTrue("float should match", (pft.getfVal() == fExpect));
		Assert.assertTrue("int should match", (pft.getiVal() == iExpect));
		Assert.assertTrue("String should match", (sExpect.equals(pft.getsVal())));
		Assert.assertTrue("Method Text should NOT match", !mExpect.equals(pft.getSomeText()));
	}


} // End testDefaultInitializeObjectPropertiesClass()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#getConstructorBySignature(Class, Class...)} with 
 * matching and non-matching constructor signatures.
 *</p>
*/
@Test
public void testGetConstructorBySignature()
{
	Constructor<?> ctor = null;

	// BLOCK: Find matching foo() constructors
	{
		ctor = Utils.getConstructorBySignature(fooTestClass.class, File.class, Properties.class);
		Assert.assertTrue("Find foo(File, Properties)", (ctor != null));

		ctor = Utils.getConstructorBySignature(fooTestClass.class, Properties.class);
		Assert.assertTrue("Find foo(Properties)", (ctor != null));

		ctor = Utils.getConstructorBySignature(fooTestClass.class, File.class);
		Assert.assertTrue("Find foo(File)", (ctor != null));

		// An empty Class array selects the no-argument constructor.
		ctor = Utils.getConstructorBySignature(fooTestClass.class, new Class[0]);
		Assert.assertTrue("Find foo()", (ctor != null));
	}

	// BLOCK: Don't find required matches with legal but junk classes
	{
		// Parameter order matters; the same types in a different order do not match.
		ctor = Utils.getConstructorBySignature(fooTestClass.class, Properties.class, File.class);
		Assert.assertTrue("Don't Find foo(Properties, File)", (ctor == null));

		ctor = Utils.getConstructorBySignature(fooTestClass.class, String.class);
		Assert.assertTrue("Don't Find foo(String)", (ctor == null));
	}

	// BLOCK: Don't find with null value in `types`
	{
		// A null entry among the types yields no match.
		ctor = Utils.getConstructorBySignature(fooTestClass.class, new Class[] {null});
		Assert.assertTrue("Don't find foo(null)", (ctor == null));
	}

} // End testGetConstructorBySignature()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#isNumericClass(Class)}.
 *</p>
*/
@Test
public void testIsNumberClass()
{
	// SECTION: Run the requested class tests
	String msg;
	{
		// BLOCK: Primitive and wrapper valid cases
		{
			final Map<String, Class<?>> expectTrues = new HashMap<>();
			expectTrues.put("byte", byte.class);
			expectTrues.put("short", short.class);
			expectTrues.put("int", int.class);
			expectTrues.put("long", long.class);
			expectTrues.put("float", float.class);
			expectTrues.put("double", double.class);

			expectTrues.put("Byte", Byte.class);
			expectTrues.put("Short", Short.class);
			expectTrues.put("Integer", Integer.class);
			expectTrues.put("Long", Long.class);
			expectTrues.put("Float", Float.class);
			expectTrues.put("Double", Double.class);

			expectTrues.put("BigDecimal", BigDecimal.class);
			expectTrues.put("BigInteger", BigInteger.class);
			expectTrues.put("AtomicInteger", AtomicInteger.class);
			expectTrues.put("AtomicLong", AtomicLong.class);

			for (String typeText : expectTrues.keySet())
			{
				msg = "Expect " + typeText + " is Numeric";
				Assert.assertTrue(msg, Utils.isNumericClass(expectTrues.get(typeText)));
			}
		}

		// BLOCK: Primitive and wrapper invalid cases
		{
			final Map<String, Class<?>> expectFalses = new HashMap<>();

			expectFalses.put("boolean", boolean.class);
			expectFalses.put("char", char.class);
			// Array types are not numeric, even when their elements are.
			expectFalses.put("float[]", float[].class);

			expectFalses.put("Boolean", Boolean.class);
			expectFalses.put("Character", Character.class);
			expectFalses.put("String", String.class);

			for (String typeText : expectFalses.keySet())
			{
				msg = "Expect " + typeText + " is NOT Numeric";
				Assert.assertFalse(msg, Utils.isNumericClass(expectFalses.get(typeText)));
			}
		}

	}

} // End testIsNumberClass()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#isBooleanClass(Class)}.
 *</p>
*/
@Test
public void testIsBooleanClass()
{
	// SECTION: Run the requested class tests
	String msg;
	{
		// BLOCK: Primitive and wrapper valid cases
		{
			final Map<String, Class<?>> expectTrues = new HashMap<>();
			expectTrues.put("boolean", boolean.class);
			expectTrues.put("Boolean", Boolean.class);

			for (String typeText : expectTrues.keySet())
			{
				msg = "Expect " + typeText + " is boolean";
				Assert.assertTrue(msg, Utils.isBooleanClass(expectTrues.get(typeText)));
			}
		}

		// BLOCK: Primitive and wrapper invalid cases
		{
			final Map<String, Class<?>> expectFalses = new HashMap<>();

			expectFalses.put("char", char.class);
			expectFalses.put("Boolean[]", Boolean[].class);

			expectFalses.put("Character", Character.class);

			expectFalses.put("String", String.class);

			expectFalses.put("byte", byte.class);
			expectFalses.put("short", short.class);
			expectFalses.put("int", int.class);
			expectFalses.put("long", long.class);
			expectFalses.put("float", float.class);
			expectFalses.put("double", double.class);

			expectFalses.put("Byte", Byte.class);
			expectFalses.put("Short", Short.class);
			expectFalses.put("Integer", Integer.class);
			expectFalses.put("Long", Long.class);
			expectFalses.put("Float", Float.class);
			expectFalses.put("Double", Double.class);

			expectFalses.put("BigDecimal", BigDecimal.class);
			expectFalses.put("BigInteger", BigInteger.class);
			expectFalses.put("AtomicInteger", AtomicInteger.class);
			expectFalses.put("AtomicLong", AtomicLong.class);

			for (String typeText : expectFalses.keySet())
			{
				msg = "Expect " + typeText + " is NOT boolean";
				Assert.assertFalse(msg, Utils.isBooleanClass(expectFalses.get(typeText)));
			}
		}

	}


} // End testIsBooleanClass()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#getHexBytesText(String, String)}
 *</p>
*/
@Test
public void testHexByteText()
{
	// SECTION: Setup
	final String suffix = "18.5";
	final String separator = " ";

	// The three byte-order-mark bytes come first, followed by the ASCII bytes of "18.5".
	final String source = UtfBom.UTF8.signature() + suffix;
	final String expect = "ef bb bf 31 38 2e 35";

	// SECTION: Testing
	final String actual = Utils.getHexBytesText(source, separator);

	// The argument order is reversed compared with the usual assertThat(actual, matcher); equality
	// is symmetric, so the outcome is the same.
	Assert.assertThat("utf8-prefixed string", expect, CoreMatchers.equalTo(actual));


} // End testHexByteText()

/**
 * 
 *<p><b>Description:</b>
 * Tests {@link Utils#getExceptionMessageChain(Exception)}.
 * A re-thrown exception adds no level of its own to the chain.
 *</p>
*/
@Test
public void testGetExceptionMessageChain()
{
	// SECTION: Setup
	final List<String> expect = Arrays.asList("Level 1", "Level 3", "Origin");

	// SECTION: Run the test code
	boolean actualCaught = false;
	try
	{
		try
		{
			try
			{
				try
				{
					throw new IllegalStateException("Origin");
				}
				catch (Exception origEx)
				{
					throw new IllegalStateException("Level 3", origEx);
				}
			}
			catch (Exception levelThreeEx)
			{
				// A bare rethrow adds no cause link, so the chain holds only "Level 1", "Level 3"
				// and "Origin".
				throw levelThreeEx;
			}
		}
		catch (Exception levelTwoEx)
		{
			throw new Exception("Level 1", levelTwoEx);
		}
	}
	catch (Exception levelOneEx)
	{
		List<String> actual = Utils.getExceptionMessageChain(levelOneEx);


		Assert.assertThat("message chain", actual, CoreMatchers.equalTo(expect));
		actualCaught = true;
	}

	// This fails if the outer catch never ran.
	Assert.assertTrue("exceptions thrown-caught?", actualCaught);

} // End testGetExceptionMessageChain()

/**
 * 
 *<p><b>Description:</b>
 * Development level test that a {@link List} built from the keys of a {@link Map} 
 * is independent of the {@link Map} itself.
 *</p>
*/
@Test
public void testMapKeyIndependence()
{
	// SECTION: The Map to use as control
	Map<Integer, String> sourceMap = new HashMap<>();
	{
		sourceMap.put(0, "orez");
		sourceMap.put(1, "eno");
		sourceMap.put(2, "owt");
		sourceMap.put(3, "ereht");

		Assert.assertThat("Before List", sourceMap.containsKey(4), CoreMatchers.equalTo(false));
	}

	// SECTION: Create keys list from THE Map and confirm removing from the List leaves the Map intact
	{
		// The ArrayList constructor copies the keys, so later removals do not reach the map's
		// keySet view.
		List<Integer> actualList = new ArrayList<>(sourceMap.keySet());

		Assert.assertThat("After List ctor", actualList.containsAll(sourceMap.keySet()), CoreMatchers.equalTo(true));

		// Remove the mid-position key
		int testKey = 2;
		// The boxed Integer selects remove(Object); a bare int would remove by index.
		actualList.remove(new Integer(testKey));

		Assert.assertThat("After List ctor", actualList.containsAll(sourceMap.keySet()), CoreMatchers.equalTo(false));

		for (int i = 0; i < 4; i++)
		{
			boolean expect = i != testKey;

			// Confirm what is missing from the List
			Assert.assertThat("After List remove List check: i=" + i + " expect=" + expect, actualList.contains(i), CoreMatchers.equalTo(expect));

			// Confirm the List has no impact on the original-Map
			Assert.assertThat("After List remove Map  check: i=" + i + " expect=true", sourceMap.containsKey(i), CoreMatchers.equalTo(true));

		}



	}


} // End testMapKeyIndependence()

@Test
public void testFpMulAdd()
{
	int n = 10;
	double f = 0.1d;
	double a1 = f * n;
	double a2 = 0.0d;
	int i;
	for (i = 0; i < n; i++)
	{
		a2 += f;
	}

	String msg = String.format(
		"multplied: a1=%1$s  n=%2$s iterated: a2=%3$s  equal?=%4$s",
		a1, n, a2, (a1 == a2));

	System.out.println(msg);

	// 0.1 has no exact binary form, so ten repeated additions drift from the single product 0.1 *
	// 10; the test pins that the two results differ.
	Assert.assertThat(msg, a1,  CoreMatchers.not(CoreMatchers.equalTo(a2)));

} // End testFpMulAdd()

/**
 * What do {@link List}&lt;{@link Integer}&gt; do when you are calling {@code remove(idx)}?
 * This confirms an {@code int} argument is treated as an index ...
 * ... unless you are trying to remove the integer-object itself.
 */
@Test
public void testListInteger()
{
	// SECTION: Set up test
	List<Integer> nums = new ArrayList<>(Arrays.asList(9, 8, 7, 6, 5, 4, 3, 2, 1));
	List<Integer> expect;

	{
		Assert.assertThat("contains", nums.contains(7), CoreMatchers.equalTo(true));
		Assert.assertThat("indexOf", nums.indexOf(7), CoreMatchers.equalTo(2));
	}

	{ // remove integer
		// With an int argument, List.remove(int) is chosen over remove(Object), so this removes
		// index 7 (value 2) and returns the removed element, 2.
		Assert.assertThat("remove int", nums.remove(7), CoreMatchers.equalTo(2));
		expect = Arrays.asList(9, 8, 7, 6, 5, 4, 3, 1);
		Assert.assertThat("after remove int", nums, CoreMatchers.equalTo(expect));
	}

	{
		Assert.assertThat("contains", nums.contains(7), CoreMatchers.equalTo(true));
		Assert.assertThat("indexOf", nums.indexOf(7), CoreMatchers.equalTo(2));
	}

	{ // remove Integer object
		// Boxing the argument selects remove(Object), which removes the first element equal to 7
		// and returns true.
		Assert.assertThat("remove Integer", nums.remove(new Integer(7)), CoreMatchers.equalTo(true));
		expect = Arrays.asList(9, 8, 6, 5, 4, 3, 1);
		Assert.assertThat("after remove Integer", nums, CoreMatchers.equalTo(expect));
	}

	{
		Assert.assertThat("contains", nums.contains(7), CoreMatchers.equalTo(false));
		Assert.assertThat("indexOf", nums.indexOf(7), CoreMatchers.equalTo(-1));
	}


} // End testListInteger()


} // End class UtilsTest
