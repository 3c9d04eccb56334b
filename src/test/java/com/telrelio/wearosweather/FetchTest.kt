/*
 * Runs the phone and watch halves together under Robolectric against the web API started by
 * startWebApi before each test. Every local broadcast is collected into received. Each test starts
 * a task or service, then polls with waitUntil until the expected extras or messages have arrived.
 * It then checks the broadcast contents and the units stored in the watch's preference file.
 */
package com.telrelio.wearosweather

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import androidx.preference.PreferenceManager
import com.android.volley.NetworkDispatcher
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.telrelio.wearosweather.TestSupport.app
import com.telrelio.wearosweather.TestSupport.grantLocationPermission
import com.telrelio.wearosweather.TestSupport.startWebApi
import com.telrelio.wearosweather.TestSupport.storePlace
import com.telrelio.wearosweather.TestSupport.waitUntil
import com.telrelio.wearosweather.TestSupport.watchBroadcasts
import com.telrelio.wearosweather.shared.Global.Utils
import openweathermap.OpenWeatherMapStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** P4, P5 and W2: the phone answering the watch through the data layer, and the watch's listener. */
@RunWith(RobolectricTestRunner::class)
class FetchTest {

    private lateinit var webApi: OpenWeatherMapStub
    private lateinit var received: MutableList<Intent>

    @Before
    fun start() {
        webApi = startWebApi()
        received = watchBroadcasts()
    }

    @After
    fun stop() = webApi.stop()

    /**
     * Takes the first broadcast holding the key, since different kinds of data arrive in different
     * broadcasts.
     */
    private fun extra(key: String) = received.firstNotNullOfOrNull { it.extras?.get(key) }

    private fun messages() = received.mapNotNull { it.getStringExtra(Utils.messageToWearable) }

    /**
     * Volley's NetworkDispatcher is a Thread subclass, so dispatchers are found among all live
     * threads.
     */
    private fun volleyThreads() = Thread.getAllStackTraces().keys.filter { it is NetworkDispatcher }.toSet()

    @Test
    fun watchRequestBringsWeatherIconsAndAirPollution() {
        grantLocationPermission()
        storePlace(48.85, 2.35, "Paris", "France")
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("speed", "km/h").putString("temperature", "Celsius").commit()

        // Threads alive before the request, so that only those the request starts are checked at
        // the end.
        val threadsBefore = volleyThreads()
        RequestFetchFromPhoneTask(app).execute()
        waitUntil {
            listOf(Utils.wearableCurrentWeatherData, Utils.wearableBitmap, Utils.currentAirPollutionData,
                Utils.airPollutionData).all { extra(it) != null }
        }

        // The answer names the stored latitude 48.85, written with four decimals.
        assertTrue((extra(Utils.wearableCurrentWeatherData) as String).contains("\"lat\":48.8500"))
        assertEquals("Paris", extra(Utils.cityName))
        assertEquals("France", extra(Utils.countryName))
        assertEquals(8, (extra(Utils.wearableBitmap) as List<*>).size)
        assertTrue((extra(Utils.airPollutionData) as String).contains("\"lon\":2.3500"))
        val watch = app.getSharedPreferences(Utils.preference_file_stock_items, Context.MODE_PRIVATE)
        // The speed set in the default preferences above has been copied to the watch's file under
        // speed_measurement.
        assertEquals("km/h", watch.getString(Utils.speed_measurement, null))
        (volleyThreads() - threadsBefore).forEach { it.join(5000) }
        assertEquals(emptySet<Thread>(), volleyThreads() - threadsBefore)
    }

    @Test
    fun watchRequestGetsAWarningWhenThePhoneCannotFetch() {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The current network info is kept so it can be restored after going offline.
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // Clears the collected broadcasts, runs one request and waits until exactly count warning
        // texts have come.
        fun request(count: Int): List<String> {
            received.clear()
            RequestFetchFromPhoneTask(app).execute()
            waitUntil { messages().size == count }
            return messages()
        }

        connectivity.setActiveNetworkInfo(null)
        assertEquals(listOf("Please enable internet."), request(1))

        connectivity.setActiveNetworkInfo(network)
        // With a network but no location permission, two warnings arrive, in this order.
        assertEquals(listOf("Please enable location or give the app the permission in the settings.",
            "Please Enable Location"), request(2))

        grantLocationPermission()
        // With permission but no stored place, a single warning asks for setup on the phone.
        assertEquals(listOf("Please open the phone app and set up location."), request(1))

        // The test expects an empty icon list to end in an "Error" toast.
        DownloadIconsTask(app).execute(ArrayList())
        waitUntil { ShadowToast.getTextOfLatestToast() == "Error" }
    }

    @Test
    fun backgroundServicePushesWeatherAndIconsOnEachFix() {
        grantLocationPermission()
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The service is created and started by hand with start id 1; the simulated GPS fix below
        // should then push weather and icons.
        Robolectric.buildService(BackgroundLocationService::class.java).create().startCommand(0, 1)

        shadowOf(locationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = -33.87; longitude = 151.21 })
        waitUntil { extra(Utils.wearableCurrentWeatherData) != null && extra(Utils.wearableBitmap) != null }

        // No place was stored, so the latitude -33.87 can only have come from the simulated fix.
        assertTrue((extra(Utils.wearableCurrentWeatherData) as String).contains("\"lat\":-33.8700"))
    }

    @Test
    fun watchListenerStoresUnitsAndBroadcastsMessagesOnly() {
        // A data item at a path the watch listener does not know, which must produce no broadcast.
        Wearable.getDataClient(app).putDataItem(PutDataMapRequest.create("/unknown").asPutDataRequest())
        SendPreferencesToWearable(app, "km/h", "Fahrenheit").execute()
        SendMessageToWearable(app, "Hello").execute()
        waitUntil { messages().isNotEmpty() }

        assertEquals(listOf("Hello"), messages())
        // Only the message produced a broadcast; the unknown item and the units did not.
        assertEquals(1, received.size)
        val watch = app.getSharedPreferences(Utils.preference_file_stock_items, Context.MODE_PRIVATE)
        assertEquals("km/h", watch.getString(Utils.speed_measurement, null))
        assertEquals("Fahrenheit", watch.getString(Utils.temperature_measurement, null))
    }
}
