package gov.zenleza.velmautils;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.datum.Datum;

/**
 * A UTM coordinate in metres: zone 1..60, hemisphere "N" or "S". The projection math is proj4j's.
 */
public class UTM {

    private final int zone;
    private final String hemisphere;
    private final double easting;
    private final double northing;
    private final Datum datum;

    /**
     * A null datum means WGS84. convergence and scale are not used by toLatLonE.
     */
    public UTM(int zone, String hemisphere, double easting, double northing, Datum datum, Double convergence, Double scale) {
        // The hemisphere check is case-sensitive, so "n", "s" or a null hemisphere throws.
        if (zone < 1 || zone > 60 || !("N".equals(hemisphere) || "S".equals(hemisphere))) {
            throw new IllegalArgumentException("UTM: invalid zone " + zone + " or hemisphere " + hemisphere);
        }
        this.zone = zone;
        this.hemisphere = hemisphere;
        this.easting = easting;
        this.northing = northing;
        this.datum = (datum == null) ? Datum.WGS84 : datum;
    }

    /**
     * Inverse transverse Mercator onto the datum's own ellipsoid (no datum shift).
     */
    public LatLon toLatLonE() {
        // Both coordinate systems use the same ellipsoid, so the transform only inverts the
        // projection and applies no datum shift.
        String ellipsoid = " +ellps=" + datum.getEllipsoid().getShortName();
        CRSFactory crsFactory = new CRSFactory();
        CoordinateReferenceSystem utmCrs = crsFactory.createFromParameters("UTM", "+proj=utm +zone=" + zone
                + ("S".equals(hemisphere) ? " +south" : "") + ellipsoid + " +units=m +no_defs");
        CoordinateReferenceSystem geoCrs = crsFactory.createFromParameters("LatLon", "+proj=longlat" + ellipsoid + " +no_defs");
        // ProjCoordinate holds x then y: easting and northing go in, longitude and latitude in
        // degrees come out.
        ProjCoordinate lonLat = new CoordinateTransformFactory().createTransform(utmCrs, geoCrs)
                .transform(new ProjCoordinate(easting, northing), new ProjCoordinate());
        // LatLon takes latitude first, hence y before x.
        return new LatLon(lonLat.y, lonLat.x);
    }
}
