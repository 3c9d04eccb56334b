/*
 * Receives Wearable Data Layer items and dispatches each changed item on its URI path. Weather,
 * warning and air-pollution payloads are forwarded to the UI as local broadcasts. Speed and
 * temperature units are stored in SharedPreferences before any broadcast is sent. Every broadcast
 * uses the same action, so a receiver tells payloads apart by which extra key is present. The
 * image path decodes eight assets, blocking until each one's file descriptor is ready.
 */
package com.telrelio.wearosweather

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Asset
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService

import com.telrelio.wearosweather.shared.Global.Utils

import java.io.InputStream

private const val TAG = "WeatherListenerService"

class CurrentWeatherListenerService : WearableListenerService() {

    /**
     * Reassigned at the start of every onDataChanged call. The !! uses below rely on that
     * assignment.
     */
    private var sharedPreferences: SharedPreferences? = null

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        sharedPreferences = this.getSharedPreferences(
            Utils.preference_file_stock_items,
            MODE_PRIVATE
        )

        // Only TYPE_CHANGED events are handled, so deleted items are ignored. Items with an
        // unmatched path are skipped without any action.
        dataEvents.forEach { event ->

            if (event.type == DataEvent.TYPE_CHANGED) {
                val path = event.dataItem.uri.path
                if ("/currentweather" == path) {
                    val dataMapItem = DataMapItem.fromDataItem(event.dataItem)

                    // DataMap.getString returns null for a missing key, and such nulls are passed
                    // on unchanged into the preferences and intent extras.
                    val currentWeatherData =
                        dataMapItem.dataMap.getString(Utils.currentWeatherData)
                    val cityName = dataMapItem.dataMap.getString(Utils.cityName)
                    val countryName = dataMapItem.dataMap.getString(Utils.countryName)

                    val speedMeasurementPreferences =
                        dataMapItem.dataMap.getString(Utils.speed_measurement)
                    val temperatureMeasurementPreferences =
                        dataMapItem.dataMap.getString(Utils.temperature_measurement)


                    // commit() writes synchronously, so the new units are stored before the
                    // broadcast below reaches the UI. Missing preferences make this throw instead of
                    // silently skipping the write.
                    sharedPreferences!!.edit().apply {
                        putString(Utils.speed_measurement, speedMeasurementPreferences)
                        putString(
                            Utils.temperature_measurement,
                            temperatureMeasurementPreferences
                        )
                    }.commit()

                    // This action string is shared by every broadcast in this service. The
                    // receiver reads whichever extra key it finds.
                    val currentWeatherIntent = Intent("currentWeatherIntentAction")
                    // Adds data to the intent
                    currentWeatherIntent.putExtra(
                        Utils.wearableCurrentWeatherData,
                        currentWeatherData
                    )
                    currentWeatherIntent.putExtra(Utils.cityName, cityName)
                    currentWeatherIntent.putExtra(Utils.countryName, countryName)

                    LocalBroadcastManager.getInstance(this).sendBroadcast(currentWeatherIntent)
                } else if ("/weatherimages" == path) {
                    // Exactly eight icons are expected, under the keys weatherIcon_0 through
                    // weatherIcon_7. A missing asset, or a decode that yields null, throws at the
                    // !! and ends the handling of the rest of this event batch.
                    val bitmapList = ArrayList<Bitmap>()

                    for (i in 0..7) {
                        val dataMapItem =
                            DataMapItem.fromDataItem(event.dataItem)
                        val asset = dataMapItem.dataMap.getAsset(Utils.weatherIcon + "_" + i)
                        bitmapList.add(loadBitmapFromAsset(asset)!!)
                    }

                    val currentWeatherIntent = Intent("currentWeatherIntentAction")
                    // The whole list of decoded bitmaps goes out in a single broadcast.
                    currentWeatherIntent.putExtra(Utils.wearableBitmap, bitmapList)

                    LocalBroadcastManager.getInstance(this).sendBroadcast(currentWeatherIntent)
                } else if ("/weatherpreferences" == path) {
                    val dataMapItem =
                        DataMapItem.fromDataItem(event.dataItem)

                    val speedMeasurementPreferences =
                        dataMapItem.dataMap.getString(Utils.speed_measurement)
                    val temperatureMeasurementPreferences =
                        dataMapItem.dataMap.getString(Utils.temperature_measurement)


                    // A preferences-only update stores the units and sends no broadcast, so the UI
                    // picks them up on its next read.
                    sharedPreferences!!.edit().apply {
                        putString(Utils.speed_measurement, speedMeasurementPreferences)
                        putString(
                            Utils.temperature_measurement,
                            temperatureMeasurementPreferences
                        )
                    }.commit()

                } else if ("/warningmessage" == path) {
                    val dataMapItem =
                        DataMapItem.fromDataItem(event.dataItem)

                    // The warning text is forwarded as is under the messageToWearable key.
                    val messageToWearable =
                        dataMapItem.dataMap.getString(Utils.messageToWearable)

                    val currentWeatherIntent = Intent("currentWeatherIntentAction")
                    currentWeatherIntent.putExtra(Utils.messageToWearable, messageToWearable)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(currentWeatherIntent)
                } else if ("/airpollution" == path) {
                    val dataMapItem =
                        DataMapItem.fromDataItem(event.dataItem)

                    // The forecast payload is read with the airPollutionData key, while the
                    // /currentairpollution branch below uses currentAirPollutionData. The extra
                    // key tells the receiver which of the two it got.
                    val airPollutionData =
                        dataMapItem.dataMap.getString(Utils.airPollutionData)

                    val currentWeatherIntent = Intent("currentWeatherIntentAction")
                    currentWeatherIntent.putExtra(Utils.airPollutionData, airPollutionData)

                    LocalBroadcastManager.getInstance(this).sendBroadcast(currentWeatherIntent)
                } else if ("/currentairpollution" == path) {
                    val dataMapItem =
                        DataMapItem.fromDataItem(event.dataItem)
                    val airPollutionData =
                        dataMapItem.dataMap.getString(Utils.currentAirPollutionData)

                    val currentWeatherIntent = Intent("currentWeatherIntentAction")
                    currentWeatherIntent.putExtra(
                        Utils.currentAirPollutionData,
                        airPollutionData
                    )

                    LocalBroadcastManager.getInstance(this).sendBroadcast(currentWeatherIntent)
                }
            }
        }
    }

    /**
     * Tasks.await blocks the calling thread until the Data Layer returns the file descriptor, and
     * it throws if called on the main thread. Here it is called from onDataChanged.
     */
    fun loadBitmapFromAsset(asset: Asset): Bitmap? {

        // convert asset into a file descriptor and block until it's ready
        val assetInputStream: InputStream? =
            Tasks.await(Wearable.getDataClient(this).getFdForAsset(asset))
                ?.inputStream

        // Returns null when no stream was obtained. BitmapFactory.decodeStream also returns null
        // when the bytes cannot be decoded.
        assetInputStream?.let {
            return BitmapFactory.decodeStream(it)
        }
        return null
    }
}
