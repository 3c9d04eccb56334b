/*
 * Stand-in for Google Play services, a host service of the device that is not served as a library:
 * only the members that the app calls, doing their work inside this one app (see README.md).
 */
package com.google.android.gms.location;

/** Receives location updates. */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
