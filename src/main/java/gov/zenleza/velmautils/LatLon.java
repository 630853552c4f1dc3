package gov.zenleza.velmautils;

import java.util.Map;

import org.locationtech.proj4j.datum.Datum;

/**
 * A latitude and longitude in degrees, as UTM.toLatLonE gives them.
 */
public class LatLon {

    /**
     * Datums by name, for the UTM constructor (which takes a null datum as WGS84).
     */
    public static final Map<String, Datum> datum = Map.of("WGS84", Datum.WGS84);

    private final double latitude;
    private final double longitude;

    /**
     * No range check: values are stored as given.
     */
    public LatLon(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
