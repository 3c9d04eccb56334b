/*
 * Keeps the location tab's text current through a receiver that is live only between onStart and
 * onStop, so names broadcast while the tab is stopped are lost. On every resume, the permission
 * and location-enabled checks decide between two paths. If both pass, it starts a lookup and the
 * service. If either fails, it shows the enable-location text.
 */
package com.telrelio.wearosweather

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.telrelio.wearosweather.shared.Global

/**
 * The location tab: finds the place with [WorkerBackgroundLocation], keeps the weather coming with
 * [BackgroundLocationService], and shows the place that the worker broadcasts.
 */
class LocationFragment : Fragment(R.layout.fragment_location) {

    private val locationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // view is null once the fragment's view is gone, and the safe calls then drop the
            // name; the broadcast's action and its extra share the same key.
            view?.findViewById<TextView>(R.id.location_text)?.text =
                intent.getStringExtra(Global.Utils.locationName)
        }
    }

    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(locationReceiver, IntentFilter(Global.Utils.locationName))
    }

    // Checked on each resume, so the place is looked up once the permission is granted.
    override fun onResume() {
        super.onResume()
        val context = requireContext()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED && Utils.isLocationEnabled(context)
        ) {
            // A new one-time request is enqueued on each resume while the checks pass, so
            // returning to the tab looks the place up again.
            WorkManager.getInstance(context)
                .enqueue(OneTimeWorkRequest.from(WorkerBackgroundLocation::class.java))
            context.startService(Intent(context, BackgroundLocationService::class.java))
        } else {
            requireView().findViewById<TextView>(R.id.location_text).setText(R.string.enable_location)
        }
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(locationReceiver)
        super.onStop()
    }
}
