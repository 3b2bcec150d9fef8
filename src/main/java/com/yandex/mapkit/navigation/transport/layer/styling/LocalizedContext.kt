/*
 * Builds a context whose resources use the locale reported by the runtime's i18n manager instead
 * of the device locale.
 */
package com.yandex.mapkit.navigation.transport.layer.styling

import android.content.Context
import android.content.res.Configuration
import com.yandex.runtime.i18n.I18nManagerFactory
import java.util.Locale

fun localizedContext(context: Context): Context {
    val locale = I18nManagerFactory.getLocale()
    // locale is expected as language and country joined by '_'
    val locTemp = locale.split("_")
    // A value without '_' makes locTemp[1] throw, and any parts after the second are dropped.
    val locArray = Locale(locTemp[0], locTemp[1])
    val configuration = Configuration(context.resources.configuration)
    configuration.setLocale(locArray)
    return context.createConfigurationContext(configuration)
}
