/*
 * Stand-in for Google Play services location, whose real client only talks to the Play services
 * app of a device. It hands on to android.location.LocationManager.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
