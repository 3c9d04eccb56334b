/*
 * Shows one row per air-pollution forecast entry in a RecyclerView. Each row is inflated from a
 * layout, and its TextViews are looked up once in ViewHolder. onBindViewHolder then fills those
 * views from the forecast entry and the date string at the same position. The two lists are read
 * side by side, so datesArray needs at least as many entries as airPollutionForecastList, whose
 * size alone sets the row count.
 */
package com.telrelio.wearosweather

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telrelio.wearosweather.shared.json.ComponentsForecast

class AirPollutionDataAdapter(
    private val context: Context,
    private val airPollutionForecastList: ArrayList<ComponentsForecast>,
    private val datesArray: ArrayList<String>
) :
    RecyclerView.Adapter<AirPollutionDataAdapter.ViewHolder>() {

    /**
     * Holds the row's TextView lookups so that rebinding a recycled row does not repeat
     * findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val aqiTextView: TextView = view.findViewById(R.id.aqiValueText)
        val coTextView: TextView = view.findViewById(R.id.coValueText)
        val nh3TextView: TextView = view.findViewById(R.id.nh3ValueText)
        val noTextView: TextView = view.findViewById(R.id.noValueText)
        val no2TextView: TextView = view.findViewById(R.id.no2ValueText)
        val o3TextView: TextView = view.findViewById(R.id.o3ValueText)
        val pm10TextView: TextView = view.findViewById(R.id.pm10ValueText)
        val pm25TextView: TextView = view.findViewById(R.id.pm25ValueText)
        val so2TextView: TextView = view.findViewById(R.id.so2ValueText)
        val dayTextView: TextView = view.findViewById(R.id.date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.airpollution_recycler_row, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return airPollutionForecastList.size
    }

    /**
     * Each pollutant value is shown as its toString form followed by a space and the unit μg/m3,
     * for example 12.5 becomes "12.5 μg/m3".
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.aqiTextView.text =
            airPollutionForecastList[position].aqi
        viewHolder.coTextView.text =
            airPollutionForecastList[position].co.toString() + " \u03bcg/m3"
        viewHolder.nh3TextView.text =
            airPollutionForecastList[position].nh3.toString() + " \u03bcg/m3"
        viewHolder.noTextView.text =
            airPollutionForecastList[position].no.toString() + " \u03bcg/m3"
        viewHolder.no2TextView.text =
            airPollutionForecastList[position].no2.toString() + " \u03bcg/m3"
        viewHolder.o3TextView.text = airPollutionForecastList[position].o3.toString() + " \u03bcg/m3"
        viewHolder.pm10TextView.text =
            airPollutionForecastList[position].pm10.toString() + " \u03bcg/m3"
        viewHolder.pm25TextView.text =
            airPollutionForecastList[position].pm25.toString() + " \u03bcg/m3"
        viewHolder.so2TextView.text =
            airPollutionForecastList[position].so2.toString() + " \u03bcg/m3"
        // Capitalises the date: "MONDAY" or "monday" becomes "Monday". An empty date string makes
        // substring(0, 1) throw.
        viewHolder.dayTextView.text =
            datesArray[position].substring(0, 1).toUpperCase() + datesArray[position].substring(1)
                .toLowerCase()
    }
}
