// Stand-in for the SDK's utils.LocationUtils (the SDK is not available): only what the app calls.
package io.moj.java.sdk.utils;

import io.moj.java.sdk.model.values.Location;

/** Checks on device locations. */
public final class LocationUtils {

    private LocationUtils() {
    }

    /**
     * Whether the location comes from a GPS fix: it has a latitude and a longitude, both finite
     * and in range, and is not 0,0 (what a device reports before its first fix).
     */
    public static boolean isGPSLocked(Location location) {
        if (location == null || location.getLat() == null || location.getLng() == null) {
            return false;
        }
        double lat = location.getLat();
        double lng = location.getLng();
        if (Double.isNaN(lat) || Double.isNaN(lng) || Double.isInfinite(lat) || Double.isInfinite(lng)) {
            return false;
        }
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
            return false;
        }
        return lat != 0 || lng != 0;
    }
}
