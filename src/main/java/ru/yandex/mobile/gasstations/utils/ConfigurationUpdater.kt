package ru.yandex.mobile.gasstations.utils

import android.app.Activity
import android.content.res.Configuration

/**
 * Keeps the application's resources in the main screen's configuration (night mode, locale), so
 * views built from the application context look like the screen's own.
 */
class ConfigurationUpdater(val activity: Activity) {

    @Suppress("DEPRECATION")
    fun update(configuration: Configuration) {
        val resources = activity.applicationContext.resources
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
