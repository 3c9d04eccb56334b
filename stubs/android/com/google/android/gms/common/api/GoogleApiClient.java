/*
 * Stand-in for Google Play services, a host service of the device that is not served as a library:
 * only the members that the app calls, doing their work inside this one app (see README.md).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A client of the APIs it was built with; the services run in this process, so it connects at once. */
public class GoogleApiClient {
    private final List<Api<?>> apis;
    private boolean connected;

    private GoogleApiClient(List<Api<?>> apis) {
        this.apis = apis;
    }

    /**
     * The timeout and unit are ignored here; the real client blocks up to that timeout while
     * connecting.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        connected = !apis.isEmpty();
        return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.API_UNAVAILABLE);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public static final class Builder {
        private final List<Api<?>> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
