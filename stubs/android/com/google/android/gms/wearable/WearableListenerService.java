/*
 * Stand-in for Google Play services, a host service of the device that is not served as a library:
 * only the members that the app calls, doing their work inside this one app (see README.md).
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** A service that the data layer hands changed data items to, on a background thread. */
public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    /** Creates the named service of this app, as the system would, and hands it the events. */
    static void deliver(Context context, String className, DataEventBuffer events) {
        try {
            WearableListenerService service = (WearableListenerService)
                    Class.forName(className).getDeclaredConstructor().newInstance();
            service.attachBaseContext(context);
            service.onCreate();
            service.onDataChanged(events);
            service.onDestroy();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
