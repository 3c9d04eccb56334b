package com.telrelio.wearosweather

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.telrelio.wearosweather.shared.Global
import openweathermap.OpenWeatherMapStub
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the tests share: the app, the web API stand-in, and waiting for the app's threads. */
object TestSupport {

    val app get() = RuntimeEnvironment.getApplication()

    /** Starts the web API stand-in on a free loopback port and points the app at it. */
    fun startWebApi(): OpenWeatherMapStub = OpenWeatherMapStub(0).also {
        // The app's web API address is pointed at this local server, so its requests never leave
        // loopback.
        Global.Utils.weatherApiAddress = it.address()
        // The server also answers /img/wn/ icon paths, so icons are fetched from the same address.
        Global.Utils.weatherIconAddress = it.address()
    }

    fun grantLocationPermission() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    /** The place as the phone's location worker stores it. */
    fun storePlace(latitude: Double, longitude: Double, city: String, country: String) {
        app.getSharedPreferences(Global.Utils.preference_file_stock_items, Context.MODE_PRIVATE).edit()
            .putString(Global.Utils.latitude, "$latitude").putString(Global.Utils.longitude, "$longitude")
            .putString(Global.Utils.cityName, city).putString(Global.Utils.countryName, country).commit()
    }

    /** Collects what the watch's listener service broadcasts to the watch's screens. */
    fun watchBroadcasts(): MutableList<Intent> {
        val received = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received.add(intent)
            }
        }, IntentFilter("currentWeatherIntentAction"))
        // The list fills later, on the main looper, as each broadcast is delivered; read it only
        // after waiting.
        return received
    }

    /** Runs the main looper, while the background threads and the web API work, until [done]. */
    fun waitUntil(done: () -> Boolean) {
        // 1500 tries, each sleeping 20 ms, is about 30 s before the test fails.
        repeat(1500) {
            // Robolectric runs posted main-thread work only when the looper is idled, so the views
            // change only here.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }
}
