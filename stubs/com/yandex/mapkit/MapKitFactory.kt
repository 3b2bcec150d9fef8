// Stand-in for MapKit's entry point (com.yandex.mapkit.MapKitFactory / MapKit): initialize keeps the
// application context, once for each application (a new one for another, as a new process would make it: the
// tests' host starts one a test); getInstance creates location managers fed by the device's location providers
// and the traffic and road events layers of a map window; the traffic level and the road events that MapKit's
// servers would report are kept in memory (traffic, roadEvents).
package com.yandex.mapkit

import android.content.Context
import com.yandex.mapkit.location.LocationManager
import com.yandex.mapkit.map.MapWindow
import com.yandex.mapkit.road_events_layer.RoadEvent
import com.yandex.mapkit.road_events_layer.RoadEventsLayer
import com.yandex.mapkit.traffic.TrafficLayer
import com.yandex.mapkit.traffic.TrafficLevel
import com.yandex.runtime.logging.LogMessage
import com.yandex.runtime.logging.LoggingFactory

class MapKit internal constructor(internal val context: Context) {
    var isStarted = false
        private set

    fun onStart() { isStarted = true }

    fun onStop() { isStarted = false }

    fun createLocationManager(): LocationManager = LocationManager(context)

    var traffic: TrafficLevel? = null

    fun createTrafficLayer(mapWindow: MapWindow) = TrafficLayer { traffic }

    val roadEvents = mutableListOf<RoadEvent>()

    /** The base map's objects (places, buildings) as MapKit's servers would give them; a tap near one is its tap. */
    val geoObjects = mutableListOf<GeoObject>()

    fun createRoadEventsLayer(mapWindow: MapWindow) = RoadEventsLayer(mapWindow, roadEvents)
}

object MapKitFactory {
    private var instance: MapKit? = null

    @JvmStatic fun initialize(context: Context) {
        val application = context.applicationContext ?: context
        if (instance?.context !== application) {
            instance = MapKit(application)
            LoggingFactory.getLogging().log(LogMessage.LogLevel.INFO, "MapKitFactory", "initialized")
        }
    }

    @JvmStatic fun getInstance(): MapKit =
        instance ?: throw IllegalStateException("MapKitFactory.initialize() must be called first")
}
