/*
 * Opens ForecastActivity directly with hand-built extras of the kind CurrentWeatherActivity's
 * buttons send, then reads the texts of the RecyclerView rows that Robolectric has laid out. Tests
 * that check unit labels first store the units in the watch's preference file. The last test feeds
 * rotary and joystick scroll events to check that only the crown moves the page.
 */
package com.telrelio.wearosweather

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.InputDevice
import android.view.MotionEvent
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrelio.wearosweather.shared.Global.Utils
import com.telrelio.wearosweather.shared.json.ComponentsForecast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** W3, W4, W5: the forecast pages of ForecastActivity, from the extras it reads. */
@RunWith(RobolectricTestRunner::class)
class ForecastPagesTest {

    /**
     * Eight mixed-case names; the tests expect each to be shown capitalised, e.g. "MONDAY" as
     * "Monday".
     */
    private val days = arrayListOf("MONDAY", "tuesday", "Wednesday", "thursday", "friday", "saturday", "sunday", "monday")

    private fun open(type: String, extras: Intent.() -> Unit): ForecastActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ForecastActivity::class.java)
            .putExtra(Utils.measurementType, type).apply(extras)
        // setup takes the activity through create, start, resume and first layout, so the rows
        // already exist as child views.
        return Robolectric.buildActivity(ForecastActivity::class.java, intent).setup().get()
    }

    private fun ForecastActivity.rows() = findViewById<RecyclerView>(R.id.forecast_recycler_view)

    /**
     * getChildAt counts only laid-out rows, so the row asked for must be on screen.
     */
    private fun RecyclerView.text(row: Int, id: Int) =
        getChildAt(row).findViewById<TextView>(id).text.toString()

    private fun storeUnits(temperature: String, speed: String) =
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.preference_file_stock_items, Context.MODE_PRIVATE)
            .edit().putString(Utils.temperature_measurement, temperature).putString(Utils.speed_measurement, speed).commit()

    @Test
    fun temperaturePageShowsEachDayWithTheStoredUnit() {
        storeUnits("Fahrenheit", "mph")
        val icons = ArrayList((0..7).map { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888) })
        val rows = open("temperature") {
            putStringArrayListExtra(Utils.datesArray, days)
            putParcelableArrayListExtra(Utils.wearableBitmap, icons)
            // Minimums run 60.4 to 67.4 and maximums 70.5 to 77.5; row 1 holds 61.4 and 71.5,
            // expected as 61 and 72.
            putExtra(Utils.minArray, DoubleArray(8) { 60.4 + it })
            putExtra(Utils.maxArray, DoubleArray(8) { 70.5 + it })
        }.rows()

        assertEquals(8, rows.adapter!!.itemCount)
        assertEquals("Monday", rows.text(0, R.id.forecast_dayText))
        // The ℉ label comes from the stored unit; the values are shown as passed, only rounded.
        assertEquals("61 ℉ /", rows.text(1, R.id.minTemp))
        assertEquals("72 ℉", rows.text(1, R.id.maxTemp))
    }

    @Test
    fun windPageReadsDoublesAndShowsTheStoredSpeedUnit() {
        storeUnits("Celsius", "km/h")
        val rows = open("wind") {
            putStringArrayListExtra(Utils.datesArray, days)
            putExtra(Utils.measurementArray, DoubleArray(8) { 10.4 + it })
        }.rows()

        assertEquals(8, rows.adapter!!.itemCount)
        // Row 2 holds 12.4, shown as 12 with the stored km/h label.
        assertEquals("12 km/h", rows.text(2, R.id.measurement_TextView))
        // The date "tuesday" at row 1 is expected capitalised.
        assertEquals("Tuesday", rows.text(1, R.id.measurement_Date))
    }

    @Test
    fun precipitationPageShowsSixtyOneMinutesWithTheirTimesAsGiven() {
        val times = ArrayList((0..60).map { "12:%02d".format(it) })
        val rows = open("precipitation") {
            putStringArrayListExtra(Utils.datesArray, times)
            // Values cycle 0, 1, 2, so row 5 holds 5 % 3 = 2.
            putExtra(Utils.measurementArray, IntArray(61) { it % 3 })
        }.rows()

        assertEquals(61, rows.adapter!!.itemCount)
        assertEquals("2 mm", rows.text(5, R.id.measurement_TextView))
        assertEquals("12:05", rows.text(5, R.id.measurement_Date))
    }

    @Test
    fun airPollutionPageShowsEveryPollutantInItsOwnRow() {
        // Arguments are aqi, co, nh3, no, no2, o3, pm10, pm25 and so2 in order, so no2 is 4.2,
        // pm25 is 7.3 and so2 is 1.6.
        val forecast = ComponentsForecast("AQI 2", 201.9, 0.5, 0.1, 4.2, 68.7, 9.4, 7.3, 1.6)
        val rows = open("airpollution") {
            putStringArrayListExtra(Utils.datesArray, arrayListOf("MONDAY 13:00"))
            putParcelableArrayListExtra(Utils.airPollutionData, arrayListOf(forecast))
        }.rows()

        assertEquals(1, rows.adapter!!.itemCount)
        assertEquals("AQI 2", rows.text(0, R.id.aqiValueText))
        assertEquals("4.2 \u03bcg/m3", rows.text(0, R.id.no2ValueText))
        assertEquals("1.6 \u03bcg/m3", rows.text(0, R.id.so2ValueText))
        assertEquals("7.3 \u03bcg/m3", rows.text(0, R.id.pm25ValueText))
        assertEquals("Monday 13:00", rows.text(0, R.id.date))
    }

    @Test
    fun crownScrollsThePageAndOtherMotionDoesNot() {
        val activity = open("precipitation") {
            putStringArrayListExtra(Utils.datesArray, ArrayList((0..60).map { "12:%02d".format(it) }))
            putExtra(Utils.measurementArray, IntArray(61))
        }
        val page = activity.findViewById<ScrollView>(R.id.content)

        // A rotary scroll must be consumed and move the ScrollView, leaving scrollY above 0.
        assertTrue(activity.dispatchGenericMotionEvent(scroll(InputDevice.SOURCE_ROTARY_ENCODER, -1f)))
        val scrolled = page.scrollY
        assertTrue(scrolled > 0)

        // A joystick scroll with the same value must leave scrollY where it was.
        activity.dispatchGenericMotionEvent(scroll(InputDevice.SOURCE_JOYSTICK, -1f))
        assertEquals(scrolled, page.scrollY)
    }

    private fun scroll(source: Int, value: Float): MotionEvent {
        val properties = MotionEvent.PointerProperties().apply { id = 0 }
        val coords = MotionEvent.PointerCoords().apply { setAxisValue(MotionEvent.AXIS_SCROLL, value) }
        // One pointer with only AXIS_SCROLL set; the source is the only thing that differs between
        // the two events.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, arrayOf(properties), arrayOf(coords),
            0, 0, 1f, 1f, 0, 0, source, 0)
    }
}
