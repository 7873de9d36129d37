/*
 * Stand-in for Google Play services location, whose real client only talks to the Play services
 * app of a device. It hands on to android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {

    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
