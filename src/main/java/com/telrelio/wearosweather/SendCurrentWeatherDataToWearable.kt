/*
 * Sends a current weather response to the watch along with the user's unit settings and saved
 * location. In the background it connects, reads two preference stores, builds one Data Layer item
 * at /currentweather and puts it as urgent. Once the put succeeds, it logs a weather_fetch event
 * through EventHelper. Only the first string argument is read, and a null there throws.
 */
package com.telrelio.wearosweather

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import androidx.preference.PreferenceManager
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.telrelio.wearosweather.shared.Global.EventHelper
import com.telrelio.wearosweather.shared.Global.Utils
import java.util.Date
import java.util.concurrent.TimeUnit

class SendCurrentWeatherDataToWearable(val context: Context) : AsyncTask<String, String, String>() {
    private val TAG = "SendWeatherDataToWearable"

    /**
     * Both preference fields are filled only after a successful connection and stay null
     * otherwise; the ?. calls below rely on that.
     */
    private var sharedPreferences: SharedPreferences? = null
    private var locationSharedPref: SharedPreferences? = null

    override fun doInBackground(vararg currentWeatherResponses: String?): String {

        val googleApiClient = GoogleApiClient.Builder(context).addApi(Wearable.API).build()
        val connectionResult = googleApiClient.blockingConnect(10, TimeUnit.SECONDS)
        val dataClient = Wearable.getDataClient(context)

        if (connectionResult.isSuccess) {
            if (googleApiClient.isConnected) {

                sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context)
                locationSharedPref = context.getSharedPreferences(Utils.preference_file_stock_items, Context.MODE_PRIVATE)


                val putDataMapRequest = PutDataMapRequest.create("/currentweather")
                putDataMapRequest.dataMap.putString(
                    Utils.currentWeatherData,
                    currentWeatherResponses[0]!!
                )

                // Unit choices come from the default preferences under the keys speed and
                // temperature; an unset key is sent as an empty string.
                putDataMapRequest.dataMap.putString(Utils.speed_measurement, sharedPreferences?.getString("speed",""))
                putDataMapRequest.dataMap.putString(Utils.temperature_measurement, sharedPreferences?.getString("temperature",""))
                // City and country come from a separate private preferences file, read with the
                // same keys that label them in the data map.
                putDataMapRequest.dataMap.putString(Utils.cityName, locationSharedPref?.getString(Utils.cityName,""))
                putDataMapRequest.dataMap.putString(Utils.countryName, locationSharedPref?.getString(Utils.countryName,""))

                putDataMapRequest.dataMap.putString(
                    Utils.current_timestamp,
                    Date().time.toString()
                )

                val putDataRequest = putDataMapRequest.asPutDataRequest()
                putDataRequest.setUrgent()
                val putDataTask = dataClient.putDataItem(putDataRequest)
                // The event is logged only when the put succeeds, never when connecting fails.
                putDataTask.addOnSuccessListener {
                    EventHelper.logEvent(context,"weather_fetch", 1)
                }
            }
        }

        googleApiClient.disconnect()
        return "Success"
    }
}
