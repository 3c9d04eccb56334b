/*
 * Stand-in for Google Play services, a host service of the device that is not served as a library:
 * only the members that the app calls, doing their work inside this one app (see README.md).
 */
package com.google.android.gms.wearable;

import android.content.Context;
import com.google.android.gms.common.api.Api;

/** Entry point of the Wear data layer. */
public final class Wearable {
    public static final Api<Void> API = new Api<>("Wearable.API");

    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient(context.getApplicationContext());
    }
}
