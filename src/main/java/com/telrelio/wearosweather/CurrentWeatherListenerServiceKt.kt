@file:JvmName("CurrentWeatherListenerServiceKt")

package com.telrelio.wearosweather

/**
 * Log tag for the weather listener service. It is private to this file, so other files cannot use
 * it.
 */
private const val TAG = "WeatherListenerService"
