/*
 * Binds one row per forecast day, showing an icon bitmap, the rounded minimum and maximum
 * temperatures with a unit symbol, and a day label. The unit symbol is chosen once, when the
 * adapter is built, from a stored preference, so changing the preference later does not affect an
 * existing adapter. The item count comes from the bitmap list alone, so the min, max and dates
 * arrays must be at least as long.
 */
package com.telrelio.wearosweather

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrelio.wearosweather.shared.Global.Utils

//forecast data recycler view adapter
class ForecastDataAdapter(private val context: Context, private val bitmapsList: ArrayList<Bitmap>, private val minArray:DoubleArray, private val maxArray:DoubleArray, private val datesArray:ArrayList<String>):RecyclerView.Adapter<ForecastDataAdapter.ViewHolder>()
{
    private var temperatureUnitOfMeasurement: String = "℃"

    private var sharedPreferences: SharedPreferences? = context.getSharedPreferences( Utils.preference_file_stock_items, Context.MODE_PRIVATE)

    /**
     * Any stored value other than "Celsius" gives the Fahrenheit symbol, and a missing value
     * counts as Celsius.
     */
    init {
        //temp unit of measurement
        if(sharedPreferences?.getString(Utils.temperature_measurement,"Celsius").equals("Celsius")) {
            temperatureUnitOfMeasurement = "℃"
        }
        else
        {
            temperatureUnitOfMeasurement = "℉"
        }
    }

    /**
     * Provide a reference to the type of views that you are using.
     */
    class ViewHolder(itemView: View)  : RecyclerView.ViewHolder(itemView) {
        val minTextView: TextView = itemView.findViewById(R.id.minTemp)
        val maxTextView: TextView = itemView.findViewById(R.id.maxTemp)
        val imageView: ImageView = itemView.findViewById(R.id.forecast_ImageView)
        val dayTextView: TextView = itemView.findViewById(R.id.forecast_dayText)


    }

    // Create new views (invoked by the layout manager).
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        // Create a new view by inflating a layout.
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.forecast_recycler_row, viewGroup, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bitmapsList.size
    }

    // Replace the contents of a view (invoked by the layout manager).
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.imageView.setImageBitmap(bitmapsList[position])
        // Math.round on a Double rounds half up to a Long, so 21.5 shows as 22 and -0.5 as 0; the
        // trailing slash separates this value from the maximum.
        viewHolder.minTextView.text = "${Math.round(minArray[position])} $temperatureUnitOfMeasurement /"
        viewHolder.maxTextView.text = "${Math.round(maxArray[position])} $temperatureUnitOfMeasurement"
        // Capitalises the first character and lowercases the rest, so "MONDAY" becomes "Monday";
        // each date string must be non-empty, or substring(0,1) throws.
        viewHolder.dayTextView.text = "${datesArray[position].substring(0,1).toUpperCase()}${datesArray[position].substring(1).toLowerCase()}"
    }
}
