/*
 * Stand-in for Google Play services, a host service of the device that is not served as a library:
 * only the members that the app calls, doing their work inside this one app (see README.md).
 */
package com.google.android.gms.wearable;

import android.net.Uri;

/** A data item to put: its wear:// address and its map. */
public class PutDataRequest {
    /** The node of this device, the host of the addresses of the items it puts. */
    static final String LOCAL_NODE = "local";

    private final Uri uri;
    private final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.uri = new Uri.Builder().scheme("wear").authority(LOCAL_NODE).path(path).build();
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    DataMap getDataMap() {
        return dataMap;
    }

    /** Every item is delivered at once here, urgent or not. */
    public PutDataRequest setUrgent() {
        return this;
    }
}
