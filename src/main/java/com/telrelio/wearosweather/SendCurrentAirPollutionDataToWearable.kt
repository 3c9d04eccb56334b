/*
 * Sends current air pollution readings to the watch. The first string argument becomes a Data
 * Layer item at /currentairpollution, together with the send time. The connect call blocks, so the
 * work runs in doInBackground. The client is disconnected on every path that returns, whether or
 * not anything was sent.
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

class SendCurrentAirPollutionDataToWearable(val context: Context) : AsyncTask<String, String, String>() {

    override fun doInBackground(vararg airpollutionResponses: String?): String {

        val googleApiClient = GoogleApiClient.Builder(context).addApi(Wearable.API).build()
        val connectionResult = googleApiClient.blockingConnect(10, TimeUnit.SECONDS)
        val dataClient = Wearable.getDataClient(context)

        if (connectionResult.isSuccess) {
            if (googleApiClient.isConnected) {
                val putDataMapRequest = PutDataMapRequest.create("/currentairpollution")
                putDataMapRequest.dataMap.putString(
                    Utils.currentAirPollutionData,
                    airpollutionResponses[0]!!
                )
                // The timestamp changes on every call, so the item differs each time. Because the
                // Data Layer skips unchanged items, this lets a repeated response still sync.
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
