package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class IntegerRangeTest {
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
	
	/**
	 * True only when both ends match exactly; callers assert on the returned boolean, so a failure
	 * message does not show the actual values.
	 */
	protected boolean verifyIntegerRange(IntegerRange ir, int expectMin, int expectMax){
		if(ir.getMin() == expectMin && ir.getMax() == expectMax){
			return true;
		}
		else{
			return false;
		}
	}
	
	@Test
	public void testHashCode() {
		final int OBJECT_COUNT = 366;
		IntegerRange ir = new IntegerRange(1, OBJECT_COUNT);
		// Need to ensure that the same contents have the same hashcode.
		assertThat("hashCode should == toString hashCode", ir.hashCode(), equalTo(ir.toString().hashCode()));
	}
	
	@Test
	public void testIntegerRange() {
		IntegerRange ir = new IntegerRange();
		assertThat(verifyIntegerRange(ir,0,0), equalTo(true));
	}
	
	@Test
	public void testIntegerRangeInt() {
		final int DATA = 42;
		IntegerRange ir = new IntegerRange(DATA);
		assertThat(verifyIntegerRange(ir,DATA,DATA), equalTo(true));
	}
	
	@Test
	public void testIntegerRangeIntInt() {
		int min, max;
		IntegerRange ir = null;
		{
			min = 2;
			max = 91;
			ir = new IntegerRange(min, max);
			assertThat(verifyIntegerRange(ir,min,max), equalTo(true));
		}
		{
			// Passing max before min must still yield a range whose min is the smaller value.
			int swap = 0;
			swap = min;
			min = max;
			max = swap;
			ir = new IntegerRange(min, max);
			assertThat("Reverses max, min ctor params", verifyIntegerRange(ir,max,min), equalTo(true));
		}
		{
			min = -12;
			max = -31;
			ir = new IntegerRange(min, max);
			assertThat("Reverses dual-negative max, min ctor params", verifyIntegerRange(ir,max,min), equalTo(true)); 
		}
	}
	
	@Test
	public void testGetMin() {
		final int MIN = 7;
		final int MAX = 15;
		IntegerRange ir = new IntegerRange(MIN, MAX);
		assertThat(ir.getMin(), equalTo(MIN));
		final int NEQ_MIN = MAX;
		assertThat(ir.getMin(), not(equalTo(NEQ_MIN)));
	}
	
	@Test
	public void testGetMax() {
		final int MIN = 7;
		final int MAX = 15;
		IntegerRange ir = new IntegerRange(MIN, MAX);
		assertThat(ir.getMax(), equalTo(MAX));
		final int NEQ_MAX = MIN;
		assertThat(ir.getMax(), not(equalTo(NEQ_MAX)));
	}
	
	@Test
	public void testIsInRange() {
		IntegerRange irA = null;
		final int expectMin = -7;
		final int expectMax = 7;
		irA = new IntegerRange(expectMin,expectMax);
		// Tests -12 through 11: the upper bound is exclusive, so values above 7 from 8 to 11 are
		// checked but 12 is not.
		for(int i = expectMin-5; i < expectMax+5; i++){
			boolean expect = (i >= expectMin && i <= expectMax) ? true : false;
			assertThat(("InRange test: i="+i),irA.isInRange(i),equalTo(expect));
		}
	}
	
	@Test
	public void testIsInRangeCollection() {
		List<IntegerRange> irList = new ArrayList<IntegerRange>();
		irList.add(new IntegerRange(1,1));
		irList.add(new IntegerRange(3,7));
		irList.add(new IntegerRange(10,10));
		
		// (HashMap) key: iTestVal; value=expectedBoolean
		Map<Integer, Boolean> expect = new HashMap<Integer, Boolean>();
		for (int i=1; i<=10; i++){
			boolean hasVal;
			// Values 2, 8 and 9 fall in the gaps between [1,1], [3,7] and [10,10]; every other
			// value from 1 to 10 lies in one range.
			if (i==2 || i==8 || i==9){
				hasVal = false;
			}
			else{
				hasVal = true;
			}
			expect.put(i, hasVal);
		}
		
		for(int iTestVal : expect.keySet()){
			// Test value:
			boolean actual = IntegerRange.isInRange(irList, iTestVal);
			String msg = "iTestVale="+iTestVal+" actual="+actual+" expect="+expect.get(iTestVal);
			// Verify our expectations:
			assertThat(msg, actual, equalTo(expect.get(iTestVal)));
		}
	}
	
	@Test
	public void testEqualsObject() {
		IntegerRange irA = new IntegerRange(6, 22);
		IntegerRange irB = new IntegerRange(6, 22);
		
		assertNotSame("Testing objects are NOT references to same, single object", irA, irB);
		assertThat("Equal objects A==B", irA.equals(irB), equalTo(true));
		assertThat("Equal objects B==A", irB.equals(irA), equalTo(true));
		
		irB = new IntegerRange(6, 21);
		assertThat("Different objects A!=B", irA.equals(irB), equalTo(false));
		assertThat("Different objects B!=A", irB.equals(irA), equalTo(false));
		
		assertThat("Object equals itself", irA.equals(irA), equalTo(true));
		assertThat("Object not equal to null", irA.equals(null), equalTo(false));
		
		// These two object CTORs should be equivalent to each other.
		irA = new IntegerRange(1);
		irB = new IntegerRange(1,1);
		assertThat("Different ctors with equal args are equal", irA.equals(irB), equalTo(true));
	}
	
	@Test
	public void testCompareTo() {
		IntegerRange irA = new IntegerRange(-1,10);
		IntegerRange irB = new IntegerRange(0,10);
		IntegerRange irC = new IntegerRange(1,10);
		
		// Only antisymmetry of compareTo is checked, by comparing signs in both directions, not
		// which range sorts first.
		assertThat("A<B and B>A",Integer.signum(irA.compareTo(irB)), equalTo(-Integer.signum(irB.compareTo(irA)))); 
		assertThat("B<C and C>B",Integer.signum(irB.compareTo(irC)), equalTo(-Integer.signum(irC.compareTo(irB)))); 
		assertThat("A<C and C>A",Integer.signum(irA.compareTo(irC)), equalTo(-Integer.signum(irC.compareTo(irA))));
		
		irA = new IntegerRange(1,9);
		irB = new IntegerRange(1,10);
		irC = new IntegerRange(1,11);
		
		assertThat("A<B and B>A",Integer.signum(irA.compareTo(irB)), equalTo(-Integer.signum(irB.compareTo(irA)))); 
		assertThat("B<C and C>B",Integer.signum(irB.compareTo(irC)), equalTo(-Integer.signum(irC.compareTo(irB)))); 
		assertThat("A<C and C>A",Integer.signum(irA.compareTo(irC)), equalTo(-Integer.signum(irC.compareTo(irA)))); 
		
		irA = new IntegerRange(2,19);
		irB = new IntegerRange(2,100);
		irC = new IntegerRange(3,4);

		// Ranges [2,19], [2,100] and [3,4] check that ordering holds when min differs but the
		// ranges nest or overlap.
		assertThat("A<B and B>A",Integer.signum(irA.compareTo(irB)), equalTo(-Integer.signum(irB.compareTo(irA)))); 
		assertThat("B<C and C>B",Integer.signum(irB.compareTo(irC)), equalTo(-Integer.signum(irC.compareTo(irB)))); 
		assertThat("A<C and C>A",Integer.signum(irA.compareTo(irC)), equalTo(-Integer.signum(irC.compareTo(irA)))); 
		
		irA = new IntegerRange(31,794);
		irB = new IntegerRange(31,794);
		
		// compareTo must agree with equals, which TreeSet and TreeMap in testIntegerRangeInSet
		// rely on for membership.
		assertThat("A == B == 0", (irA.compareTo(irB)==0) == (irA.equals(irB)), equalTo(true));

		irA = new IntegerRange(31,794);
		irB = new IntegerRange(29,30);
		
		assertThat("A != B != 0", (irA.compareTo(irB)!=0) == !(irA.equals(irB)), equalTo(true));		
	}
	
	@Test
	public void testContainsInList(){
		// Init the values
		List<IntegerRange> irList = new ArrayList<IntegerRange>();
		int expectElementCount = 0;
		// i takes 0,2,4,6,8 and j takes 1,4,7; pairs with i < j give seven ranges, e.g. [0,1],
		// [2,7], [6,7].
		for(int i=0; i<10; i+=2){
			for(int j=1; j<10; j+=3){
				// Only ranges with i < j are added.
				if(i<j){
					irList.add(new IntegerRange(i,j));
					++expectElementCount;
				}
			}
		}
		
		// Check
		assertThat("Total element count", irList.size(), equalTo(expectElementCount));
		
		IntegerRange irA = new IntegerRange(-100,-1);
		assertThat("Element outside to left", irList.contains(irA), equalTo(false));
		
		irA = new IntegerRange(10,10);
		assertThat("Element outside to right", irList.contains(irA), equalTo(false));
		
		// Lies within the listed values, but no listed range equals it.
		irA = new IntegerRange(1,4);
		assertThat("Element inside but wrong range", irList.contains(irA), equalTo(false));
		
		irA = new IntegerRange(2,7);
		assertThat("Element inside and correct range", irList.contains(irA), equalTo(true));
	}
	
	@Test
	public void testIntegerRangeSorting() {
		// (ArrayList) Used to contain unsorted, working data
		List<IntegerRange> sourceData = null;
		
		// (ArrayList) (shallow) clone of sourceData, to be sorted
		List<IntegerRange> sortedData = null;
		
		{
			// Descending sort by min.
			sourceData = new ArrayList<IntegerRange>();
			// Builds ranges [11,99] down to [0,99], twelve entries in descending min order, so
			// every element moves when sorted ascending.
			for(int i=array1Size; i >= 0; --i){
				// Reverse sort by min, constant max. Reversed 
				// because of the pre-sort check that sourceData != sortedData.
				sourceData.add(new IntegerRange(i, 99));
			}
			sortedData = new ArrayList<IntegerRange>(sourceData);
			
			// Prerequisite checks that list clones are initialized and contain same data:
			assertNotSame("Not referetially equal", sortedData, sourceData);
			assertThat("Start with same data, same order", sortedData, equalTo(sourceData));
			
			for(int i=0; i < sortedData.size(); ++i){
				IntegerRange irSorted = sortedData.get(i);
				IntegerRange irSource = sourceData.get(i);
				assertThat(("pre-sort, expect elements "+i+" equal"), irSorted,equalTo(irSource));
			}
			// sort!
			Collections.sort(sortedData);
			// make sure that sourceData is still reverse-ordered, but sortedData is now in expected ascending order:
			for(int i=0; i < sortedData.size(); ++i){
				IntegerRange irSorted = sortedData.get(i);
				IntegerRange irSource = sourceData.get(i);
				// Every position must change after sorting; this holds only because the twelve
				// elements are distinct and exactly reversed, so an odd count with a shared middle
				// element would not occur here but a repeated value would break it.
				assertThat(("post-sort, expect elements "+i+" NOT equal"), irSorted,not(equalTo(irSource)));
			}
		}
		
		{
			// Descending sort by max
			sourceData = new ArrayList<IntegerRange>();
			// Builds [1,11] down to [1,0]; the constructor swaps reversed arguments, so [1,0] is
			// stored as [0,1] and sorts first by min.
			for(int i=array1Size; i >= 0; --i){
				// Reverse sort by max, ascending sort by min. Reversed 
				// because of the pre-sort check that sourceData != sortedData.
				sourceData.add(new IntegerRange(1, i));
			}
			sortedData = new ArrayList<IntegerRange>(sourceData);
			
			// Prerequisite checks that list clones are initialized and contain same data:
			assertNotSame("Not referetially equal", sortedData, sourceData);
			assertThat("Start with same data, same order", sortedData, equalTo(sourceData));
			for(int i=0; i < sortedData.size(); ++i){
				IntegerRange irSorted = sortedData.get(i);
				IntegerRange irSource = sourceData.get(i);
				assertThat(("pre-sort, expect elements "+i+" equal"), irSorted,equalTo(irSource));
			}
			// sort!
			Collections.sort(sortedData);
			// make sure that sourceData is still reverse-ordered, but sortedData is now in expected ascending order:
			for(int i=0; i < sortedData.size(); ++i){
				IntegerRange irSorted = sortedData.get(i);
				IntegerRange irSource = sourceData.get(i);
				assertThat(("post-sort, expect elements "+i+" NOT equal"), irSorted,not(equalTo(irSource)));
			}
		}
		
		{
			// Descending sort by min, ascending sort by span, constant center. Reversed 
			// because of the pre-sort check that sourceData != sortedData.
			sourceData = new ArrayList<IntegerRange>();
			for(int i=array1Size; i >= 0; --i){
				// With array1Size 11 this yields [11,11], [10,12], ... [0,22]; all share center 11
				// and the span grows as min falls.
				sourceData.add(new IntegerRange(i, array1Size*2 - i));
			}
			sortedData = new ArrayList<IntegerRange>(sourceData);
			
			// Prerequisite checks that list clones are initialized and contain same data:
			assertNotSame("Not referetially equal", sortedData, sourceData);
			assertThat("Start with same data, same order", sortedData, equalTo(sourceData));
			for(int i=0; i < sortedData.size(); ++i){
				IntegerRange irSorted = sortedData.get(i);
				IntegerRange irSource = sourceData.get(i);
				assertThat(("pre-sort, expect elements "+i+" equal"), irSorted,equalTo(irSource));
			}
			// sort!
			Collections.sort(sortedData);
			// make sure that sourceData is still reverse-ordered, but sortedData is now in expected ascending order:
			for(int i=0; i < sortedData.size(); ++i){
				IntegerRange irSorted = sortedData.get(i);
				IntegerRange irSource = sourceData.get(i);
				assertThat(("post-sort, expect elements "+i+" NOT equal"), irSorted,not(equalTo(irSource)));
			}
		}
	}
	
	@Test
	public void testIntegerRangeInSet() {
		// There must be at least one duplication because we will datafill from 
		// one list into a Set. Any dupes collide.
		
		// setData and duplicates filled in a loop, below
		Set<IntegerRange> setData = new TreeSet<IntegerRange>();
		Map<IntegerRange,Integer> duplicates = new TreeMap<IntegerRange,Integer>();
		
		// Fill the second list with the first.
		List<IntegerRange> listData = new ArrayList<IntegerRange>();
		
		final int iMinMin = -4;
		final int iMinMax = 4;
		final int iMaxMin = -2;
		final int iMaxMax = 3;

		// Fill the set
		for(int iMin=iMinMin; iMin <= iMinMax; ++iMin){
			for(int iMax=iMaxMin; iMax <= iMaxMax; ++iMax){
				IntegerRange irA = new IntegerRange(iMin, iMax);
				if(setData.contains(irA)){
					if(!duplicates.containsKey(irA)){
						duplicates.put(irA, 0);
					}
					duplicates.put(irA, duplicates.get(irA)+1);
				}
				setData.add(irA);
			}
		}
		
		// Out-of-bounds checks
		final int iMinOut = iMinMin-1;
		final int iMaxOut = iMaxMax+1;
		
		// [-5,-2] lies outside every generated range, since no generated min or max reaches -5.
		assertThat("Min out-of-bounds", setData.contains(new IntegerRange(iMinOut,iMaxMin)), equalTo(false));
		// [-4,4]: a max of 4 is outside the loop bounds, but iMin up to 4 paired with iMax -4 is
		// never generated either, so this range is absent.
		assertThat("Max out-of-bounds", setData.contains(new IntegerRange(iMinMin,iMaxOut)), equalTo(false));
		
		for(int iMin=iMinMin; iMin <= iMinMax; ++iMin){
			for(int iMax=iMaxMin; iMax <= iMaxMax; ++iMax){
				IntegerRange irA = new IntegerRange(iMin, iMax);
				boolean actual = setData.contains(irA);
				boolean expect = true;
				assertThat(("Expect contains "+irA), actual, equalTo(expect));
			}
		}

		// Fill the sorted list with non-dupes to compare against the Set (dupes collided)
		for(int iMin=iMinMin; iMin <= iMinMax; ++iMin){
			for(int iMax=iMaxMin; iMax <= iMaxMax; ++iMax){
				IntegerRange irA = new IntegerRange(iMin, iMax);
				if(!listData.contains(irA)){
					listData.add(irA);
				}
			}
		}
		
		// Check that the sets are identical
		for(IntegerRange irA : listData){
			assertThat("Each list element is in set", setData.contains(irA), equalTo(true));
		}
		for(IntegerRange irA : setData){
			assertThat("Each set element is in list", listData.contains(irA), equalTo(true));
		}		
	}
	
	@Test(expected = NullPointerException.class)
	public void testCompareToNullPointerException() {
		// The default range is [0,0]; compareTo must throw rather than treat null as smaller or
		// larger.
		IntegerRange irA = new IntegerRange();
		irA.compareTo(null);
	}
	
	@Test
	public void testParseIntegerRange() {
		// Convenience
		NumberFormatException expectNumberFormatException = new NumberFormatException();

		// Valid single positive/negative values within and outside of bounds
		doTestParseIntegerRange(
				"Valid [+] in bounds", 
				"51", 
				0, 101, 
				new IntegerRange(51,51), 
				null);
		doTestParseIntegerRange(
				"Valid [-] in bounds", 
				"-72", 
				-100, 0, 
				new IntegerRange(-72,-72), 
				null);
		
		doTestParseIntegerRange(
				"Valid [+] < lower bounds", 
				"51", 
				55, 101, 
				null, 
				expectNumberFormatException);
		doTestParseIntegerRange(
				"Valid [+] > upper bounds", 
				"51", 
				0, 45, 
				null, 
				expectNumberFormatException);
		doTestParseIntegerRange(
				"Valid [-] < lower bounds", 
				"-72", 
				0, 101, 
				null, 
				expectNumberFormatException);
		doTestParseIntegerRange(
				"Valid [-] > upper bounds", 
				"-72", 
				-100, -83, 
				null, 
				expectNumberFormatException);
		
		// Valid positive/negative ranges within, outside, partially within, and partially outside of bounds
		doTestParseIntegerRange(
				"Valid [+,+] in bounds", 
				"1-101", 
				0, 101, 
				new IntegerRange(1,101), 
				null);
		doTestParseIntegerRange(
				"Valid [-,+] in bounds", 
				"-9-9", 
				-100, 100, 
				new IntegerRange(-9,9), 
				null);		
		// The first number may be larger than the second; "15--36" parses to [-36,15] with the
		// ends swapped.
		doTestParseIntegerRange(
				"Valid [+,-] in bounds", 
				"15--36", 
				-100, 100, 
				new IntegerRange(-36,15), 
				null);		
		doTestParseIntegerRange(
				"Valid [-,-] in bounds", 
				"-9--7", 
				-100, 100, 
				new IntegerRange(-9,-7), 
				null);		

		// A range falling wholly outside the bounds is rejected with NumberFormatException rather
		// than clamped to an empty range.
		doTestParseIntegerRange(
				"Valid [+,+] completely < bounds", 
				"1-101", 
				102, 202, 
				null, 
				expectNumberFormatException);
		doTestParseIntegerRange(
				"Valid [-,+] completely < bounds", 
				"-9-9", 
				10, 100, 
				null, 
				expectNumberFormatException);		
		doTestParseIntegerRange(
				"Valid [+,-] completely < bounds", 
				"15--36", 
				16, 25, 
				null, 
				expectNumberFormatException);		
		doTestParseIntegerRange(
				"Valid [-,-] completely < bounds", 
				"-9--7", 
				-3, 0, 
				null, 
				expectNumberFormatException);
		
		doTestParseIntegerRange(
				"Valid [+,+] completely > bounds", 
				"1-101", 
				-10, 0, 
				null, 
				expectNumberFormatException);
		doTestParseIntegerRange(
				"Valid [-,+] completely > bounds", 
				"-9-9", 
				-100, -10, 
				null, 
				expectNumberFormatException);		
		doTestParseIntegerRange(
				"Valid [+,-] completely > bounds", 
				"15--36", 
				-100, -40, 
				null, 
				expectNumberFormatException);		
		doTestParseIntegerRange(
				"Valid [-,-] completely > bounds", 
				"-9--7", 
				-100, -10, 
				null, 
				expectNumberFormatException);

		
		// A range partly outside the bounds is clipped to them: "5-10" with bounds 7..10 becomes
		// [7,10].
		doTestParseIntegerRange(
				"Valid [+,+] partially < bounds", 
				"5-10", 
				7, 10, 
				new IntegerRange(7,10), 
				null);
		doTestParseIntegerRange(
				"Valid [-,+] partially < bounds", 
				"-5-5", 
				3, 10, 
				new IntegerRange(3,5), 
				null);		
		doTestParseIntegerRange(
				"Valid [+,-] partially < bounds", 
				"5--5", 
				3, 10, 
				new IntegerRange(3,5), 
				null);		
		doTestParseIntegerRange(
				"Valid [-,-] partially < bounds", 
				"-9--7", 
				-8, 0, 
				new IntegerRange(-8,-7), 
				null);
		
		doTestParseIntegerRange(
				"Valid [+,+] partially > bounds", 
				"5-10", 
				0, 7, 
				new IntegerRange(5,7), 
				null);
		doTestParseIntegerRange(
				"Valid [-,+] partially > bounds", 
				"-5-5", 
				-10, 3, 
				new IntegerRange(-5,3), 
				null);		
		doTestParseIntegerRange(
				"Valid [+,-] partially > bounds", 
				"5--5", 
				-10, 3, 
				new IntegerRange(-5,3), 
				null);		
		doTestParseIntegerRange(
				"Valid [-,-] partially > bounds", 
				"-9--7", 
				-10, -9, 
				new IntegerRange(-9,-9), 
				null);
		
		// Bounds given high-then-low are accepted, and "1-2" within them is returned unchanged.
		doTestParseIntegerRange(
				"Reversed bounds", 
				"1-2", 
				2, 1, 
				new IntegerRange(1,2), 
				null);

		// Invalid inputs:
		doTestParseIntegerRange(
				"Null sourceText", 
				null, 
				0, 100, 
				null, 
				expectNumberFormatException);
		
		doTestParseIntegerRange(
				"Invalid [!,+] in bounds", 
				"a-101", 
				0, 101, 
				null, 
				expectNumberFormatException);
		
		doTestParseIntegerRange(
				"Invalid [+,!] in bounds", 
				"1-1d", 
				0, 101, 
				null, 
				expectNumberFormatException);		
	}
	
	/**
	 * Convenience routine for parseIntegerRange, which allows for mappable 
	 * match of input/output. 
	 * 
	 * @param prefix Provided on fail: error message prefix
	 * @param sourceText Passed to parseIntegerRange()
	 * @param sourceLow Passed to parseIntegerRange() as lower expected 
	 * validation bounds in its returned result (if successful).
	 * @param sourceUpp Passed to parseIntegerRange() as upper expected 
	 * validation bounds in its returned result (if successful).
	 * @param irExpect Provided on fail: expected parse result. Expected validated by .equals(), so def equals must strongly match. USe testToParseableString if needed. 
	 * @param exExpect Provided on fail: expected parse exception. null if no exception is expected. No effort is made to match contents of expected / actual, just for the same type w/in exception class heirarchy.
	 */
	protected void doTestParseIntegerRange(
			String prefix, 
			String sourceText, 
			int sourceLow, 
			int sourceUpp, 
			IntegerRange irExpect, 
			Exception exExpect){

		// An exception is expected exactly when exExpect is non-null; irExpect is then ignored
		// because the parse result is never reached.
		boolean expectThrow = (exExpect != null);
		boolean actualThrow = false;
		Exception exActual = null;
	
		try{
			IntegerRange irActual = IntegerRange.parseIntegerRange(sourceText, sourceLow, sourceUpp);
			assertThat((prefix+": post-parse"), irActual, equalTo(irExpect));
		}
		catch(Exception ex){
			actualThrow = true;
			exActual = ex;
			assertThat((prefix+": captures actual exception?"),exActual,notNullValue());
		}
			
		// Catches both a parse that threw when it should not have and a parse that returned when a
		// throw was expected.
		assertThat((prefix+": exception check"), actualThrow, equalTo(expectThrow));
			
		// The exception types must match exactly, so a subclass of the expected exception fails
		// this check; message contents are not compared.
		if(expectThrow){
			String failMsg = (prefix+": exception type expect="+exExpect.getClass()+" actual="+exActual.getClass());
			assertThat(failMsg, (exActual.getClass().equals(exExpect.getClass())), equalTo(true));
		}
	}
	
	@Test
	public void testToString() {
		IntegerRange ir = null;
		
		ir = new IntegerRange();
		assertThat(ir.toString(),equalTo("[0, 0]"));
		
		ir = new IntegerRange(-1);
		assertThat(ir.toString(),equalTo("[-1, -1]"));
		
		ir = new IntegerRange(3,14);
		assertThat(ir.toString(),equalTo("[3, 14]"));
	}

	@Test
	public void testToParsableString() {
		// irA must be a value-copy of irB
		IntegerRange irA, irB;
		
		irA = new IntegerRange(-7,7);
		assertThat("Parsable Text", irA.toParsableString(),equalTo("-7-7"));
		// Uses the one-argument parse overload with no bounds; the round trip must yield an equal
		// but distinct object.
		irB = IntegerRange.parseIntegerRange(irA.toParsableString());
		assertThat("Round-trip success", irA, equalTo(irB));
		assertThat("Equal object, distinct references", irA == irB, equalTo(false));
		
		irA = new IntegerRange(-18);
		// A single-value range prints as one number, not "-18--18".
		assertThat("Parsable Text", irA.toParsableString(),equalTo("-18"));
		irB = IntegerRange.parseIntegerRange(irA.toParsableString());
		assertThat("Round-trip success", irA, equalTo(irB));
		assertThat("Equal object, distinct references", irA == irB, equalTo(false));
	}
	
	@Test
	public void testMakeCompactString() {
		List<IntegerRange> irList = new ArrayList<IntegerRange>();
		irList.add(new IntegerRange(1,1));
		irList.add(new IntegerRange(3,7));
		irList.add(new IntegerRange(10,10));
		
		String expect = "1, 3-7, 10";
		String actual = IntegerRange.makeCompactString(irList);;
		assertThat("default separator", actual, equalTo(expect));
		
		// Only the separator changes; single values still print alone and wider ranges as min-max.
		expect = expect.replace(", ", " | ");
		actual = IntegerRange.makeCompactString(irList, " | ");
		assertThat("\" | \" separator", actual, equalTo(expect));
	}

	private static final int array1Size = 11;
}
