/*
 * Holds process-wide singletons. The component and the settings and location managers must be
 * assigned before they are read, because reading an unassigned lateinit property throws. mapSearch
 * is built on first use.
 */
package ru.yandex.mobile.gasstations

import android.annotation.SuppressLint
import di.AppComponent
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.yandex.mobile.gasstations.services.location.LocationManager
import ru.yandex.mobile.gasstations.services.map.MapSearch
import ru.yandex.mobile.gasstations.services.settings.SettingsManager

@SuppressLint("StaticFieldLeak")
internal object AppCore {

    lateinit var component: AppComponent

    val mapSearch by lazy { MapSearch() }

    lateinit var settingsManager: SettingsManager

    var environment: TankerSdkEnvironment? = null

    lateinit var locationManager: LocationManager
}
