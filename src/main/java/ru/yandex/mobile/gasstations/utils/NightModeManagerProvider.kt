/*
 * Reads, applies and stores the app's night mode, mapping AppCompat's default mode to and from a
 * small enum. setNightMode changes the process-wide default first, so the following
 * isNightModeActive call sees the new mode. It then saves the mode's int under settings_night_mode
 * and passes the resulting dark flag to the SDK.
 */
package ru.yandex.mobile.gasstations.utils

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.yandex.mobile.gasstations.services.settings.UserSettingsProvider

class NightModeManagerProvider(
    private val context: Context,
    private val settingsProvider: UserSettingsProvider
) {

    private val tankerSdk = TankerSdk

    fun getNightMode(): NightMode {
        return NightMode.fromInt(AppCompatDelegate.getDefaultNightMode())
    }

    /**
     * Yes always gives true. For AutoBattery or FollowSystem the result depends on the night bit
     * of the current configuration, since && binds tighter than ||. No and Unspecified give false.
     */
    fun isNightModeActive() =
        getNightMode() == NightMode.Yes
            || (
            getNightMode() == NightMode.AutoBattery ||
                getNightMode() == NightMode.FollowSystem
            ) && (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_YES) == Configuration.UI_MODE_NIGHT_YES

    fun setNightMode(mode: NightMode) {
        AppCompatDelegate.setDefaultNightMode(mode.toInt())

        settingsProvider
            .preferences
            .edit()
            .putInt("settings_night_mode", mode.toInt())
            .apply()

        tankerSdk.setDarkTheme(isNightModeActive())
    }

    enum class NightMode(private val nightModeInt: Int = -100) {
        No(AppCompatDelegate.MODE_NIGHT_NO),
        Yes(AppCompatDelegate.MODE_NIGHT_YES),
        FollowSystem(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM),
        AutoBattery(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY),
        Unspecified;

        fun toInt() = nightModeInt

        companion object {
            /**
             * An int that matches no entry falls back to Unspecified.
             */
            fun fromInt(nightModeInt: Int) = values().firstOrNull {
                it.toInt() == nightModeInt
            } ?: Unspecified
        }
    }
}
