/*
 * Drives the phone app under Robolectric with WorkManager in test mode and an enabled GPS provider
 * holding a cached fix at 51.5, -0.12. Tests start MainActivity, grant or withhold the location
 * permission, and poll the location tab's text. A shadow geocoder turns any coordinates into
 * London and records the thread it ran on, so tests can check the lookup left the main thread.
 * Other tests check the splash timing, the tab titles, the place stored in the watch's preference
 * file and that a unit change is copied there.
 */
package com.telrelio.wearosweather

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telrelio.wearosweather.TestSupport.app
import com.telrelio.wearosweather.TestSupport.grantLocationPermission
import com.telrelio.wearosweather.TestSupport.waitUntil
import com.telrelio.wearosweather.shared.Global
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGeocoder
import java.time.Duration
import java.util.Locale

/** P1 to P3: the phone app from its launcher, its location tab and its units tab. */
@RunWith(RobolectricTestRunner::class)
class PhoneAppTest {

    /** A geocoder that knows one place, and tells on which thread it was asked. */
    @Implements(Geocoder::class)
    class LondonGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
            // Overwritten on each lookup and kept in the companion, so a test can read it after
            // the app has asked.
            askedOn = Thread.currentThread()
            // Any coordinates give the same place.
            return listOf(Address(Locale.UK).apply { locality = "London"; countryName = "United Kingdom" })
        }

        companion object {
            var askedOn: Thread? = null

            /**
             * Reported as present so that Geocoder.isPresent checks take the lookup path.
             */
            @JvmStatic
            @Implementation
            fun isPresent() = true
        }
    }

    @Before
    fun hostStartsWorkManagerAndHasAFix() {
        // Must run before MainActivity is built, since the location tab enqueues work on resume.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = -0.12; time = 1 })
    }

    private fun startMainActivity() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.screenText() =
        findViewById<TextView>(R.id.location_text).text.toString()

    @Test
    fun splashOpensMainActivityWhoseTabsSetTheTitle() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // At 1900 ms nothing has been started yet; after 100 ms more, 2000 in all, MainActivity is
        // started and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // The test expects the splash to have filled in the default speed, mph.
        assertEquals("mph", PreferenceManager.getDefaultSharedPreferences(app).getString("speed", null))

        val main = startMainActivity()
        // Without a granted permission, MainActivity asks for it with request code 99.
        assertEquals(99, shadowOf(main).lastRequestedPermission.requestCode)
        println("Phone screen: ${main.supportActionBar!!.title}: ${main.screenText()}")
        assertEquals("Please enable location.", main.screenText())
        assertEquals("Location", main.supportActionBar!!.title.toString())
        // The title changes only after the main looper has run the navigation.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_dashboard
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Units", main.supportActionBar!!.title.toString())
    }

    @Test
    @Config(shadows = [LondonGeocoder::class])
    fun locationTabStoresAndShowsTheGeocodedPlace() {
        grantLocationPermission()
        val main = startMainActivity()
        // Polls until the place broadcast has reached the tab.
        waitUntil { main.screenText() == "London, United Kingdom" }

        val stored = app.getSharedPreferences(Global.Utils.preference_file_stock_items, Context.MODE_PRIVATE)
        // Coordinates are stored as strings, e.g. "51.5".
        assertEquals("51.5", stored.getString(Global.Utils.latitude, null))
        assertEquals("-0.12", stored.getString(Global.Utils.longitude, null))
        assertEquals("London", stored.getString(Global.Utils.cityName, null))
        assertEquals("United Kingdom", stored.getString(Global.Utils.countryName, null))
        // The service started on resume is the background location service.
        assertEquals(BackgroundLocationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertNotEquals(Looper.getMainLooper().thread, LondonGeocoder.askedOn)
    }

    @Test
    @Config(shadows = [LondonGeocoder::class])
    fun withoutACachedFixTheLocationTabWaitsForOneFixOffTheMainThread() {
        val locationManager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // With no cached fix, the tab has to wait for a live update.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        grantLocationPermission()
        val main = startMainActivity()
        // Waits until a listener has been registered for updates before sending a fix.
        waitUntil { locationManager.requestLocationUpdateListeners.isNotEmpty() }

        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = -0.12 })
        waitUntil { main.screenText() == "London, United Kingdom" }
        assertNotEquals(Looper.getMainLooper().thread, LondonGeocoder.askedOn)
        // After one fix the listener is gone, so only a single update is taken.
        assertTrue(locationManager.requestLocationUpdateListeners.isEmpty())
    }

    @Test
    fun locationTabShowsCoordinatesWithoutAGeocoder() {
        // With no geocoder the text falls back to the raw coordinates, formatted as "Lat: 51.5,
        // Long:-0.12".
        ShadowGeocoder.setIsPresent(false)
        grantLocationPermission()
        val main = startMainActivity()
        waitUntil { main.screenText() == "Lat: 51.5, Long:-0.12" }
    }

    @Test
    fun aUnitChangeReachesTheWatch() {
        val main = startMainActivity()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_dashboard
        shadowOf(Looper.getMainLooper()).idle()
        // The units screen is the primary navigation fragment inside the NavHost's child fragment
        // manager.
        val units = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat

        // Setting the value stores it, which fires UnitsFragment's change listener.
        units.findPreference<ListPreference>("temperature")!!.value = "Fahrenheit"

        val watch = app.getSharedPreferences(Global.Utils.preference_file_stock_items, Context.MODE_PRIVATE)
        waitUntil { watch.getString(Global.Utils.temperature_measurement, null) == "Fahrenheit" }
        // Speed was not changed here, so it is expected to arrive as mph.
        assertEquals("mph", watch.getString(Global.Utils.speed_measurement, null))
    }
}
