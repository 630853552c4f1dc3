package gov.zenleza.velmautils;

import java.util.Map;
import java.util.Objects;

/** Static helpers over ITopographicData. */
public class TopoUtils {

    /**
     * Whether flow between two neighbouring cells counts: iCellB lies in direction kDirection from
     * iCellA. A null reach map makes the whole grid one catchment. Cells of the same reach (or two
     * cells outside every reach) count; cells of different reaches count only when the D8 flow
     * crosses this edge, which is where a reach outlet drains into its downstream reach.
     */
    public static boolean areCellsInSameCatchment(ITopographicData topo, Map<Integer, Integer> iCellToReachMap,
            int iCellA, int iCellB, int kDirection) {
        // Objects.equals also treats two cells missing from the map, both mapped to null, as one
        // reach.
        if (iCellToReachMap == null
                || Objects.equals(iCellToReachMap.get(iCellA), iCellToReachMap.get(iCellB))) {
            return true;
        }
        // Flow either way across the edge counts: A's D8 direction points at B, or B's points back
        // at A.
        return topo.getFdirAt(iCellA) == kDirection
                || topo.getFdirAt(iCellB) == GridUtils.getInverseDirection(kDirection);
    }
}
