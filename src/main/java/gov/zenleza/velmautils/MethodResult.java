package gov.zenleza.velmautils;

import java.util.logging.Level;

public class MethodResult
{
	public enum FailLevel
	{
		OK(Level.INFO),
		INFORMATION(Level.INFO),
		WARNING(Level.WARNING),
		ERROR(Level.SEVERE);
		
		private Level loggingLevel;
		
		FailLevel(Level loggingLevel)
		{
			this.loggingLevel = loggingLevel;			
		}
		
		public Level getLoggingLevel()
		{
			return this.loggingLevel;
		}
	};
	
    private boolean status;
    private String text;
    private FailLevel level;
    
	/**
	 * @param level
	 * @param text
	 */
	public MethodResult(FailLevel level, String text)
	{
		setStatus(level, text);
	}
	
	public MethodResult(boolean status, String trueText, String falseText)
	{
		this(status, status ? trueText : falseText);
	}
	
	public MethodResult(boolean status, String text)
	{
		setStatus(status);
		setText(text);
	}
	
	public boolean getStatus()
	{
		return this.status;
	}
	
	public void setStatus(boolean status)
	{
		this.status = status;
		// The boolean form can only produce OK or ERROR, never the middle levels.
		this.level = this.status ? FailLevel.OK : FailLevel.ERROR;
	}
	
	public void setStatus(FailLevel level)
	{
	    // Replaces any existing text with an empty string.
	    setStatus(level, "");
	}
	
	public void setStatus(FailLevel level, String failureText)
	{
	    // Only OK yields a true status. INFORMATION and WARNING still make the status false.
	    this.status = (level == FailLevel.OK);
	    this.level = level;
	    this.text = failureText;
	}
	
	public String getText()
	{
		return this.text;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public FailLevel getLevel()
	{
		return this.level;
	}
	
	/***
	 * Providing "AND" functionality, this combines two 'MethodResult' objects. The	
	 * status must be 'and-ed' together and text appended, separated by a newline, if
	 * the values are relevant (non null or empty).  The failure levels are
	 * incremented according to their severity levels.
	 * 
	 * @param inst  - The right hand operand of the AND operation
	 */
	public void AND(MethodResult inst)
	{
		this.status = this.status && inst.getStatus();
		
		// compareTo follows declaration order OK < INFORMATION < WARNING < ERROR, so the combined
		// level keeps the more severe one. A true result is always OK because both operands were
		// true.
		if (this.status)
		    this.level = FailLevel.OK;
		else if (this.level.compareTo(inst.getLevel()) < 0)
		    this.level = inst.getLevel();
		
		// Null or empty text on the operand is ignored. Otherwise it is joined with the platform
		// line separator, with no leading separator when this text is empty.
		if (!Utils.isNullOrEmpty(inst.getText()))
		{
			if (Utils.isNullOrEmpty(this.text))
				this.text = inst.getText();
			else
				this.text += System.getProperty("line.separator") + inst.getText();
		}
	}
	
}
