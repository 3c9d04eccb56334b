package com.telrelio.wearosweather

/**
 * Splash duration in milliseconds, two seconds.
 */
private const val SPLASH_DISPLAY_LENGTH = 2000L
