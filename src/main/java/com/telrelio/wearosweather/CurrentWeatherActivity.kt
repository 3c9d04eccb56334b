/*
 * Asks the phone for weather through RequestFetchFromPhoneTask, then listens for local broadcasts
 * with the action "currentWeatherIntentAction". Each broadcast carries one or more of: the weather
 * JSON with the place, the day icons, the current air pollution, the air pollution forecast and a
 * warning text. Weather and icons arrive in separate broadcasts and are kept in fields, so
 * whichever of the two comes last enables the temperature page. Every other page is enabled as
 * soon as its data is parsed, and a click starts ForecastActivity with a measurement type, date
 * labels and the values.
 */
package com.telrelio.wearosweather

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.wear.ambient.AmbientModeSupport
import com.google.gson.Gson
import com.telrelio.wearosweather.shared.Global.Utils
import com.telrelio.wearosweather.shared.json.AirPollutionJSON
import com.telrelio.wearosweather.shared.json.CurrentWeatherJSON
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The watch app's launcher: asks the phone for the weather, shows the place, the current
 * temperature, the air quality index and any warning, and opens a forecast page for each
 * measurement once its data has come. Temperatures come in kelvin and wind in m/s; they are
 * converted to the stored units when a page is opened.
 */
class CurrentWeatherActivity : FragmentActivity() {

    private val gson = Gson()
    /**
     * Latest parsed weather answer; null until the first weather broadcast, and read again by
     * showTemperaturePage.
     */
    private var weather: CurrentWeatherJSON? = null
    /**
     * Day icons from the latest icon broadcast; null until one arrives.
     */
    private var icons: ArrayList<Bitmap>? = null

    private val currentWeatherReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = show(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_current_weather)
        AmbientModeSupport.attach(this)

