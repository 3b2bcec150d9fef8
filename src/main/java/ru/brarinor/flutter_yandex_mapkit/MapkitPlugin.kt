/*
 * Sets up MapKit when the plugin is attached to a Flutter engine. Attaching initializes MapKit,
 * creates the driving and transport navigations, registers the map view factory, and binds the
 * listener handlers, the method channel and the log stream. Each map view the factory builds puts
 * itself and its layers into shared holders, and the listener handlers are given those same
 * holders. Detaching from the engine unbinds the channels and drops the handlers. Activity
 * callbacks are forwarded to a wrapper that every created view is registered with.
 */
package ru.brarinor.flutter_yandex_mapkit

import android.content.Context
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.directions.driving.DrivingRouterType
import com.yandex.mapkit.navigation.automotive.NavigationFactory
import com.yandex.mapkit.navigation.automotive.layer.NavigationLayerFactory
import com.yandex.mapkit.search.SearchFactory
import com.yandex.mapkit.navigation.transport.NavigationFactory as TransportNavigationFactory
import com.yandex.mapkit.navigation.transport.layer.NavigationLayerFactory as TransportNavigationLayerFactory
import holders.GuidanceCameraHolder
import holders.LayerHolder
import holders.LocationManagerHolder
import holders.MapHolder
import holders.NavigationHolder
import holders.NavigationLayerHolder
import holders.TrafficLayerHolder
import holders.TransportNavigationHolder
import holders.TransportNavigationLayerHolder
import holders.ViewHolder
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import location.LocationSubject
import logging.LogStreamHandler
import references.ReferencesCache
import ru.brarinor.flutter_yandex_mapkit.listeners.AdvertLayerListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.CameraListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.ConditionsListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.DirectionsBalloonViewListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.DirectionsGuidanceListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.DirectionsNavigationLayerListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.DirectionsNavigationListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.DirectionsRequestPointListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.DirectionsRouteViewListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.DirectionsWindshieldListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.GeoObjectTapListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.GuidanceCameraListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.InputListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.MapObjectTapListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.MapWindowSizeChangeListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.MapkitLocationManagerListener
import ru.brarinor.flutter_yandex_mapkit.listeners.MetricsEventListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.RoadEventsLayerListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.TrafficListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.navigation.transport.TransportBalloonViewListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.navigation.transport.TransportGuidanceListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.navigation.transport.TransportNavigationListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.navigation.transport.TransportRequestPointViewListenerHandler
import ru.brarinor.flutter_yandex_mapkit.listeners.navigation.transport.TransportRouteViewListenerHandler
import ru.brarinor.flutter_yandex_mapkit.methods.MapMethodHandler
import views.PlatformMapView

/**
 * The map plugin: the map as a platform view, its event channels, its method channel and the
 * MapKit log stream, all on one engine; the map starts and stops with the hosting activity.
 */
class MapkitPlugin : FlutterPlugin, ActivityAware {
    /**
     * Shared by the tap, geo-object, advert, conditions, balloon and route view handlers.
     */
    val referencesCache = ReferencesCache()
    /**
     * Filled by createMapView, so each new map view replaces the one stored before it.
     */
    val mapHolder = MapHolder()
    /**
     * Filled at engine attach; createMapView reads it to build the driving navigation layer, so a
     * view needs the attach to have run first.
     */
    val navigationHolder = NavigationHolder()
    val navigationLayerHolder = NavigationLayerHolder()
    /**
     * Filled at engine attach; createMapView asserts it is non-null with !!.
     */
    val transportNavigationHolder = TransportNavigationHolder()
    val transportNavigationLayerHolder = TransportNavigationLayerHolder()
    /**
     * Taken from the driving navigation layer's camera each time a view is created.
     */
    val guidanceCameraHolder = GuidanceCameraHolder()
    val trafficLayerHolder = TrafficLayerHolder()
    val roadEventsLayerHolder = LayerHolder()
    /**
     * Holds the advert layer created per view, named with VIEW_TYPE.
     */
    val advertLayerHolder = ViewHolder()
    val locationManagerHolder = LocationManagerHolder()
    /**
     * One subject shared by the driving and transport guidance handlers and by
     * cursorLocationProvider, which exposes its stream.
     */
    val locationSubject = LocationSubject()
    val cursorLocationProvider = CursorLocationProvider(locationSubject)

    private val lifecycleWrapper = ActivityLifecycleWrapper()
    private val logger = MapkitLogger()
    /**
     * Keeps the handlers built at attach; detaching replaces it with an empty list.
     */
    private var handlers: List<Any> = emptyList()
    /**
     * Non-null only between engine attach and detach, like methodHandler and logChannel.
     */
    private var methodChannel: MethodChannel? = null
    private var methodHandler: MapMethodHandler? = null
    private var logChannel: EventChannel? = null

