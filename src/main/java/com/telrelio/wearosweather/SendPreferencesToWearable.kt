/*
 * Pushes the user's speed and temperature unit choices to the paired wearable as an urgent data
 * item at path "/weatherpreferences". doInBackground connects a GoogleApiClient with a blocking
 * call of up to 10 seconds, so it must run as an executed AsyncTask. When connected, it puts both
 * units and the current time in milliseconds into the data map and hands the map to the data
 * client. The client is disconnected on every path, and "Success" is always returned.
 */
package com.telrelio.wearosweather

import android.content.Context
import android.os.AsyncTask
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.telrelio.wearosweather.shared.Global
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Sends shared preferences from mobile device to its paired Android Wear device
 */
class SendPreferencesToWearable(val context: Context, val speedPreference: String, val temperaturePreference: String) :
    AsyncTask<Void, String, String>() {

    private val TAG = "SendWeatherDataToWear"

    override fun doInBackground(vararg nothing: Void): String {
        val apiClient =
            GoogleApiClient.Builder(context).addApi(Wearable.API).build()
        val connectionResult = apiClient.blockingConnect(10, TimeUnit.SECONDS)
        val dataClient = Wearable.getDataClient(context)

        if (connectionResult.isSuccess) {
            if (apiClient.isConnected) {

                val req = PutDataMapRequest.create("/weatherpreferences")
                val data = req.dataMap

                data.putString(Global.Utils.speed_measurement, speedPreference)
                data.putString(Global.Utils.temperature_measurement, temperaturePreference)
                // Without this changing value, resending the same two units would leave the data
                // item unchanged, and the wearable would see no update.
                data.putString(Global.Utils.current_timestamp, Date().time.toString())

                // Urgent items are sent straight away rather than held for a batched sync.
                req.setUrgent()

                // sending data through data client
                val putTask = dataClient.putDataItem(req.asPutDataRequest())
                putTask.addOnSuccessListener {

                }
            }
        }
        apiClient.disconnect()
        return "Success"
    }

}
