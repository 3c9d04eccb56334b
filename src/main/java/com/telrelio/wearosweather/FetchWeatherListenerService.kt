/*
 * Listens on the phone for wearable data items at /fetchcurrentweather and answers with weather
 * and air-quality data for a location saved in shared preferences. When the phone is online and
 * fine location is granted, checkLocationPermission chains three HTTP calls on one Volley queue:
 * the one-call weather report, current air pollution, then the pollution forecast. Each result is
 * forwarded to the wearable by its own sender task, and the weather result also triggers an icon
 * download. When internet, permission or a saved latitude is missing, the wearable gets a text
 * message instead. locationSuccessListener offers the same weather-and-icons fetch for a Location
 * supplied by a caller.
 */
package com.telrelio.wearosweather

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.WearableListenerService
import com.google.gson.Gson
import com.telrelio.wearosweather.shared.Global
import com.telrelio.wearosweather.shared.json.CurrentWeatherJSON

class FetchWeatherListenerService : WearableListenerService() {

    private val TAG = "WeatherListenerService"

    private val URL_CURRENT_WEATHER =
        "https://api.openweathermap.org/data/2.5/onecall?lat=33.441792&lon=-94.037689&exclude=alerts&appid=YOUR_OPENWEATHERMAP_API_KEY"
    private val MY_PERMISSIONS_REQUEST_LOCATION = 99
    private val URL_ICON = "http://openweathermap.org/img/wn/10d@2x.png"
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var sharedPreferences: SharedPreferences? = null
    private var mLocationManager: LocationManager? = null
    private var locationCallback: LocationCallback? = null
    private var mLocationCallback: LocationCallback? = null

    /**
     * Null locations are ignored, and so is any fix whose accuracy radius exceeds 100 metres. For
     * example, accuracy 150 is dropped, while 80 or exactly 100 goes ahead.
     */
    var locationSuccessListener: OnSuccessListener<Location> =
        OnSuccessListener { location ->
            location?.let { if (!(it.accuracy > 100)) {
                // A fresh queue is made for each accepted fix and stopped in both listeners, so
                // its dispatcher threads end after the single answer.
                val queue = Volley.newRequestQueue(this@FetchWeatherListenerService)
                // Request a string response from the provided URL.
                val stringRequest = StringRequest(Request.Method.GET,
                    "${Global.Utils.weatherApiAddress}/data/2.5/onecall?lat=${it.latitude}&lon=${it.longitude}&exclude=alerts&appid=YOUR_OPENWEATHERMAP_API_KEY",
                    Response.Listener<String> { response ->
                        queue.stop()
                        SendCurrentWeatherDataToWearable(this@FetchWeatherListenerService).execute(
                            response
                        )

                        //Sends the Daily Icons here.
                        val gson = Gson()
                        val dailyWeather =
                            gson.fromJson(response, CurrentWeatherJSON::class.java)
                        val listDaily = dailyWeather.daily
                        val iconList = ArrayList<String>()
                        // One icon code per day, taken from that day's first weather entry, in
                        // daily order.
                        for (i in 0 until listDaily.size) {
                            val item = dailyWeather.daily[i].weather[0].icon
                            iconList.add(item)
                        }

                        DownloadIconsTask(this@FetchWeatherListenerService).execute(iconList)



                    },
                    Response.ErrorListener { queue.stop() }
                )
                // Add the request to the RequestQueue.
                queue.add(stringRequest)
            } }
        }


    /**
     * Only TYPE_CHANGED events whose item path is exactly /fetchcurrentweather are handled; every
     * matching event starts a full fetch.
     */
    override fun onDataChanged(dataEvents: DataEventBuffer) {
        for (event in dataEvents) {
            if (event.type == DataEvent.TYPE_CHANGED) {
                val item: DataItem = event.dataItem

                if ("/fetchcurrentweather" == item.uri.path) {
                    // Connectivity is checked first, so an offline phone replies "Please enable
                    // internet." without looking at permissions.
                    if (Global.Utils.isOnline(this)) { //FIRE API CALL
                        // checkLocationPermission both checks and starts the fetch. When it
                        // returns false it has already sent its own permission text, and this line
                        // sends "Please Enable Location" after it.
                        if (!checkLocationPermission()){
                            SendMessageToWearable(
                                this,
                                "Please Enable Location"
                            ).execute()
                        }
                    } else {
                        SendMessageToWearable(
                            this,
                            "Please enable internet."
                        ).execute()
                    }
                }
            }
        }
    }

