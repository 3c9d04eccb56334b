/*
 * Stand-in for Google Play services, a host service of the device that is not served as a library:
 * only the members that the app calls, doing their work inside this one app (see README.md).
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts data items. Phone and watch are one app here, so each put item is delivered to this app's
 * {@link WearableListenerService}s whose DATA_CHANGED filter matches the item's wear:// address,
 * one after another on the listeners' background thread, as the data layer delivers them between
 * the two devices.
 */
public class DataClient {
    public static final String ACTION_DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";

    private static final ExecutorService LISTENER_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WearableListenerService");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;

    DataClient(Context context) {
        this.context = context;
    }

    /**
     * Each put is delivered even when nothing changed; the real data layer sends no event for
     * unchanged data.
     */
    public Task<DataItem> putDataItem(PutDataRequest request) {
        DataItem item = new DataItem(request.getUri(), request.getDataMap());
        Intent intent = new Intent(ACTION_DATA_CHANGED, item.getUri()).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            DataEventBuffer events =
                    new DataEventBuffer(Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item)));
            String service = info.serviceInfo.name;
            LISTENER_THREAD.execute(() -> WearableListenerService.deliver(context, service, events));
        }
        return Tasks.forResult(item);
    }

    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        return Tasks.forResult(new GetFdForAssetResponse(asset.getData()));
    }

    /** The bytes of an asset, as a stream. */
    public static class GetFdForAssetResponse {
        private final byte[] data;

        GetFdForAssetResponse(byte[] data) {
            this.data = data;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }
    }
}
