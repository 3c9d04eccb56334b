/*
 * Pushes one air pollution response string from the phone to a paired watch as a Wearable Data
 * Layer item at /airpollution, stamped with the send time. It runs as an AsyncTask because
 * connecting blocks. Callers pass the response as the first execute argument, and the connection
 * is closed at the end on every path that returns.
 */
package com.telrelio.wearosweather

import android.content.Context
import android.os.AsyncTask
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.telrelio.wearosweather.shared.Global.Utils
import java.util.Date
import java.util.concurrent.TimeUnit

class SendAirPollutionDataToWearable(val context: Context) : AsyncTask<String, String, String>() {

    override fun doInBackground(vararg airpollutionResponses: String?): String {

        val googleApiClient = GoogleApiClient.Builder(context).addApi(Wearable.API).build()
        // Waits up to 10 seconds; if the connection fails or times out, nothing is sent.
        val connectionResult = googleApiClient.blockingConnect(10, TimeUnit.SECONDS)
        val dataClient = Wearable.getDataClient(context)

        if (connectionResult.isSuccess) {
            if (googleApiClient.isConnected) {
                val putDataMapRequest = PutDataMapRequest.create("/airpollution")
                // Only the first argument is used, and a null there throws at the !!.
                putDataMapRequest.dataMap.putString(
                    Utils.airPollutionData,
                    airpollutionResponses[0]!!
                )
                putDataMapRequest.dataMap.putString(
                    Utils.current_timestamp,
                    Date().time.toString()
                )

                val putDataRequest = putDataMapRequest.asPutDataRequest()
                putDataRequest.setUrgent()
                val putDataTask = dataClient.putDataItem(putDataRequest)
                putDataTask.addOnSuccessListener {}
            }
        }

        googleApiClient.disconnect()
        return "Success"
    }
}
