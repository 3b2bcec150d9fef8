/*
 * Keeps user settings in the private tanker_settings preferences file. Setters write
 * asynchronously with apply, and getters return defaults for absent keys.
 */
package ru.elranor.android.sdk.navigator.data.local

import android.content.Context
import android.content.SharedPreferences


internal class SettingsPreferenceStorage(
    context: Context
) : SettingsStorage {

    val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("tanker_settings", Context.MODE_PRIVATE)
    }

    override fun setTipsAmount(value: Double) {
        // The value is stored as an Int, so the fraction is dropped: 12.7 is saved as 12 and read
        // back as 12.0.
        preferences.edit().putInt("KEY_TIPS_AMOUNT", value.toInt()).apply()
    }

    override fun getTipsAmount(): Double {
        return preferences.getInt("KEY_TIPS_AMOUNT", 0).toDouble()
    }

    fun setHintsSoundOn(value: Boolean) {
        preferences.edit().putBoolean("KEY_HINTS_SOUND_ON", value).apply()
    }

    fun isHintsSoundOn(): Boolean {
        return preferences.getBoolean("KEY_HINTS_SOUND_ON", true)
    }

    fun setFullTankSize(size: Double) {
        preferences.edit().putFloat("FULL_TANK_SIZE_KEY", size.toFloat()).apply()
    }

    /**
     * getFloat throws ClassCastException when the key holds another type, and runCatching then
     * returns default. default is also returned when the key is absent.
     */
    fun getFullTankSize(default: Double): Double =
        runCatching {
            preferences.getFloat("FULL_TANK_SIZE_KEY", default.toFloat()).toDouble()
        }.getOrDefault(default)

}
