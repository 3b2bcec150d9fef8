// Stand-in for MapKit's entry point (com.yandex.mapkit.MapKitFactory / MapKit): initialize keeps the
// application context; getInstance creates location managers fed by the device's location providers.
package com.yandex.mapkit

import android.content.Context
import com.yandex.mapkit.location.LocationManager
import com.yandex.runtime.logging.LogMessage
import com.yandex.runtime.logging.LoggingFactory

class MapKit internal constructor(private val context: Context) {
    var isStarted = false
        private set

    fun onStart() { isStarted = true }

    fun onStop() { isStarted = false }

    fun createLocationManager(): LocationManager = LocationManager(context)
}

object MapKitFactory {
    private var instance: MapKit? = null

    @JvmStatic fun initialize(context: Context) {
        if (instance == null) {
            instance = MapKit(context.applicationContext ?: context)
            LoggingFactory.getLogging().log(LogMessage.LogLevel.INFO, "MapKitFactory", "initialized")
        }
    }

    @JvmStatic fun getInstance(): MapKit =
        instance ?: throw IllegalStateException("MapKitFactory.initialize() must be called first")
}
