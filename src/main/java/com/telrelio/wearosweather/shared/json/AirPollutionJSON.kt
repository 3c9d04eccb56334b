package com.telrelio.wearosweather.shared.json

/**
 * Gson model of the air pollution answers, current and forecast alike: a list of hourly entries.
 */
class AirPollutionJSON(val list: List<Entry>) {

    /**
     * dt is in seconds since the epoch.
     */
    class Entry(val dt: Long, val main: Main, val components: ComponentsForecast)

    class Main(val aqi: Int)
}
