/*
 * Stand-in for Google Play services, a host service of the device that is not served as a library:
 * only the members that the app calls, doing their work inside this one app (see README.md).
 */
package com.google.android.gms.common.api;

/** A named API that a {@link GoogleApiClient} connects to. */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
