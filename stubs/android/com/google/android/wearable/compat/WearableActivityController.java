/*
 * Stand-in for the watch's system library (com.google.android.wearable), which AmbientModeSupport
 * calls and which is not served as a library: a plain controller that never enters ambient mode.
 */
package com.google.android.wearable.compat;

import android.app.Activity;
import android.os.Bundle;
import java.io.FileDescriptor;
import java.io.PrintWriter;

public class WearableActivityController {
    private final String tag;

    /**
     * Activity and callback are ignored here; the real controller calls back on ambient changes.
     */
    public WearableActivityController(String tag, Activity activity, AmbientCallback callback) {
        this.tag = tag;
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void setAmbientEnabled() {
    }

    public void setAmbientOffloadEnabled(boolean enabled) {
    }

    public void setAutoResumeEnabled(boolean enabled) {
    }

    public boolean isAmbient() {
        return false;
    }

    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + tag + ": not ambient");
    }

    public static class AmbientCallback {
        public void onEnterAmbient(Bundle ambientDetails) {
        }

        public void onExitAmbient() {
        }

        public void onUpdateAmbient() {
        }

        public void onInvalidateAmbientOffload() {
        }
    }
}
