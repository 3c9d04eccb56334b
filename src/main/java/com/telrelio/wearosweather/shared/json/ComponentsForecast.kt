package com.telrelio.wearosweather.shared.json

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One entry of an air pollution answer: its air quality index and the pollutant concentrations
 * in μg/m3. Gson reads the concentrations from the answer's "components"; aqi comes from its
 * "main". Parcelable, so that a list of them travels to the forecast page.
 */
class ComponentsForecast(
    var aqi: String,
    val co: Double,
    val nh3: Double,
    val no: Double,
    val no2: Double,
    val o3: Double,
    val pm10: Double,
    @SerializedName("pm2_5") val pm25: Double,
    val so2: Double
) : Parcelable {

    /**
     * The write order must match the read order in createFromParcel: aqi, co, nh3, no, no2, o3,
     * pm10, pm25, so2.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(aqi)
        for (value in doubleArrayOf(co, nh3, no, no2, o3, pm10, pm25, so2)) parcel.writeDouble(value)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ComponentsForecast> {
        /**
         * A null aqi reads back as an empty string.
         */
        override fun createFromParcel(parcel: Parcel) = ComponentsForecast(
            parcel.readString() ?: "", parcel.readDouble(), parcel.readDouble(), parcel.readDouble(),
            parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), parcel.readDouble(),
            parcel.readDouble()
        )

        override fun newArray(size: Int) = arrayOfNulls<ComponentsForecast>(size)
    }
}
