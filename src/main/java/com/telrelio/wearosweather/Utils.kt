/*
 * Checks whether the device can supply a location, counting either the GPS provider or the network
 * provider as enough.
 */
package com.telrelio.wearosweather

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager

class Utils {

    companion object {
        @SuppressLint("NewApi")
        fun isLocationEnabled(context: Context): Boolean {
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Short-circuits: the network provider is checked only when GPS is off.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER
                    )
        }
    }
}
