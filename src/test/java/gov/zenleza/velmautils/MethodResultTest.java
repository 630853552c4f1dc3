/*
 * Tests MethodResult's constructors, setters and AND combination by building instances and
 * checking status, level and text together through one helper. The expectLevel and expectStatus
 * arrays are read side by side, so index i pairs a level with the status any constructor taking a
 * FailLevel should give it. The AND test walks that array in order, expecting each step to raise
 * the combined level. The setup and teardown hooks are empty.
 */
package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.junit.Assert.assertThat;

import gov.zenleza.velmautils.MethodResult.FailLevel;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MethodResultTest
{

	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception
	{
	}

	@Before
	public void setUp() throws Exception
	{
	}

	@After
	public void tearDown() throws Exception
	{
	}

	/**
	 * Listed in enum declaration order, which is also rising severity; AND's compareTo works on
	 * that order, and the AND tests depend on it.
	 */
	private FailLevel expectLevel[] = {FailLevel.OK, FailLevel.INFORMATION, FailLevel.WARNING, FailLevel.ERROR};
	/**
	 * Only OK maps to true, since setStatus(level, text) sets status to whether the level equals
	 * OK; INFORMATION counts as a failure status.
	 */
	private boolean    expectStatus[] = { true, false, false, false };
	
	/**
	 * Checks all three fields, prefixing each assertion message so a failure shows which case and
	 * which field broke.
	 */
	private void doConfirmMethodResultState(String methodPrefix, MethodResult actualMres, boolean expectStatus, FailLevel expectLevel, String expectText)
	{
	  	assertThat(methodPrefix + " status check", actualMres.getStatus(), equalTo(expectStatus));
    	assertThat(methodPrefix + " level check", actualMres.getLevel(), equalTo(expectLevel));
    	assertThat(methodPrefix + " text check", actualMres.getText(), equalTo(expectText));
	}
	
	@Test
	public void testMethodResultFailLevelString()
	{
	    for (int i = 0; i < this.expectLevel.length; i++)
	    {
	        // The text is the level's own name, so each case can be checked against a distinct,
	        // known text.
	        MethodResult mres = new MethodResult(this.expectLevel[i], this.expectLevel[i].toString());
	        String prefix = "FailLevel ctor: level=" + this.expectLevel[i]; 
	        doConfirmMethodResultState(prefix, mres, expectStatus[i], this.expectLevel[i], this.expectLevel[i].toString());
	    }
	}
	
	@Test
	public void testMethodResultBooleanStringString()
	{
	    // The conditional constructor picks trueText or falseText by status, then the boolean path
	    // sets level to OK for true and ERROR for false.
	    MethodResult mres = new MethodResult(true, "true", "false");
	    doConfirmMethodResultState("Conditional ctor: true", mres, true, FailLevel.OK, "true");
	    mres = new MethodResult(false, "true", "false");
	    doConfirmMethodResultState("Conditional ctor: false", mres, false, FailLevel.ERROR, "false");
	}
	
	@Test
	public void testMethodResultBooleanString()
	{
	    MethodResult mres = new MethodResult(true, "true");
	    doConfirmMethodResultState("Status ctor: status=true", mres, true, FailLevel.OK, "true");
	    mres = new MethodResult(false, "false");
	    doConfirmMethodResultState("Status ctor: status=false", mres, false, FailLevel.ERROR, "false");
	}
	
	@Test
	public void testGetStatus()
	{
	    MethodResult mres = new MethodResult(true, "true");
	    assertThat(mres.getStatus(), equalTo(true));
	    mres = new MethodResult(false, "false");
	    assertThat(mres.getStatus(), equalTo(false));
	}
	
	@Test
	public void testSetStatusBoolean()
	{
		MethodResult mres = new MethodResult(true, "true");
		assertThat(mres.getStatus(), equalTo(true));
		// setStatus(boolean) also resets the level to OK or ERROR, but only the status is checked
		// here.
		mres.setStatus(!mres.getStatus());
		assertThat(mres.getStatus(), equalTo(false));
		
		mres = new MethodResult(false, "false");
		assertThat(mres.getStatus(), equalTo(false));
		mres.setStatus(!mres.getStatus());
		assertThat(mres.getStatus(), equalTo(true));
	}
	
	@Test
	public void testSetStatusFailLevel()
	{
		MethodResult mres = new MethodResult(FailLevel.OK, "Text");
        doConfirmMethodResultState("OK", mres, true, FailLevel.OK, "Text");
		// The one-argument setStatus passes an empty string on, so the earlier "Text" is replaced
		// by "" rather than kept.
		mres.setStatus(FailLevel.ERROR);
		doConfirmMethodResultState("OK->ERROR", mres, false, FailLevel.ERROR, "");

		mres = new MethodResult(FailLevel.WARNING, "Text");
        doConfirmMethodResultState("WARNING", mres, false, FailLevel.WARNING, "Text");
        mres.setStatus(FailLevel.OK);
		doConfirmMethodResultState("WARNING->OK", mres, true, FailLevel.OK, "");
	}
	
	@Test
	public void testSetStatusFailLevelString()
	{
	    MethodResult mres = new MethodResult(FailLevel.OK, "Text");
	    doConfirmMethodResultState("OK", mres, true, FailLevel.OK, "Text");
	    // Moving from OK to INFORMATION turns the status false and replaces the text.
	    mres.setStatus(FailLevel.INFORMATION, "Replacement");
	    doConfirmMethodResultState("OK->INFORMATION", mres, false, FailLevel.INFORMATION, "Replacement");
	    
	    mres = new MethodResult(FailLevel.WARNING, "Text");
	    doConfirmMethodResultState("WARNING", mres, false, FailLevel.WARNING, "Text");
        mres.setStatus(FailLevel.INFORMATION, "Replacement");
        doConfirmMethodResultState("WARNING->INFORMATION", mres, false, FailLevel.INFORMATION, "Replacement");
	}
	
	@Test
	public void testGetText()
	{
		String sourceText = "This is a message text string.";
		MethodResult mres = new MethodResult(true, sourceText);
		assertThat("Typical Text Test", mres.getText(), equalTo(sourceText));

		sourceText = "";
		mres = new MethodResult(true, sourceText);
		assertThat("Empty Text Test", mres.getText(), equalTo(sourceText));

		// A null text is stored as given, so getText returns null rather than an empty string.
		sourceText = null;
		mres = new MethodResult(true, sourceText);
		assertThat("Null Text Test", mres.getText(), equalTo(sourceText));
	}
	
	@Test
	public void testSetText()
	{
	    String sourceText = "This is a message text string.";
        MethodResult mres = new MethodResult(true, sourceText);
        assertThat("Typical Text Test", mres.getText(), equalTo(sourceText));
        mres.setText("");
        assertThat("Typical->Empty Text Test", mres.getText(), equalTo(""));

        sourceText = "";
        mres = new MethodResult(true, sourceText);
        assertThat("Empty Text Test", mres.getText(), equalTo(sourceText));
        mres.setText("Not Empty");
        assertThat("Empty->Typical Text Test", mres.getText(), equalTo("Not Empty"));

        sourceText = "This is a message text string.";
        mres = new MethodResult(true, sourceText);
        assertThat("Typical(2) Text Test", mres.getText(), equalTo(sourceText));
        mres.setText(null);
        assertThat("Typical(2)->Null Text Test", mres.getText(), nullValue());
	}
	
	@Test
	public void testGetLevel()
	{
	    for (int i = 0; i < this.expectLevel.length; i++)
	    {
	        // Only the level is checked here, so the text passed in has no effect on the result.
	        MethodResult mres = new MethodResult(this.expectLevel[i], this.expectLevel.toString());
	        assertThat(mres.getLevel(), equalTo(this.expectLevel[i]));
	    }
	}
	
	@Test
	public void testAND()
	{
	    // Test the progressive elevation of error levels, accumulating text
	    MethodResult mres1 = new MethodResult(this.expectLevel[0], this.expectLevel[0].toString());
	    // The expected text starts as "OK", the first result's text, and grows one separator plus
	    // one level name per AND.
	    StringBuilder sbExpectText = new StringBuilder(mres1.getText());
	    for (int i = 1; i < this.expectLevel.length; i++)
	    {
            MethodResult mres2 = new MethodResult(this.expectLevel[i], this.expectLevel[i].toString());
            // Trace for i=1: status becomes true && false = false; level OK compares below
            // INFORMATION, so the level rises to INFORMATION; text becomes "OK", separator,
            // "INFORMATION".
            mres1.AND(mres2);
            // Uses the same line.separator property as AND, so the expected join matches on any
            // platform.
            sbExpectText.append(System.getProperty("line.separator"));
            sbExpectText.append(mres2.getText());
            String msg = String.format("Progresive Elevation AND-test text-append mres1.Level=%1$s mres2.Level=%2$s",
                                        mres1.getLevel(),
                                        mres2.getLevel());            
            // Each level in the array is more severe than the last, so after every AND the
            // combined level equals expectLevel[i].
            doConfirmMethodResultState(msg, mres1, this.expectStatus[i], this.expectLevel[i], sbExpectText.toString());
	    }
	    
	    // Test the progressive elevation of error levels, without accumulating empty or null text
        mres1 = new MethodResult(this.expectLevel[0], this.expectLevel[0].toString());
        sbExpectText = new StringBuilder(mres1.getText());
        for (int i = 1; i < this.expectLevel.length; i++)
        {
            // The text alternates: "" for i=1, null for i=2, "" for i=3. AND skips null or empty
            // text, so mres1 keeps "OK" while its level still rises.
            MethodResult mres2 = new MethodResult(this.expectLevel[i], (i % 2 == 0) ? null : "");
            mres1.AND(mres2);
            String msg = String.format("Progresive Elevation AND-test NO-text-append mres1.Level=%1$s mres2.Level=%2$s",
                    mres1.getLevel(),
                    mres2.getLevel());            
            doConfirmMethodResultState(msg, mres1, this.expectStatus[i], this.expectLevel[i], sbExpectText.toString());
        }
        
        // Test the preservation of the original text when the text of the incoming result is empty or null
        String sourceText = "";
        // The first result starts with empty text, which tests the branch in AND that assigns the
        // incoming text instead of appending it.
        String expectText = "";
        mres1 = new MethodResult(this.expectLevel[0], sourceText);
        for (int i = 1; i < this.expectLevel.length; i++)
        {
            // Only the WARNING step carries text; the INFORMATION and ERROR steps pass "".
            sourceText = (this.expectLevel[i] == FailLevel.WARNING) ? this.expectLevel[i].toString() : "";
            // At the WARNING step mres1's text is still empty, so AND copies "WARNING" with no
            // leading separator; the ERROR step adds nothing, so the expected text stays
            // "WARNING".
            if (expectText == "" && this.expectLevel[i] == FailLevel.WARNING)
                expectText = this.expectLevel[i].toString();
            MethodResult mres2 = new MethodResult(this.expectLevel[i], sourceText);
            mres1.AND(mres2);
            String msg = String.format("Progresive Elevation AND-test NO-text-append(2) mres1.Level=%1$s mres2.Level=%2$s",
                    mres1.getLevel(),
                    mres2.getLevel());            
            // For i=1 the expected text is still "", since neither side has had text yet.
            doConfirmMethodResultState(msg, mres1, this.expectStatus[i], this.expectLevel[i], expectText);
        }
	}
	
}
