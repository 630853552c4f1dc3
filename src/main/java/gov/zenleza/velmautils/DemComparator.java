package gov.zenleza.velmautils;

import java.util.Comparator;

/**
 * A stateful implementation of Comparator<Integer> that is used to compare the
 * DEM values in accordance to those values at specified cell as represented by
 * the integer value. The implementing class has limited access to an underlying 
 * topographic data grid.
 * 
 * The instantiating object provides the topographic values for individual
 * pairs of cell indices during calls to {@link #compare(Integer, Integer)}
 * within a collection of cell indices.
 *
 */
public class DemComparator implements Comparator<Integer> {

	// underlying dem object
	private ITopographicData gS = null;

	/**
	 * Base constructor that need passed with a ITopographicData stateful
	 * implementation of the dem to be compared against. Use indexes from
	 * the original ITopographicData object to compare the DEM values.
	 * @param gS
	 */
	public DemComparator(ITopographicData gS) {
		this.gS = gS;
	}
	
	/**
	 * See {@link Comparator#compare(Object, Object)}.
	 */
	@Override
	public int compare(Integer c1, Integer c2) {
		// Higher DEM values sort first; on equal DEM values the higher
		// cell index sorts first.
		if (gS.getDemAt(c1) > gS.getDemAt(c2)) {
			// Negative when c1 is higher, which puts higher elevations earlier in an ascending
			// sort.
			return -1;
		} else if (gS.getDemAt(c1) < gS.getDemAt(c2)) {
			return 1;
		} else {
			// Reversed arguments give descending index on ties; 0 only when both indices are
			// equal.
			return Integer.compare(c2,  c1);
		}
	}

	/** See {@link Object#equals(Object)}.
	 */
	@Override
	public boolean equals(Object c) {
		// Identity only: two comparators over the same grid are still unequal.
		if (this == c) {
			return true;
		} else {
			return false;
		}
	}

}
