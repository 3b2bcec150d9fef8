package ru.yandex.mobile.gasstations

import android.annotation.SuppressLint
import di.AppComponent
import environment.Environment
import ru.yandex.mobile.gasstations.services.location.LocationManager
import ru.yandex.mobile.gasstations.services.map.MapSearch
import ru.yandex.mobile.gasstations.services.settings.SettingsManager

@SuppressLint("StaticFieldLeak")
internal object AppCore {

    /**
     * Must be assigned before first read, or access throws UninitializedPropertyAccessException.
     */
    lateinit var component: AppComponent

    /**
     * Created once, on first access.
     */
    val mapSearch by lazy { MapSearch() }

    var settings: SettingsManager? = null

    var environment: Environment? = null

    lateinit var locationManager: LocationManager
}
