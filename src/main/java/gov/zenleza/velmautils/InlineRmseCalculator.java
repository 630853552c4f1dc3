package gov.zenleza.velmautils;

/**
 * @class InlineRmseCalculator
 * 
 * Description: implements IinlineStatisticCalculator interface allowing calculation of statistics associated with observation
 *  and simulation datasets to be made "inline" as the datasets are processed.
 *
 * Usage: A single statistic can be calculated after processing all datasets. This object tracks:
 *  - the observation dataset / loop number that should be processed
 *  - the start year and stop year of the period that should be processed
 *  
 *  In addition, it tracks the count of the number of observation and simulation elements that have been processed and
 *  intermediate data structures used to calculate the target statstic.
 * 
 */
public class InlineRmseCalculator implements IinlineStatisticCalculator {
	private int targetLoop;
	private int startYear;
	private int stopYear;

	private int dataCount;
	private int rejectCount;
	private double numeratorDiffSum;

	
	public InlineRmseCalculator(int targetLoop, int startYear, int stopYear) {
		this.targetLoop = targetLoop;
		this.startYear  = startYear;
		this.stopYear   = stopYear;
		
		reset();
	}
	
	public void reset() {
		dataCount = 0; 
		rejectCount = 0;
		numeratorDiffSum = 0.0;
	}
	
	public boolean addDataElement( int currentLoop, int currentYear, double obsVal, double simVal ) {
		boolean validLoop   = (currentLoop == targetLoop);
		// Both year bounds are inclusive.
		boolean validYear   = ( (currentYear >= startYear) && (currentYear <= stopYear) );
		boolean validValues = ! (Double.isNaN(obsVal) || Double.isNaN(simVal));
		
		// An element is rejected only when it is in the target loop and year range but obs or sim
		// is NaN.
		if (validLoop && validYear) {
			if (validValues) {
				dataCount++;
				
				numeratorDiffSum += Math.pow( (obsVal - simVal), 2);
				return true;
			} else {
				rejectCount++;
			}
		}
		
		return false;
	}
	
	public double getValue() {
		// Square root of the mean squared error; 0/0 gives NaN when no element has been accepted,
		// e.g. errors 3 and 4 give sqrt(25/2).
		return Math.sqrt( numeratorDiffSum / dataCount );
	}

	public String getSummaryText( boolean showInternals ) {
		StringBuilder sb = new StringBuilder( "Root Mean Square Error" );
		sb.append(new StringBuilder( " value=" ).append(getValue()).toString() );
		// Loop is shown 1-based while targetLoop is compared 0-based as given.
		sb.append(new StringBuilder( " Loop=" ).append(targetLoop+1).toString() );
			
		if (startYear == stopYear) {
			sb.append(new StringBuilder( " Year=" ).append(startYear).toString() );
		} else {
			sb.append(new StringBuilder( " Years=[" ).append(startYear).append(" to ").append(stopYear).append("]").toString() );
		}
		
		sb.append( " Elements=[" );
		sb.append(new StringBuilder( "used=" ).append(dataCount).toString() );
		sb.append(new StringBuilder( " rejected=" ).append(rejectCount).toString() );
		sb.append(new StringBuilder( " total=" ).append(dataCount+rejectCount).toString() );
		sb.append( "]" );
    
		if (showInternals) {
			sb.append( " InternalState: " );
			sb.append(new StringBuilder( " elementCount=" ).append(dataCount).toString() );
			sb.append(new StringBuilder( " rejectCount=" ).append(rejectCount).toString() );
			sb.append(new StringBuilder( " numeratorDiffSum=" ).append(numeratorDiffSum).toString() );
		}

		return sb.toString();
	}
} // end of InlineRmseCalculator