        // Registered before the request is sent, so an answer broadcast while the task runs
        // already finds a receiver; removed again in onDestroy.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(currentWeatherReceiver, IntentFilter("currentWeatherIntentAction"))
        RequestFetchFromPhoneTask(this).execute()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(currentWeatherReceiver)
        super.onDestroy()
    }

    // Every broadcast has the same action; its extras tell what it carries.
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private fun show(intent: Intent) {
        intent.getStringExtra(Utils.wearableCurrentWeatherData)?.let { showWeather(it, intent) }
        (intent.getSerializableExtra(Utils.wearableBitmap) as ArrayList<Bitmap>?)?.let {
            icons = it
            showTemperaturePage()
        }
        intent.getStringExtra(Utils.currentAirPollutionData)?.let {
            // Only the first entry's index is shown, so the answer's list must not be empty.
            val aqi = gson.fromJson(it, AirPollutionJSON::class.java).list[0].main.aqi
            findViewById<TextView>(R.id.current_aqi).text = "AQI $aqi"
        }
        intent.getStringExtra(Utils.airPollutionData)?.let { showAirPollution(it) }
        intent.getStringExtra(Utils.messageToWearable)?.let {
            findViewById<TextView>(R.id.warning_message).text = it
        }
    }

    private fun showWeather(data: String, intent: Intent) {
        val weather = gson.fromJson(data, CurrentWeatherJSON::class.java)
        this.weather = weather
        // City and country come from the same broadcast as the weather; a missing extra is printed
        // as "null" by the string template.
        findViewById<TextView>(R.id.place).text =
            "${intent.getStringExtra(Utils.cityName)}, ${intent.getStringExtra(Utils.countryName)}"
        // For example, 300.15 K gives 27 ℃; in Fahrenheit it gives 80.6, which Math.round shows as
        // 81 ℉.
        findViewById<TextView>(R.id.current_temperature).text =
            "${Math.round(temperature(weather.current.temp))} ${if (isCelsius()) "℃" else "℉"}"

        val daily = weather.daily
        val days = dayNames(daily)
        // Each value list keeps the order of daily, so it lines up with the day names in days.
        page(R.id.uvi_button, "uvi", days) { putExtra(Utils.measurementArray, daily.map { it.uvi }.toDoubleArray()) }
        // A day without snow counts as 0.0.
        page(R.id.snow_button, "snow", days) { putExtra(Utils.measurementArray, daily.map { it.snow ?: 0.0 }.toDoubleArray()) }
        // Wind is converted on each click: 10 m/s becomes 36 km/h, or about 22.37 mph for any
        // other stored unit.
        page(R.id.wind_button, "wind", days) { putExtra(Utils.measurementArray, daily.map { windSpeed(it.wind_speed) }.toDoubleArray()) }
        // Clouds, humidity and pressure go as Int arrays; uvi, snow and wind go as Double arrays.
        page(R.id.clouds_button, "clouds", days) { putExtra(Utils.measurementArray, daily.map { it.clouds }.toIntArray()) }
        page(R.id.humidity_button, "humidity", days) { putExtra(Utils.measurementArray, daily.map { it.humidity }.toIntArray()) }
        page(R.id.pressure_button, "pressure", days) { putExtra(Utils.measurementArray, daily.map { it.pressure }.toIntArray()) }
        // The precipitation button is enabled only when the answer has minutely data; its labels
        // are minute times such as "12:05".
        weather.minutely?.let { minutely ->
            page(R.id.precipitation_button, "precipitation", minutely.map { format("HH:mm", it.dt) }) {
                // Each minute's precipitation is rounded to whole millimetres: 0.4 gives 0 and 0.6
                // gives 1.
                putExtra(Utils.measurementArray, minutely.map { Math.round(it.precipitation).toInt() }.toIntArray())
            }
        }
        // Retried here as well, for when the icons arrived before the weather.
        showTemperaturePage()
    }

    // The temperature page shows each day's icon, so it needs both the weather and the icons.
    private fun showTemperaturePage() {
        // Returns without touching the button until both the weather and the icons are present.
        val daily = weather?.daily ?: return
        val icons = icons ?: return
        page(R.id.temperature_button, "temperature", dayNames(daily)) {
            putParcelableArrayListExtra(Utils.wearableBitmap, icons)
            putExtra(Utils.minArray, daily.map { temperature(it.temp.min) }.toDoubleArray())
            putExtra(Utils.maxArray, daily.map { temperature(it.temp.max) }.toDoubleArray())
        }
    }

    private fun showAirPollution(data: String) {
        val list = gson.fromJson(data, AirPollutionJSON::class.java).list
        // Each entry's components object gets its aqi text from main, e.g. "AQI 2", so one row
        // holds the index and the pollutants; rows and date labels share the list's order.
        val rows = ArrayList(list.map { entry -> entry.components.also { it.aqi = "AQI ${entry.main.aqi}" } })
        page(R.id.airpollution_button, "airpollution", list.map { format("EEEE HH:mm", it.dt) }) {
            putParcelableArrayListExtra(Utils.airPollutionData, rows)
        }
    }

    /** Enables the page's button; the extras are made on each click, in the units stored then. */
    private fun page(buttonId: Int, type: String, dates: List<String>, extras: Intent.() -> Unit) {
        // setOnClickListener replaces any earlier listener, so after a later broadcast for the
        // same page, clicks use the newer data.
        findViewById<Button>(buttonId).apply {
            isEnabled = true
            setOnClickListener {
                startActivity(
                    Intent(this@CurrentWeatherActivity, ForecastActivity::class.java)
                        .putExtra(Utils.measurementType, type)
                        .putStringArrayListExtra(Utils.datesArray, ArrayList(dates))
                        .apply(extras)
                )
            }
        }
    }

    private fun dayNames(daily: List<CurrentWeatherJSON.Daily>) = daily.map { format("EEEE", it.dt) }

    /**
     * dt is in Unix seconds and Date takes milliseconds, hence the factor 1000; the default time
     * zone decides the day and time shown.
     */
    private fun format(pattern: String, seconds: Long) =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(seconds * 1000))

    /**
     * Read again on each call, so a unit stored between two clicks applies to the next page
     * opened.
     */
    private fun preferences() = getSharedPreferences(Utils.preference_file_stock_items, MODE_PRIVATE)

    // Exactly "Celsius" gives ℃ and anything else ℉, as ForecastDataAdapter labels them.
    private fun isCelsius() = preferences().getString(Utils.temperature_measurement, "Celsius") == "Celsius"

    private fun temperature(kelvin: Double) =
        if (isCelsius()) kelvin - 273.15 else (kelvin - 273.15) * 9 / 5 + 32

    // MeasurementDataAdapter labels wind with the stored unit, mph unless it says otherwise.
    private fun windSpeed(metresPerSecond: Double) =
        if (preferences().getString(Utils.speed_measurement, "mph") == "km/h") metresPerSecond * 3.6
        else metresPerSecond * 2.236936
}
