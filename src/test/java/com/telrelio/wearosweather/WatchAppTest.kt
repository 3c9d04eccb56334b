/*
 * Robolectric tests that start the watch's CurrentWeatherActivity against a loopback
 * OpenWeatherMapStub, with a stored place and phone units in shared preferences, and check what
 * the screen and its forecast pages show. Each test waits on the main looper until the app's
 * background work has filled the views. It then asks the stub the same questions the app asked, so
 * the expected numbers come from the same computed climate. Pages are opened by clicking an entry
 * and building ForecastActivity from the intent that the click queued.
 */
package com.telrelio.wearosweather

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.telrelio.wearosweather.TestSupport.app
import com.telrelio.wearosweather.TestSupport.grantLocationPermission
import com.telrelio.wearosweather.TestSupport.startWebApi
import com.telrelio.wearosweather.TestSupport.storePlace
import com.telrelio.wearosweather.TestSupport.waitUntil
import com.telrelio.wearosweather.shared.json.AirPollutionJSON
import com.telrelio.wearosweather.shared.json.CurrentWeatherJSON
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
import java.net.URL
import kotlin.math.abs

/** W1: the watch app from its launcher, through the phone side and the stand-ins, to its pages. */
@RunWith(RobolectricTestRunner::class)
class WatchAppTest {

    /**
     * A fresh server is started before and stopped after each test, each on its own free port.
     */
    private lateinit var webApi: OpenWeatherMapStub

    @Before
    fun start() {
        // This must come before any activity starts, because it points the app's API and icon
        // addresses at this server.
        webApi = startWebApi()
        grantLocationPermission()
    }

    @After
    fun stop() = webApi.stop()

    private fun startWatch() = Robolectric.buildActivity(CurrentWeatherActivity::class.java).setup().get()

    private fun CurrentWeatherActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Clicks the page's entry once its data has come, and opens the page that it starts. */
    private fun CurrentWeatherActivity.openPage(buttonId: Int): RecyclerView {
        // The button is enabled only once its page's data has arrived, so waiting on it also waits
        // for that request.
        val button = findViewById<Button>(buttonId)
        waitUntil { button.isEnabled }
        button.performClick()
        // This takes the intent that the click queued, so each call gets the activity started by
        // the latest click.
        val page: Intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(ForecastActivity::class.java, page).setup().get()
            .findViewById(R.id.forecast_recycler_view)
    }

    /**
     * getChildAt counts only the rows the RecyclerView has laid out, so row must be one of those.
     */
    private fun RecyclerView.text(row: Int, id: Int) = getChildAt(row).findViewById<TextView>(id).text.toString()

    /**
     * Speed stays mph in every test; only the temperature unit changes.
     */
    private fun setPhoneUnits(temperature: String) = PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString("speed", "mph").putString("temperature", temperature).commit()

    @Test
    fun watchShowsTheWeatherOfThePhonesPlaceAndOpensTheTemperaturePage() {
        storePlace(59.33, 18.07, "Stockholm", "Sweden")
        setPhoneUnits("Celsius")
        val watch = startWatch()
        waitUntil { watch.text(R.id.current_aqi).isNotEmpty() && watch.text(R.id.current_temperature).isNotEmpty() }

        // Any appid value passes the stub's check; it only has to be present.
        val query = "lat=59.33&lon=18.07&appid=test"
        val weather = Gson().fromJson(URL("${webApi.address()}/data/2.5/onecall?$query").readText(), CurrentWeatherJSON::class.java)
        val air = Gson().fromJson(URL("${webApi.address()}/data/2.5/air_pollution?$query").readText(), AirPollutionJSON::class.java)
        println("Watch screen: " + listOf(R.id.place, R.id.current_temperature, R.id.current_aqi).map { watch.text(it) })
        assertEquals("Stockholm, Sweden", watch.text(R.id.place))
        val (shown, unit) = watch.text(R.id.current_temperature).split(" ")
        assertEquals("℃", unit)
        // The stub's current temperature moves with the time of day, and the screen rounds it, so
        // this allows up to 1 degree. For example, 290.40 K is 17.25 °C, which is shown as 17.
        assertTrue(abs(shown.toInt() - (weather.current.temp - 273.15)) <= 1)
        assertEquals("AQI ${air.list[0].main.aqi}", watch.text(R.id.current_aqi))

        val rows = watch.openPage(R.id.temperature_button)
        // The stub sends 8 daily entries, so there is one row per day.
        assertEquals(8, rows.adapter!!.itemCount)
        assertEquals("${Math.round(weather.daily[0].temp.max - 273.15)} ℃", rows.text(0, R.id.maxTemp))
        // The forecast covers hours 1 to 96.
        assertEquals(96, watch.openPage(R.id.airpollution_button).adapter!!.itemCount)
        // The minutely list covers minutes 0 to 60 inclusive, which gives 61 rows.
        assertEquals(61, watch.openPage(R.id.precipitation_button).adapter!!.itemCount)
    }

    @Test
    fun fahrenheitOnThePhoneChangesWhatThePagesShow() {
        storePlace(-1.29, 36.82, "Nairobi", "Kenya")
        setPhoneUnits("Fahrenheit")
        val watch = startWatch()
        val rows = watch.openPage(R.id.temperature_button)
        // The air pollution forecast comes last; waiting for it leaves nothing in flight after the test.
        waitUntil { watch.findViewById<Button>(R.id.airpollution_button).isEnabled }

        val weather = Gson().fromJson(
            URL("${webApi.address()}/data/2.5/onecall?lat=-1.29&lon=36.82&appid=test").readText(),
            CurrentWeatherJSON::class.java)
        // Row 7 is the last day. For example, a minimum of 290.15 K is 17 °C, which becomes 62.6
        // and then "63 ℉ /".
        assertEquals("${Math.round((weather.daily[7].temp.min - 273.15) * 9 / 5 + 32)} ℉ /", rows.text(7, R.id.minTemp))
    }

    @Test
    fun watchShowsTheWarningWhenThePhoneHasNoPlace() {
        val watch = startWatch()
        // No place is stored here, so the app finds no coordinates. If the text never appears,
        // waitUntil fails after its 1500 tries.
        waitUntil { watch.text(R.id.warning_message) == "Please open the phone app and set up location." }
    }
}
