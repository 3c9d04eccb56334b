/*
 * Listens to the default preferences only between onResume and onPause. On every change, whatever
 * the key, it sends the current speed and temperature together.
 */
package com.telrelio.wearosweather

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

/**
 * The units tab: speed and temperature units in the default shared preferences; each change sends
 * both to the watch.
 */
class UnitsFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // Unset keys read as mph and Celsius, so the watch always gets both units even when only
        // one of them changed.
        SendPreferencesToWearable(
            requireContext(),
            preferences.getString("speed", "mph")!!,
            preferences.getString("temperature", "Celsius")!!
        ).execute()
    }
}
