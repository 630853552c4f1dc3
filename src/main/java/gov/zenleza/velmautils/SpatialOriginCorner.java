package gov.zenleza.velmautils;

/** Specifies which corner of the bounding rectangle is the origin. */
public enum SpatialOriginCorner {
    /**
     * Header loading matches these names without regard to case; "northwest" selects NORTHWEST.
     */
    NORTHWEST, NORTHEAST, SOUTHWEST, SOUTHEAST;
}
