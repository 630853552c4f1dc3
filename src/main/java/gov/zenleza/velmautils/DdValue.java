/*
 * Maps a direction index from 1 to 8 to a distance set from a cell side: odd indexes return the
 * side itself, even indexes return the diagonal, √2 times the side, and any other index throws.
 */
package gov.zenleza.velmautils;

/**
 * Holds d-sub-d values for the eight neighbor directions.
 */
public final class DdValue {
	private final double ddCellSide;
	private final double ddCellCorner;
	
	public DdValue(double cellSide) {
		ddCellSide = cellSide;
		ddCellCorner = Math.sqrt(2.0) * cellSide;
	}
	public double dd(int kDirection) {
		if (kDirection < 1 || kDirection > 8) {
			throw new InvalidDirectionException(kDirection);
		}
		double d = -1;
		// With cellSide 30, odd directions give 30 and even directions give about 42.43.
		if (kDirection % 2 == 0) {
			d = ddCellCorner;
		} else {
			d = ddCellSide;
		}
		return d;
	}
	public class InvalidDirectionException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public InvalidDirectionException(String s) {
			super(s);
		}
		public InvalidDirectionException(int kDirection) {
			super(String.format(
					"kDirection=%1$s outside valid range of [1, 8]",
					kDirection));
		}
	}
}