    /**
     * MapKitFactory.initialize runs first because the navigation and layer factory calls below and
     * in createMapView depend on it.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        MapKitFactory.initialize(binding.applicationContext)
        initialized = true
        // The COMBINED router type is passed to the driving navigation that every view's
        // navigation layer is built on.
        navigationHolder.value = NavigationFactory.createNavigation(DrivingRouterType.COMBINED)
        transportNavigationHolder.value = TransportNavigationFactory.createNavigation()
        // With a null codec the creation args are not decoded, and create ignores them.
        binding.platformViewRegistry.registerViewFactory(VIEW_TYPE, object : PlatformViewFactory(null) {
            // Every view id gets a new map view, and that view re-fills the shared holders.
            override fun create(context: Context, viewId: Int, args: Any?): PlatformView = createMapView(context)
        })
        val mapObjectTaps = MapObjectTapListenerHandler(binding, referencesCache)
        // Each handler is built with the engine binding and the holders or cache it works on.
        handlers = listOf(
            CameraListenerHandler(binding, mapHolder),
            InputListenerHandler(binding, mapHolder),
            mapObjectTaps,
            GeoObjectTapListenerHandler(binding, mapHolder, referencesCache),
            MapWindowSizeChangeListenerHandler(binding, mapHolder),
            TrafficListenerHandler(binding, trafficLayerHolder),
            RoadEventsLayerListenerHandler(binding, roadEventsLayerHolder),
            AdvertLayerListenerHandler(binding, advertLayerHolder, referencesCache),
            MetricsEventListenerHandler(binding),
            MapkitLocationManagerListener(binding, locationManagerHolder),
            ConditionsListenerHandler(binding, referencesCache),
            DirectionsGuidanceListenerHandler(binding, navigationHolder, locationSubject),
            DirectionsNavigationListenerHandler(binding, navigationHolder),
            DirectionsNavigationLayerListenerHandler(binding, navigationLayerHolder),
            DirectionsBalloonViewListenerHandler(binding, referencesCache, navigationLayerHolder),
            DirectionsRouteViewListenerHandler(binding, referencesCache, navigationLayerHolder),
            DirectionsWindshieldListenerHandler(binding, navigationHolder),
            DirectionsRequestPointListenerHandler(binding, navigationLayerHolder),
            GuidanceCameraListenerHandler(binding, guidanceCameraHolder),
            TransportGuidanceListenerHandler(binding, transportNavigationHolder, locationSubject),
            TransportNavigationListenerHandler(binding, transportNavigationHolder),
            TransportBalloonViewListenerHandler(binding, referencesCache, navigationLayerHolder),
            TransportRequestPointViewListenerHandler(binding, transportNavigationLayerHolder),
            TransportRouteViewListenerHandler(binding, referencesCache, navigationLayerHolder),
        )
        mapObjectTapListener = mapObjectTaps.listener
        // The method handler is given the whole plugin, so it reaches the public holders.
        methodHandler = MapMethodHandler(this)
        methodChannel = MethodChannel(binding.binaryMessenger, METHOD_CHANNEL).apply { setMethodCallHandler(methodHandler) }
        // LogStreamHandler is a single shared object, so each attach binds the same handler.
        logChannel = EventChannel(binding.binaryMessenger, LOG_CHANNEL).apply { setStreamHandler(LogStreamHandler) }
        // Started only after the log channel has its stream handler.
        logger.start()
    }

    /**
     * Null until engine attach assigns it; a view created while it is null gets no tap listener.
     */
    private var mapObjectTapListener: com.yandex.mapkit.map.MapObjectTapListener? = null

    /**
     * Needs onAttachedToEngine to have filled both navigation holders before Flutter asks for a
     * view.
     */
    private fun createMapView(context: Context) = PlatformMapView(context).also { view ->
        mapHolder.value = view
        // Every layer below is created on this view's map window, so the holders always refer to
        // the latest view.
        trafficLayerHolder.scopes = MapKitFactory.getInstance().createTrafficLayer(view.mapWindow)
        roadEventsLayerHolder.value = MapKitFactory.getInstance().createRoadEventsLayer(view.mapWindow)
        advertLayerHolder.value = SearchFactory.getInstance().createAdvertLayer(VIEW_TYPE, view.mapWindow)
        // Built on the driving navigation created at attach.
        navigationLayerHolder.value = NavigationLayerFactory.createNavigationLayer(view.mapWindow, navigationHolder.value)
        guidanceCameraHolder.value = navigationLayerHolder.value.camera
        transportNavigationLayerHolder.value =
            TransportNavigationLayerFactory.createNavigationLayer(view.mapWindow, transportNavigationHolder.value!!)
        navigationLayerHolder.scopes = transportNavigationLayerHolder.value
        // The bound method reference adds the listener to this view's map objects.
        mapObjectTapListener?.let(view.mapWindow.map.mapObjects::addTapListener)
        // The view joins the wrapper so that it follows the activity's lifecycle.
        lifecycleWrapper.addListener(view)
    }

    /**
     * The method handler is cleaned up before the channel unbinds it, and both references are then
     * cleared.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodHandler?.cleanup()
        methodChannel?.setMethodCallHandler(null)
        logChannel?.setStreamHandler(null)
        methodChannel = null
        methodHandler = null
        logChannel = null
        // Drops the only reference this plugin keeps to the listener handlers.
        handlers = emptyList()
    }

    /**
     * Each activity callback below is passed on unchanged to lifecycleWrapper.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) = lifecycleWrapper.onAttachedToActivity(binding)

    override fun onDetachedFromActivityForConfigChanges() = lifecycleWrapper.onDetachedFromActivityForConfigChanges()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) =
        lifecycleWrapper.onReattachedToActivityForConfigChanges(binding)

    override fun onDetachedFromActivity() = lifecycleWrapper.onDetachedFromActivity()

    companion object {
        // Also used as the advert layer name in createMapView.
        const val VIEW_TYPE = "flutter_yandex_mapkit/map"
        const val METHOD_CHANNEL = "flutter_yandex_mapkit"
        const val LOG_CHANNEL = "flutter_yandex_mapkit/logs"

        /** Whether MapKit has been initialized by an attached plugin. */
        @JvmStatic
        var initialized = false
            // Only this plugin can change the flag; it is set at engine attach.
            private set
    }
}
