/*
 * Asks the paired device, through the Wearable data layer, to fetch current weather by writing a
 * data item at a fixed path. The current time in milliseconds goes into the item so each request
 * differs from the last. The method returns "Success" right after queuing the write, before it
 * completes.
 */
package com.telrelio.wearosweather

import android.content.Context
import android.os.AsyncTask

import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

import com.telrelio.wearosweather.shared.Global.Utils.Companion.current_timestamp

import java.util.Date

class RequestFetchFromPhoneTask(val context: Context) : AsyncTask<String, String, String>(){

    val TAG = "SendDataToPhone"
    override fun doInBackground(vararg params: String?): String {
        val dataClient = Wearable.getDataClient(context)
        // Create a DataMap object and send it to the data layer
        val putDataMapRequest = PutDataMapRequest.create("/fetchcurrentweather")
        putDataMapRequest.dataMap.putString(current_timestamp, Date().time.toString())
        val request = putDataMapRequest.asPutDataRequest()
        // Marks the item to sync at once rather than be batched.
        request.setUrgent()

        val task = dataClient.putDataItem(request)
        task.addOnSuccessListener {

        }
        return "Success"
    }
}