    /**
     * Returns true whenever the permission is granted, even if no location is saved. The requests
     * complete asynchronously after it returns.
     */
    fun checkLocationPermission() : Boolean {

        val hasPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        if (!hasPermission) SendMessageToWearable(
            this,
            "Please enable location or give the app the permission in the settings."
        ).execute()
        else {
            // Coordinates are stored as strings; a missing key reads back as the "" default.
            sharedPreferences = getSharedPreferences(Global.Utils.preference_file_stock_items,
                MODE_PRIVATE
            )
            val latitude = sharedPreferences?.getString(Global.Utils.latitude, "")
            val longitude = sharedPreferences?.getString(Global.Utils.longitude, "")

            // Only latitude is tested here; without a saved latitude, the setup message at the
            // else branch is sent instead of any request.
            if (latitude != ""){

                // A single queue carries all three requests and is stopped after the forecast
                // answer or at the first error, which ends the chain.
                val queue = Volley.newRequestQueue(this)

                // This first listener does not stop the queue, because the pollution calls still
                // need it.
                val stringRequestPhoneLocally = StringRequest(Request.Method.GET,
                    "${Global.Utils.weatherApiAddress}/data/2.5/onecall?lat=${latitude}&lon=${longitude}&exclude=alerts&appid=YOUR_OPENWEATHERMAP_API_KEY",
                    Response.Listener<String> { response ->

                        SendCurrentWeatherDataToWearable(this@FetchWeatherListenerService).execute(
                            response
                        )

                        //Sends the Daily Icons here.
                        val gson = Gson()
                        val dailyWeather =
                            gson.fromJson(response, CurrentWeatherJSON::class.java)
                        val listDaily = dailyWeather.daily
                        val iconList = ArrayList<String>()
                        for (i in 0 until listDaily.size) {
                            val item = dailyWeather.daily[i].weather[0].icon
                            iconList.add(item)
                        }

                        // The icon download runs on its own background task, independent of the
                        // queue, so it overlaps with the pollution requests.
                        DownloadIconsTask(this@FetchWeatherListenerService).execute(
                            iconList
                        )

                        //AIR POLLUTION CALL
                        val currentAirPollution =
                            StringRequest(Request.Method.GET,
                                "${Global.Utils.weatherApiAddress}/data/2.5/air_pollution?lat=${latitude}&lon=${longitude}&appid=YOUR_OPENWEATHERMAP_API_KEY",
                                Response.Listener<String> { response ->

                                    SendCurrentAirPollutionDataToWearable(this@FetchWeatherListenerService).execute(
                                        response
                                    )

                                    // The forecast call is queued from inside the
                                    // current-pollution callback, so the three requests run
                                    // strictly one after another on the same queue, which stops
                                    // after the last answer or the first error.
                                    val forecastAirPollution =
                                        StringRequest(Request.Method.GET,
                                            "${Global.Utils.weatherApiAddress}/data/2.5/air_pollution/forecast?lat=${latitude}&lon=${longitude}&appid=YOUR_OPENWEATHERMAP_API_KEY",
                                            Response.Listener<String> { response ->
                                                queue.stop()
                                                // The forecast goes through a different sender than
                                                // the current-pollution result, so the wearable can
                                                // tell the two apart.
                                                SendAirPollutionDataToWearable(this@FetchWeatherListenerService).execute(
                                                    response
                                                )

                                            },
                                            Response.ErrorListener { queue.stop() })

                                    queue.add(forecastAirPollution)
                                },
                                Response.ErrorListener { queue.stop() })

                        queue.add(currentAirPollution)

                    },
                    Response.ErrorListener { queue.stop() }
                )

                queue.add(stringRequestPhoneLocally)
            }

            else {
                // Reached when no latitude has been saved on the phone.
                SendMessageToWearable(
                    this,
                    "Please open the phone app and set up location."
                ).execute()
            }

            // True here only means the permission was granted, not that data was sent.
            return true
        }

        // The permission-missing message has already been sent at this point.
        return false
    }
}
