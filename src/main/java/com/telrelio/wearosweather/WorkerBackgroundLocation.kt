/*
 * WorkManager worker that finds the device's location once and reverse-geocodes it to a city and
 * country. It saves the coordinates and both names in shared preferences, then announces the place
 * by local broadcast. doWork first asks the fused provider for the last known location on the
 * AsyncTask thread pool, where the result is geocoded directly. If that task fails or gives null,
 * it registers high-accuracy updates instead, and their callback repeats the geocode, save and
 * broadcast, then unregisters itself. Both paths write the shared mLocation field. doWork returns
 * success as soon as the listener is attached, before any of this finishes.
 */
package com.telrelio.wearosweather

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.telrelio.wearosweather.shared.Global
import java.util.Locale

/**
 * context is kept as a property because both listeners use it after doWork has returned.
 */
class WorkerBackgroundLocation(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    private val TAG = "MyWorker"

    /**
     * Set in doWork; the update callback uses it to remove itself after the first fix.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Holds the fix from whichever path delivered it; both geocoding blocks read coordinates from
     * here rather than from their own result.
     */
    private var mLocation: Location? = null
    /**
     * The same callback instance is passed to requestLocationUpdates and to removeLocationUpdates,
     * so removal matches the registration.
     */
    private var mLocationCallback: LocationCallback? = null

    private var mContext: Context? = null
    private var sharedPreferences: SharedPreferences? = null

    //Update interval in milliseconds
    private val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 1000

    //Fastest update interval in milliseconds
    private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2

    override fun doWork(): Result {

        // Define a listener that responds to location updates
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // One fix is enough, so the updates stop at the first.
                mFusedLocationClient?.removeLocationUpdates(this)
                mLocation = locationResult.lastLocation
                // Reverse geocoding is a blocking lookup, so these callbacks run on a background
                // executor rather than the main looper.
                val geocoder: Geocoder = Geocoder(context, Locale.getDefault())

                // The intent action and the extra key are both Global.Utils.locationName, so
                // receivers of that action read the place text under that key.
                val localIntent = Intent(Global.Utils.locationName)

                try {
                    // Without a geocoder backend, only raw coordinates are broadcast, e.g. "Lat:
                    // 51.5, Long:-0.12", and nothing is saved to preferences.
                    if (Geocoder.isPresent()) {
                        // Asks for at most one address. An empty list makes the [0] index throw,
                        // and a null locality or country name throws on assignment to String; the
                        // catch below handles all of these.
                        val addressList: List<Address> = geocoder.getFromLocation(
                            mLocation?.latitude!!,
                            mLocation?.longitude!!, 1
                        )

                        val cityName: String = addressList[0].locality
                        val countryName: String = addressList[0].countryName

                        sharedPreferences =
                            context.getSharedPreferences(
                                Global.Utils.preference_file_stock_items,
                                Context.MODE_PRIVATE
                            )

                        // commit writes synchronously, which is acceptable on this background
                        // thread. Coordinates are stored as decimal strings, e.g. "51.5".
                        sharedPreferences?.edit()!!.apply {
                            putString(Global.Utils.latitude, "${mLocation?.latitude}")
                            putString(Global.Utils.longitude, "${mLocation?.longitude}")
                            putString(Global.Utils.cityName, cityName)
                            putString(Global.Utils.countryName, countryName)

                            commit()
                        }

                        localIntent.putExtra(
                            Global.Utils.locationName,
                            "$cityName, $countryName"
                        )

                    } else {
                        localIntent.putExtra(
                            Global.Utils.locationName,
                            "Lat: ${mLocation?.latitude!!}," +
                                    " Long:${mLocation?.longitude}"
                        )
                    }

                } catch (exception: Exception) {
                    // Failures, including geocoder I/O errors, are only printed. The broadcast
                    // after this block is still sent, with no place extra if the failure came
                    // before putExtra.
                    exception.printStackTrace()
                }

                // When the localBroadcastManager sends the broadcast
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent)

            }
        }

        // Requests a fix every 1000 ms, with 500 ms as the fastest rate; the callback stops after
        // the first fix anyway.
        val mLocationRequest = LocationRequest()
        mLocationRequest.interval = UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest.fastestInterval =
            FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        // A missing location permission makes these calls throw SecurityException. It is
        // swallowed, so no location is found and doWork still reports success.
        try {
            // The cached last fix is tried first because it returns without waiting for the
            // hardware.
            mFusedLocationClient!!.lastLocation
                .addOnCompleteListener(AsyncTask.THREAD_POOL_EXECUTOR,
                    OnCompleteListener<Location> {

                        // A failed task, or a null result when no fix is cached, falls through to
                        // live updates.
                        if (it.isSuccessful && it.result != null) {
                            mLocation = it.result

                            val geocoder: Geocoder = Geocoder(context, Locale.getDefault())

                            val localIntent = Intent(Global.Utils.locationName)

                            try {
                                if (Geocoder.isPresent()) {
                                    val addressList: List<Address> = geocoder.getFromLocation(
                                        mLocation?.latitude!!,
                                        mLocation?.longitude!!, 1
                                    )

                                    val cityName: String = addressList[0].locality
                                    val countryName: String = addressList[0].countryName

                                    sharedPreferences =
                                        context.getSharedPreferences(
                                            Global.Utils.preference_file_stock_items,
                                            Context.MODE_PRIVATE
                                        )

                                    sharedPreferences?.edit()!!.apply {
                                        putString(Global.Utils.latitude, "${mLocation?.latitude}")
                                        putString(Global.Utils.longitude, "${mLocation?.longitude}")
                                        putString(Global.Utils.cityName, cityName)
                                        putString(Global.Utils.countryName, countryName)

                                        commit()
                                    }

                                    localIntent.putExtra(
                                        Global.Utils.locationName,
                                        "$cityName, $countryName"
                                    )

                                } else {
                                    localIntent.putExtra(
                                        Global.Utils.locationName,
                                        "Lat: ${mLocation?.latitude!!}," +
                                                " Long:${mLocation?.longitude}"
                                    )
                                }

                                // When the localBroadcastManager sends the broadcast
                                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent)

                            } catch (exception: Exception) {
                                exception.printStackTrace()
                            }

                        } else {

                            try {
                                // Updates are delivered on a background executor because the
                                // worker thread has no looper of its own; the callback keeps
                                // running after doWork returns, until its first fix removes it.
                                mFusedLocationClient!!.requestLocationUpdates(
                                    mLocationRequest, AsyncTask.THREAD_POOL_EXECUTOR,
                                    mLocationCallback
                                )
                            } catch (unlikely: SecurityException) {
// Permission unlikely
                            }
                        }
                    })

        } catch (unlikely: SecurityException) {

        }

        // Success only means the listener was attached; the lookup, saving and broadcast finish
        // later on pool threads.
        return Result.success()
    }
}
