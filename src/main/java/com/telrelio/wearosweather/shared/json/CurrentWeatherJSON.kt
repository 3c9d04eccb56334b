package com.telrelio.wearosweather.shared.json

/**
 * Gson model of the one-call answer, with only the fields that the app reads. Temperatures are
 * in kelvin and wind speeds in m/s, since the requests name no units.
 */
class CurrentWeatherJSON(val current: Current, val minutely: List<Minutely>?, val daily: List<Daily>) {

    /**
     * Every dt in this model is in seconds since the epoch.
     */
    class Current(val dt: Long, val temp: Double)

    class Minutely(val dt: Long, val precipitation: Double)

    /**
     * snow is nullable because days without it have no value.
     */
    class Daily(
        val dt: Long,
        val temp: Temp,
        val pressure: Int,
        val humidity: Int,
        val wind_speed: Double,
        val clouds: Int,
        val uvi: Double,
        val snow: Double?,
        val weather: List<Weather>
    )

    class Temp(val min: Double, val max: Double)

    class Weather(val icon: String)
}
