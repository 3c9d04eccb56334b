/*
 * Stand-in for the watch's system library (com.google.android.wearable), which AmbientModeSupport
 * calls and which is not served as a library: a plain controller that never enters ambient mode.
 */
package com.google.android.wearable;

public final class WearableSharedLib {
    private WearableSharedLib() {
    }

    public static int version() {
        return 1;
    }
}
