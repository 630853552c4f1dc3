package gov.zenleza.velmautils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for row-major grids whose cell 0 is the upper-left cell.
 * Direction k runs clockwise from 1 = right (E): 2 = SE, 3 = S, 4 = SW, 5 = W, 6 = NW, 7 = N,
 * 8 = NE; 0 is no move. Off-grid cells have the index -1.
 */
public final class GridUtils {

    /**
     * Indexed by direction k; slot 0 is no move. For k = 2 (SE), TX = 1 and TY = 1.
     */
    private static final int[] TX = {0, 1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] TY = {0, 0, 1, 1, 1, 0, -1, -1, -1};

    /**
     * An item is either digits or "(x y)" with blanks; blanks around it are consumed. Signs and
     * commas do not match.
     */
    private static final Pattern LINEAR_ITEM
            = Pattern.compile("\\s*(?:(\\d+)|\\(\\s*(\\d+)\\s+(\\d+)\\s*\\))\\s*");

    private GridUtils() {
    }

    /** Column offset of direction k; 0 for a k outside 0..8. */
    public static int tx(int k) {
        return (k >= 0 && k < TX.length) ? TX[k] : 0;
    }

    /** Row offset of direction k (rows grow downward); 0 for a k outside 0..8. */
    public static int ty(int k) {
        return (k >= 0 && k < TY.length) ? TY[k] : 0;
    }

    /**
     * Column 3, row 2 of a 10-column grid gives 23.
     */
    public static int getCellIndex(int xCol, int yRow, int nCols, int nRows) {
        if (xCol < 0 || xCol >= nCols || yRow < 0 || yRow >= nRows) {
            return -1;
        }
        return yRow * nCols + xCol;
    }

    public static int getColIndex(int iCell, int nCols, int nRows) {
        if (iCell < 0 || iCell >= nCols * nRows) {
            return -1;
        }
        return iCell % nCols;
    }

    public static int getRowIndex(int iCell, int nCols, int nRows) {
        if (iCell < 0 || iCell >= nCols * nRows) {
            return -1;
        }
        return iCell / nCols;
    }

    public static int getAdjacentCellIndex(int iCell, int kDirection, int nCols, int nRows) {
        if (kDirection < 1 || kDirection > 8 || iCell < 0 || iCell >= nCols * nRows) {
            return -1;
        }
        // Goes through column and row, so an edge cell never wraps: cell 9 of a 10-column grid
        // moving E gives -1, not 10.
        return getCellIndex(iCell % nCols + TX[kDirection], iCell / nCols + TY[kDirection], nCols, nRows);
    }

    /** The 8 neighbours; slot k-1 holds direction k. */
    public static int[] getAdjacentCellIndices(int iCell, int nCols, int nRows) {
        int[] adjacent = new int[8];
        for (int k = 1; k <= 8; k++) {
            adjacent[k - 1] = getAdjacentCellIndex(iCell, k, nCols, nRows);
        }
        return adjacent;
    }

    /** The opposite direction; -1 for a k outside 1..8. */
    public static int getInverseDirection(int kDirection) {
        if (kDirection < 1 || kDirection > 8) {
            return -1;
        }
        // Pairs 1↔5, 2↔6, 3↔7 and 4↔8.
        return (kDirection <= 4) ? kDirection + 4 : kDirection - 4;
    }

    /** The x of the left edge of a sub-grid column; NaN when the column is off the grid. */
    public static double getXllValue(int subUpLeftCol, int fullCols, double fullXll, boolean isLlCenter, double cellSize) {
        if (fullCols <= 0 || subUpLeftCol < 0 || subUpLeftCol >= fullCols) {
            return Double.NaN;
        }
        // A centre origin moves back half a cell: fullXll 100, cellSize 10 and column 3 give 95 +
        // 30 = 125.
        double corner = isLlCenter ? fullXll - 0.5 * cellSize : fullXll;
        return corner + subUpLeftCol * cellSize;
    }

    /** The y of the bottom edge of a sub-grid; NaN when its rows are off the grid. */
    public static double getYllValue(int subUpLeftRow, int subRows, int fullRows, double fullYll, boolean isLlCenter, double cellSize) {
        int bottomRow = subUpLeftRow + subRows - 1;
        if (fullRows <= 0 || subRows <= 0 || subUpLeftRow < 0 || subUpLeftRow >= fullRows || bottomRow >= fullRows) {
            return Double.NaN;
        }
        double corner = isLlCenter ? fullYll - 0.5 * cellSize : fullYll;
        // Rows count from the top, so this counts the rows below the sub-grid: 10 rows, top row 2
        // and 3 rows give bottomRow 4, 5 rows below, corner 0 plus 50 with cellSize 10.
        return corner + (fullRows - 1 - bottomRow) * cellSize;
    }

    public static double getLinearDistance(int x1, int y1, int x2, int y2) {
        return getLinearDistance((double) x1, (double) y1, (double) x2, (double) y2);
    }

    public static double getLinearDistance(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double getLinearDistance(int x1, int y1, int z1, int x2, int y2, int z2) {
        return getLinearDistance((double) x1, (double) y1, (double) z1, (double) x2, (double) y2, (double) z2);
    }

    public static double getLinearDistance(double x1, double y1, double z1, double x2, double y2, double z2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dz = z2 - z1;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Moves (or adds) the outlet to the front of the list. */
    public static void ensureFirstOutlet(int iOutlet, List<Integer> outlets) {
        int at = outlets.indexOf(iOutlet);
        if (at >= 0) {
            // at is an int, so this removes by position, not by value.
            outlets.remove(at);
        }
        // Only the first earlier copy is removed; later duplicates stay.
        outlets.add(0, iOutlet);
    }

    public static String makeGridString(int valuesPerRow, double[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                // valuesPerRow must be positive: i % 0 throws as soon as there is a second value.
                sb.append((i % valuesPerRow == 0) ? System.getProperty("line.separator") : " ");
            }
            sb.append(Double.toString(values[i]));
        }
        return sb.toString();
    }

    /**
     * Parses cell indices given as plain indices ("55 56") or as "(x y)" pairs.
     * Any bad item gives an empty list.
     */
    public static List<Integer> parseLinearIndices(int cols, int rows, String text) {
        List<Integer> indices = new ArrayList<>();
        if (text == null) {
            return indices;
        }
        Matcher m = LINEAR_ITEM.matcher(text);
        int at = 0;
        while (at < text.length()) {
            // Each item must begin exactly where the previous one ended; only trailing blanks may
            // be left, anything else discards all indices parsed so far.
            if (!m.find(at) || m.start() != at || m.end() == at) {
                return (text.substring(at).trim().isEmpty()) ? indices : new ArrayList<>();
            }
            if (m.group(1) != null) {
                // Digits past the int range throw NumberFormatException, which is not caught here.
                indices.add(Integer.parseInt(m.group(1)));
            } else {
                // A pair is (column row): with 10 columns, "(3 2)" gives 23.
                indices.add(Integer.parseInt(m.group(3)) * cols + Integer.parseInt(m.group(2)));
            }
            at = m.end();
        }
        return indices;
    }
}
