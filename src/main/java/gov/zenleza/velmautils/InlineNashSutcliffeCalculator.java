/*
 * Computes the Nash-Sutcliffe efficiency over pairs from one loop and an inclusive year range: one
 * minus the sum of squared obs-sim differences divided by the sum of squared deviations of obs
 * from their mean. addDataElement filters each pair and accumulates the numerator, the obs sum and
 * the obs values. getValue derives the mean and denominator from those on each call, and
 * getSummaryText reports them. reset clears all accumulated state.
 */
package gov.zenleza.velmautils;

import java.util.ArrayList;
import java.util.List;

public class InlineNashSutcliffeCalculator implements IinlineStatisticCalculator {
		private int targetLoop;
		private int startYear;
		private int stopYear;

		private int dataCount;
		private int rejectCount;
		private double obsSum;
		private double numeratorDiffSum;

		/**
		 * Every accepted obs value is kept because the denominator needs deviations from the final
		 * mean, which is known only after the last pair.
		 */
		private List<Double> obsVals;
		
		public InlineNashSutcliffeCalculator(int targetLoop, int startYear, int stopYear) {
			this.targetLoop = targetLoop;
			this.startYear  = startYear;
			this.stopYear   = stopYear;
			this.obsVals    = new ArrayList<Double>(); // NOTE: this algorithm (unlike the other inline stat algorithms) requires keeping the obs values in memory

			reset();
		}
		
		public void reset() {
			dataCount = 0; 
			rejectCount = 0;
			obsSum = 0.0;
			numeratorDiffSum = 0.0;
			obsVals.clear();
		}
		
		public boolean addDataElement( int currentLoop, int currentYear, double obsVal, double simVal ) {
			boolean validLoop   = (currentLoop == targetLoop);
			boolean validYear   = ( (currentYear >= startYear) && (currentYear <= stopYear) );
			boolean validValues = ! (Double.isNaN(obsVal) || Double.isNaN(simVal));
			
			// Pairs outside the loop or year window are ignored without being counted; in-window
			// pairs with a NaN obs or sim count only as rejected. True means the pair was used.
			if (validLoop && validYear) {
				if (validValues) {
					dataCount++;
					
					obsVals.add( obsVal );  // NOTE: keep a collection of all obs values

					obsSum += obsVal;
					numeratorDiffSum += Math.pow( (obsVal - simVal), 2);

					return true;
				} else {
				  rejectCount++;
				}
			}
			
			return false;
		}
		
		public double getValue() {
			// Example: obs 1,2,3 with sim 1,2,4 gives numerator 1, mean 2, denominator 2, value
			// 0.5. With no accepted pairs this is 0/0, which is NaN.
			return 1.0 - (numeratorDiffSum / getDenomninatorDiffSum());
		}

		public String getSummaryText( boolean showInternals ) {
			StringBuilder sb = new StringBuilder( "Nash-Sutcliffe" );
			sb.append(new StringBuilder( " Coefficient=" ).append(getValue()).toString() );
			// Loop is shown one-based, so targetLoop 0 prints Loop=1.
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
				sb.append(new StringBuilder( " elementCount=" ).append(dataCount+rejectCount).toString() );
				sb.append(new StringBuilder( " dataCount=" ).append(dataCount).toString() );
				sb.append(new StringBuilder( " rejectCount=" ).append(rejectCount).toString() );
				sb.append(new StringBuilder( " obsSum=" ).append(obsSum).toString() );
				sb.append(new StringBuilder( " obsMean=" ).append(getObsMean()).toString() );
				sb.append(new StringBuilder( " numeratorDiffSum=" ).append(numeratorDiffSum).toString() );
				sb.append(new StringBuilder( " denominatorDiffSum=" ).append(getDenomninatorDiffSum()).toString() );
			}

			return sb.toString();
		}
		
		private double getObsMean() {
			return (obsSum / dataCount);
		}
		
		/**
		 * Walks all stored obs values on each call, so cost grows with the count of accepted
		 * pairs.
		 */
		private double getDenomninatorDiffSum() {
			double obsMean = getObsMean();
			double denominatorDiffSum = 0.0;
			
			for (double obsVal: obsVals) {
				denominatorDiffSum += Math.pow( (obsVal - obsMean), 2 );
			}
			
			return denominatorDiffSum;
		}
	} // end of InlineNashSutcliffeCalculator
