package com.telrelio.wearosweather

import android.graphics.Bitmap
import android.os.Bundle
import android.support.wearable.input.RotaryEncoder
import android.view.MotionEvent
import android.widget.ScrollView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.wear.ambient.AmbientModeSupport
import androidx.wear.widget.WearableRecyclerView
import com.telrelio.wearosweather.shared.Global.Utils
import com.telrelio.wearosweather.shared.json.ComponentsForecast

//forecast data group page view
class ForecastActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forecast)

        // Attaching ambient support keeps this page shown when the watch dims instead of closing
        // it.
        AmbientModeSupport.attach(this)

        val extras = intent.extras

        //-------------------------------Rotary encoder code for scrolling using the crown -------------------------------------------------------------------------------------------

        findViewById<ScrollView>(R.id.content).requestFocus()
        // The ScrollView got focus just above because generic motion events from the crown are
        // sent to the focused view.
        findViewById<ScrollView>(R.id.content).setOnGenericMotionListener { v, ev ->
            if (ev.action == MotionEvent.ACTION_SCROLL && RotaryEncoder.isFromRotaryEncoder(ev)) {

                // Don't forget the negation here
                val delta = -RotaryEncoder.getRotaryAxisValue(ev) * RotaryEncoder.getScaledScrollFactor(this)

                // Swap these axes if you want to do horizontal scrolling instead
                v.scrollBy(0, Math.round(delta))

                // Returning true consumes the crown event so the default handler does not scroll
                // again; false lets touch and other motion pass through.
                true
            } else {
                false
            }
        }

        // The type string picks one of three layouts; a missing extra or unknown type falls
        // through to the generic measurement branch, and the same key is read again there to pick
        // the array type.
        if(extras?.getString(Utils.measurementType).equals("temperature"))
        {
            //Uses seperate code to handle temperature data because of icons and down annd up temps data
            val datesArray = extras?.getStringArrayList(Utils.datesArray)
            val bitmapArray  = extras?.getParcelableArrayList<Bitmap>(Utils.wearableBitmap)
            val minArray  = extras?.getDoubleArray(Utils.minArray)
            val maxArray  = extras?.getDoubleArray(Utils.maxArray)

            // Set the adapter for the RecyclerView for temperature
            findViewById<WearableRecyclerView>(R.id.forecast_recycler_view).apply {

                layoutManager = LinearLayoutManager(this@ForecastActivity)
                // Assign a custom adapter to the RecyclerView.
                adapter = ForecastDataAdapter(this@ForecastActivity,   bitmapArray!!, minArray!!, maxArray!!,datesArray!!)
            }
        }
        else if(extras?.getString(Utils.measurementType).equals("airpollution"))
        {
            //Uses seperate code to handle air pollution data because of multiple varibles and compound values
            val datesArray = extras?.getStringArrayList(Utils.datesArray)
            val airPollutionData  = extras?.getParcelableArrayList<ComponentsForecast>(Utils.airPollutionData)

            // Set the adapter for the RecyclerView for air pollution
            findViewById<WearableRecyclerView>(R.id.forecast_recycler_view).apply {

                layoutManager = LinearLayoutManager(this@ForecastActivity)
                // Assign a custom adapter to the RecyclerView.
                adapter = AirPollutionDataAdapter(this@ForecastActivity,  airPollutionData!!,datesArray!!)
            }
        }
        else
        {
            val datesArray = extras?.getStringArrayList(Utils.datesArray)

            // uvi, snow and wind are sent as doubles, the other measurements as ints
            val measureArray: Any?
            if(extras?.getString(Utils.measurementType).equals("uvi") || extras?.getString(Utils.measurementType).equals("snow") || extras?.getString(Utils.measurementType).equals("wind")) {
                // uvi, snow and wind are read as a DoubleArray; reading them with getIntArray
                // would return null and crash at the adapter below.
                measureArray  = extras?.getDoubleArray(Utils.measurementArray)
            } else {
                measureArray  = extras?.getIntArray(Utils.measurementArray)
            }


            // Set the adapter for the RecyclerView for the measurement
            findViewById<WearableRecyclerView>(R.id.forecast_recycler_view).apply {

                layoutManager = LinearLayoutManager(this@ForecastActivity)
                // Assign a custom adapter to the RecyclerView.
                adapter = MeasurementDataAdapter(this@ForecastActivity,  measureArray!!, datesArray!!, extras!!.getString(Utils.measurementType)!!)
            }
        }

    }



}
