/*
 * Maps a direction index from 1 to 8 to one of two distances set from a cell side: odd indexes get
 * half the side, even indexes get a quarter of the diagonal, and any other index throws.
 */
package gov.zenleza.velmautils;

/**
 * Holds d-sub-l values for the eight neighbor directions.
 */
public final class ClValue {
	private final double clCellSide;
	private final double clCellCorner;
	
	public ClValue(double cellSide) {
		clCellSide = cellSide * 0.5;
		clCellCorner = cellSide * Math.sqrt(2.0) / 4.0;
	}
	public double cl(int kDirection) {
		if (kDirection < 1 || kDirection > 8) {
			throw new InvalidDirectionException(kDirection);
		}
		double d = -1;
		// With cellSide 30, odd directions give 15 and even directions give 30·√2/4, about 10.61.
		if (kDirection % 2 == 0) {
			d = clCellCorner;
		} else {
			d = clCellSide;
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
