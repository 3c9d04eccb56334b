/*
 * Sends a text message to the paired wearable as an urgent data item at path "/warningmessage",
 * running off the main thread as an AsyncTask. doInBackground blocks for up to 10 seconds
 * connecting a GoogleApiClient. Only when connected does it put the message and a timestamp
 * through the data client. It then disconnects and returns "Success" on every path.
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
 * Sends message from mobile device to its paired Android Wear device
 */
class SendMessageToWearable(val context: Context, val message: String) : AsyncTask<Void, String, String>() {

    private val TAG = "SendWeatherDataToWear"

    override fun doInBackground(vararg nothing: Void): String {
        val apiClient =
            GoogleApiClient.Builder(context).addApi(Wearable.API).build()
        // This blocks the calling thread, so the task must be executed, not run on the main
        // thread.
        val connectionResult = apiClient.blockingConnect(10, TimeUnit.SECONDS)
        val dataClient = Wearable.getDataClient(context)

        if (connectionResult.isSuccess) {
            if (apiClient.isConnected) {

                val req = PutDataMapRequest.create("/warningmessage")
                val data = req.dataMap

                data.putString(Global.Utils.messageToWearable, message)
                // The timestamp makes each put differ, so a repeated message still counts as a
                // changed data item on the wearable.
                data.putString(Global.Utils.current_timestamp, Date().time.toString())

                req.setUrgent()

                // sending data through data client
                val putTask = dataClient.putDataItem(req.asPutDataRequest())
                putTask.addOnSuccessListener {

                }
            }
        }
        // Disconnect runs whether or not the connection succeeded.
        apiClient.disconnect()
        return "Success"
    }

}
