/*
 * Packs a list of bitmaps into one Data Layer item at /weatherimages. Each bitmap is encoded as
 * PNG and attached as an Asset under a key ending in its list index. A timestamp is added and the
 * item is marked urgent before it is put. Only the first list passed to execute is read.
 */
package com.telrelio.wearosweather

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.Asset
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.telrelio.wearosweather.shared.Global.Utils
import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.concurrent.TimeUnit

class SendIconsToWearable(val context: Context) : AsyncTask<ArrayList<Bitmap>, String, String>() {
    private val TAG = "SendWeatherDataToWear"

    override fun doInBackground(vararg bitmapsList: ArrayList<Bitmap>): String {
        val bitmaps = bitmapsList[0]
        val n = bitmaps.size
        val googleApiClient = GoogleApiClient.Builder(context).addApi(Wearable.API).build()
        val connectionResult = googleApiClient.blockingConnect(10, TimeUnit.SECONDS)
        val dataClient = Wearable.getDataClient(context)

        if (connectionResult.isSuccess) {
            if (googleApiClient.isConnected) {

                val putDataMapRequest = PutDataMapRequest.create("/weatherimages")
                // Keys are the base key, an underscore and the index, so three bitmaps give
                // suffixes _0, _1 and _2. An empty list sends only the timestamp.
                for (i in 0 until n) {
                    val bitmap = bitmaps[i]
                    val asset = createAssetFromBitmap(bitmap)
                    putDataMapRequest.dataMap.putAsset(Utils.weatherIcon+"_"+i, asset)
                }

                putDataMapRequest.dataMap.putString(
                    Utils.current_timestamp,
                    Date().time.toString()
                )

                // Set before conversion so the built request carries the urgency.
                putDataMapRequest.setUrgent()
                val putDataRequest = putDataMapRequest.asPutDataRequest()
                val putDataTask = dataClient.putDataItem(putDataRequest)
                putDataTask.addOnSuccessListener {

                }

            }
        }

        googleApiClient.disconnect()
        return "Success"
    }

    private fun createAssetFromBitmap(bitmap: Bitmap): Asset {
        val byteStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect. The encoded bytes stay in
        // memory until they are wrapped as an Asset.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream)
        return Asset.createFromBytes(byteStream.toByteArray())
    }
}
