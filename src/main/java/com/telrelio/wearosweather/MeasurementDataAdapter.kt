/*
 * Fills a RecyclerView with one row per forecast value for a single measurement kind, chosen by
 * the type string. The caller passes the values as an untyped array and a parallel list of date
 * labels. onBindViewHolder casts that array to DoubleArray for uvi, snow and wind, or to IntArray
 * for every other type. It then adds the unit for the type, formats the date and sets the icon
 * that matches the type.
 */
package com.telrelio.wearosweather

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.telrelio.wearosweather.shared.Global.Utils.Companion.preference_file_stock_items
import com.telrelio.wearosweather.shared.Global.Utils.Companion.speed_measurement

import java.util.Locale

class MeasurementDataAdapter(private val context: Context, private val measurementData: Any, private val datesArray: ArrayList<String>, private val type: String) : RecyclerView.Adapter<MeasurementDataAdapter.ViewHolder>() {
    /**
     * Only the wind branch reads this, to get the user's speed unit stored under
     * speed_measurement.
     */
    private var sharedPreferences: SharedPreferences? = context.getSharedPreferences(preference_file_stock_items, Context.MODE_PRIVATE)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val measurementText: TextView = view.findViewById(R.id.measurement_TextView)
        val imageView: ImageView = view.findViewById(R.id.measurement_ImageView)
        val measurementDate: TextView = view.findViewById(R.id.measurement_Date)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.measurement_recycler_row, parent, false)

        return ViewHolder(view)

    }

    /**
     * The row count depends only on type, not on the arrays' sizes, so both arrays must hold at
     * least 61 or 8 entries.
     */
    override fun getItemCount(): Int {
        if (type == "precipitation") {
            return 61
        }
        return 8
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Each of the seven known types maps to its own drawable, which is applied as the row icon
        // after the text is set.
        var imageId: Int? = null
        when (type) {
            "uvi" -> {
                imageId = R.drawable.uvi
            }
            "clouds" -> {
                imageId = R.drawable.clouds
            }
            "precipitation" -> {
                imageId = R.drawable.precipitation
            }
            "wind" -> {
                imageId = R.drawable.wind
            }
            "snow" -> {
                imageId = R.drawable.snow
            }
            "humidity" -> {
                imageId = R.drawable.humidity
            }
            "pressure" -> {
                imageId = R.drawable.pressure
            }
        }
        if (type == "uvi" || type == "snow" || type == "wind") {
            // This bare cast throws ClassCastException if the caller passed another array kind;
            // otherwise it smart-casts measurementData for the indexing below.
            measurementData as DoubleArray
            when {
                type == "wind" -> {
                    // Math.round returns a Long, so the value shows as a whole number followed by
                    // the stored unit, or mph when none is stored; for example, 12.6 becomes "13
                    // mph".
                    viewHolder.measurementText.text =
                        Math.round(measurementData[position]).toString() + " " + sharedPreferences?.getString(speed_measurement, "mph").toString()

                }
                type == "snow" -> {
                    viewHolder.measurementText.text = measurementData[position].toString() + " mm"

                }
                else -> {
                    viewHolder.measurementText.text = measurementData[position].toString()


                }
            }
            // This uppercases the first letter and lowercases the rest, so "MONDAY" becomes
            // "Monday"; the label must be non-empty or substring throws.
            viewHolder.measurementDate.text = datesArray[position].substring(0,1).uppercase(Locale.getDefault()) + datesArray[position].substring(1).lowercase(Locale.getDefault())
        } else {
            // Humidity, clouds, pressure and precipitation arrive as whole numbers.
            measurementData as IntArray
            if (type == "humidity" || type == "clouds") {
                viewHolder.measurementText.text = measurementData[position].toString() + " %"

                viewHolder.measurementDate.text = datesArray[position].substring(0, 1).uppercase(Locale.getDefault()) + datesArray[position].substring(1).lowercase(Locale.getDefault())

            } else if (type == "pressure") {
                viewHolder.measurementText.text = measurementData[position].toString() + " hPa"
                viewHolder.measurementDate.text = datesArray[position].substring(0, 1).uppercase(Locale.getDefault()) + datesArray[position].substring(1).lowercase(Locale.getDefault())
            } else if (type == "precipitation") {
                viewHolder.measurementText.text = measurementData[position].toString() + " mm"
                // Precipitation labels are shown exactly as given, with no case change.
                viewHolder.measurementDate.text = datesArray[position]

            }
        }
        viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, imageId!!))



    }
}
