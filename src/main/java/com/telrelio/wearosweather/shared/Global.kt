package com.telrelio.wearosweather.shared

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

/**
 * Names and settings that the phone and the watch halves share: the keys of the shared
 * preferences, the data-layer maps and the intent extras, and the web API's addresses.
 */
class Global {

    /**
     * Constants are reached as Global.Utils.name from both halves.
     */
    class Utils {
        companion object {
            // Shared preferences file and the place stored in it
            const val preference_file_stock_items = "preference_file_stock_items"
            const val latitude = "latitude"
            const val longitude = "longitude"
            const val cityName = "cityName"
            const val countryName = "countryName"
            /**
             * This is also the action of the local broadcast that carries the place's name to the
             * location tab.
             */
            const val locationName = "locationName"

            // Data-layer map keys
            const val current_timestamp = "current_timestamp"
            const val currentWeatherData = "currentWeatherData"
            const val currentAirPollutionData = "currentAirPollutionData"
            const val airPollutionData = "airPollutionData"
            const val messageToWearable = "messageToWearable"
            const val weatherIcon = "weatherIcon"
            /**
             * These two are also the keys under which the watch stores the units in its
             * preferences file.
             */
            const val speed_measurement = "speed_measurement"
            const val temperature_measurement = "temperature_measurement"

            // Local broadcast and forecast page extras
            const val wearableCurrentWeatherData = "wearableCurrentWeatherData"
            /**
             * Used for the icon list both in the broadcast and in the temperature page's extras.
             */
            const val wearableBitmap = "wearableBitmap"
            const val measurementType = "measurementType"
            const val measurementArray = "measurementArray"
            const val datesArray = "datesArray"
            const val minArray = "minArray"
            const val maxArray = "maxArray"

            /** Scheme and host of the weather and air pollution API; a run may point it elsewhere. */
            var weatherApiAddress = "https://api.openweathermap.org"

            /** Scheme and host that the weather icons are downloaded from. */
            var weatherIconAddress = "http://openweathermap.org"

            @Suppress("DEPRECATION")
            fun isOnline(context: Context): Boolean {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                return connectivityManager.activeNetworkInfo?.isConnected == true
            }
        }
    }

    class EventHelper {
        companion object {
            /**
             * Only writes to the log, tagged EventHelper, as "package: name = value".
             */
            fun logEvent(context: Context, name: String, value: Int) {
                Log.i("EventHelper", "${context.packageName}: $name = $value")
            }
        }
    }
}
