/*
 * Applies the preference XML defaults, then after two seconds on the main thread opens
 * MainActivity and finishes itself, so Back won't return here.
 */
package com.telrelio.wearosweather

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

private const val SPLASH_DISPLAY_LENGTH = 2000L

/**
 * The phone app's launcher: sets the unit defaults, then opens [MainActivity] after the splash.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing false applies defaults only the first time, so values the user has changed are
        // kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false)

        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, SPLASH_DISPLAY_LENGTH)
    }
}
