/*
 * Statistics fed one observed/simulated pair at a time, reported as value or text.
 */
package gov.zenleza.velmautils;

public interface IinlineStatisticCalculator {
	public void reset();
	
	public boolean addDataElement( int currentLoop, int currentYear, double obs_val, double sim_val );
	
	public double getValue();

	public String getSummaryText( boolean showInternals );
}
