/*
 * Runs as a started, unbound service that subscribes to high-accuracy location updates and, for
 * every update, fetches a one-call weather report for that position and sends it to the wearable.
 * The raw response string goes unchanged to SendCurrentWeatherDataToWearable. It is then parsed
 * with Gson to collect one icon code per day, which DownloadIconsTask turns into bitmaps for the
 * wearable. Both lateinit fields are assigned in onStartCommand before requestLocationUpdates
 * registers the callback, so the callback never sees them uninitialised.
 */
package com.telrelio.wearosweather

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.telrelio.wearosweather.shared.Global
import com.telrelio.wearosweather.shared.json.CurrentWeatherJSON

class BackgroundLocationService : Service(){

    private lateinit var mLocationCallback: LocationCallback
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Returning null means clients cannot bind; the service is only ever started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        val mLocationRequest = LocationRequest()
        // A fastest interval of 0 and a smallest displacement of 0 mean updates are throttled
        // neither by rate nor by distance moved.
        mLocationRequest.fastestInterval = 0

        mLocationRequest.smallestDisplacement = 0F

        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        // The callback is registered on the main looper, so this body and the Volley listeners it
        // creates run on the main thread.
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {

                val queue = Volley.newRequestQueue(this@BackgroundLocationService)

                // Latitude and longitude are taken from the first location in the delivered batch.
                val url = "${Global.Utils.weatherApiAddress}/data/2.5/onecall?lat=${locationResult?.locations?.get(0)?.latitude}&lon=${locationResult?.locations?.get(0)?.longitude}&exclude=alerts&appid=YOUR_OPENWEATHERMAP_API_KEY"

                // Request a string response from the provided URL.
                val stringRequest = StringRequest(Request.Method.GET, url, Response.Listener<String> { response ->

                            //Sends current weather data to wearable
                            SendCurrentWeatherDataToWearable(this@BackgroundLocationService).execute(response)

                            //Collects the daily weather icon ids
                            val gson = Gson()
                            val dailyWeather = gson.fromJson(response, CurrentWeatherJSON::class.java)
                            val listDaily = dailyWeather.daily
                            val iconList = ArrayList<String>()
                            // Only the first weather entry of each day contributes an icon, so
                            // iconList has one code per day, in the same order as daily.
                            for (i in 0 until listDaily.size) {
                                val item = dailyWeather.daily[i].weather[0].icon
                                iconList.add(item)
                            }
                            //Downloads the Icons here.
                            DownloadIconsTask(this@BackgroundLocationService).execute(iconList)


                        },
                        Response.ErrorListener { })
                // Add the request to the RequestQueue.
                queue.add(stringRequest)
            }
        }

        // Each onStartCommand builds a new callback and registers it with this request.
        fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper())

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again with a null intent.
        return Service.START_STICKY
    }
}
