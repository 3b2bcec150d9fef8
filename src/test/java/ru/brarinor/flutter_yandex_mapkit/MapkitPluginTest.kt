package ru.brarinor.flutter_yandex_mapkit

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Circle
import android.Manifest
import android.location.LocationManager.GPS_PROVIDER
import flutter.callFromDart
import flutter.listenFromDart
import dependencies.AppDependencies
import com.yandex.mapkit.MapKitFactory
import ru.yandex.mobile.gasstations.view.flutter.FlutterActivity
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.road_events_layer.EventTag
import com.yandex.mapkit.road_events_layer.RoadEvent
import com.yandex.mapkit.RequestPointType
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import views.PlatformMapView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapkitPluginTest {
    private val context = RuntimeEnvironment.getApplication()
    private val engine = AppDependencies.appComponent().flutterModule().engine!!
    private val plugin = engine.plugins.get(MapkitPlugin::class.java) as MapkitPlugin
    private lateinit var view: PlatformMapView

    @Before
    fun attach() {
        view = engine.platformViewsController.getFactory(MapkitPlugin.VIEW_TYPE)!!.create(context, 0, null).getView() as PlatformMapView
        view.layout(0, 0, 400, 800)
    }

    @Test
    fun moveSendsCameraPositionAndTapsReportTheMovedPoint() {
        val positions = engine.listenFromDart("map_camera_positions")
        val input = engine.listenFromDart("input_listener_events")

        val move = engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "move", mapOf("target" to mapOf("lat" to 55.75, "lon" to 37.6), "zoom" to 12))
        view.mapWindow.tap(ScreenPoint(200f, 400f), false)

        assertEquals(true, move.value)
        val position = (positions.single() as Map<*, *>)
        assertEquals("APPLICATION", position["cameraUpdateSource"])
        assertEquals(mapOf("lat" to 55.75, "lon" to 37.6), (position["position"] as Map<*, *>)["target"])
        val tap = input.single() as Map<*, *>
        assertEquals("map_tap", tap["type"])
        assertEquals(55.75, (tap["point"] as Map<*, *>)["lat"] as Double, 1e-6)
    }

    @Test
    fun animatedDirectionTurnsTheShorterWayAndUnknownMethodsAreNotImplemented() {
        val placemark = view.mapWindow.map.mapObjects.addPlacemark(Point(55.0, 37.0)).apply { direction = 350f }
        val id = plugin.referencesCache.register(ReferenceType.MAP_OBJECT, placemark)

        val answer = engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "placemark.animatedSetDirection", hashMapOf("duration" to 100, "data" to hashMapOf(id to 10.0)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        assertEquals("success", answer.kind)
        assertEquals(370f, placemark.direction, 0.01f)
        assertEquals("notImplemented", engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "rotate").kind)
    }

    @Test
    fun cursorSubscriptionMovesThePlacemarkUntilUnsubscribed() {
        val placemark = view.mapWindow.map.mapObjects.addPlacemark(Point(55.0, 37.0))
        val id = plugin.referencesCache.register(ReferenceType.MAP_OBJECT, placemark)
        engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "placemark.subscribeCursorLocation", listOf(id))

        plugin.locationSubject.subject.onNext(location(Point(56.0, 38.0), heading = 90.0))
        engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "placemark.unsubscribeCursorLocation", listOf(id))
        plugin.locationSubject.subject.onNext(location(Point(57.0, 39.0), heading = null))

        assertEquals(Point(56.0, 38.0), placemark.geometry)
        assertEquals(90f, placemark.direction, 0.01f)
    }

    @Test
    fun tapsOnKnownObjectsAndWindowSizeChangesReachDart() {
        val taps = engine.listenFromDart("map_objects_tap_events")
        val sizes = engine.listenFromDart("map_window_size_change_listener")
        val map = view.mapWindow.map
        val known = map.mapObjects.addPlacemark(map.cameraPosition.target)
        val id = plugin.referencesCache.register(ReferenceType.MAP_OBJECT, known)

        view.mapWindow.tap(view.mapWindow.worldToScreen(known.geometry), false)
        known.isVisible = false
        map.mapObjects.addPlacemark(map.cameraPosition.target)
        view.mapWindow.tap(ScreenPoint(200f, 400f), false)
        view.layout(0, 0, 300, 500)

        assertEquals(id, (taps.single() as Map<*, *>)["id"])
        assertEquals(listOf(mapOf("width" to 300, "height" to 500)), sizes)
    }

    @Test
    fun animatedGeometryMovesPlacemarksAndCirclesToTheirPoints() {
        val mapObjects = view.mapWindow.map.mapObjects
        val placemark = mapObjects.addPlacemark(Point(55.0, 37.0))
        val circle = mapObjects.addCircle(Circle(Point(55.0, 37.0), 40f))
        val placemarkId = plugin.referencesCache.register(ReferenceType.MAP_OBJECT, placemark)
        val circleId = plugin.referencesCache.register(ReferenceType.MAP_OBJECT, circle)
        val target = mapOf("lat" to 56.0, "lon" to 38.0)

        engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "placemark.animatedSetGeometryPoint", hashMapOf("duration" to 200, "data" to hashMapOf(placemarkId to target)))
        engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "circle.animatedSetGeometryPoint", hashMapOf("duration" to 200, "data" to hashMapOf(circleId to target)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        assertEquals(Point(56.0, 38.0), placemark.geometry)
        assertEquals(Circle(Point(56.0, 38.0), 40f), circle.geometry)
    }

    @Test
    fun deviceLocationsReachDartOnlyWhenTheyChange() {
        val system = context.getSystemService(android.location.LocationManager::class.java)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(system).setProviderEnabled(GPS_PROVIDER, true)
        val locations = engine.listenFromDart("location_manager_listener", mapOf(
            "desired_accuracy_m" to 10.0, "interval_ms" to 0, "min_distance_m" to 0.0,
            "allow_in_background" to false, "filtering_enabled" to false,
        ))

        listOf(55.75 to 37.6, 55.75 to 37.6, 55.76 to 37.6).forEachIndexed { i, (lat, lon) ->
            shadowOf(system).simulateLocation(android.location.Location(GPS_PROVIDER).apply {
                latitude = lat; longitude = lon; time = 1_000L * (i + 1)
            })
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(listOf(55.75, 55.76), locations.map {
            (((it as Map<*, *>)["data"] as Map<*, *>)["position"] as Map<*, *>)["lat"]
        })
        assertEquals("location", (locations.first() as Map<*, *>)["type"])
    }

    @Test
    fun mapRunsWhileTheFlutterActivityIsStarted() {
        val activity = Robolectric.buildActivity(FlutterActivity::class.java, FlutterRoutes.HomeScreen.createIntent(context)).setup()

        assertEquals(true, MapKitFactory.getInstance().isStarted)
        activity.pause().stop()
        assertEquals(false, MapKitFactory.getInstance().isStarted)
    }

    @Test
    fun shownTrafficReportsItsLevelAndTappedRoadEventsReachDart() {
        val traffic = engine.listenFromDart("traffic_changes")
        val roadEvents = engine.listenFromDart("road_events_layer_listener")
        MapKitFactory.getInstance().roadEvents += RoadEvent("1", "Accident", false, start, listOf(EventTag.ACCIDENT))
        view.mapWindow.map.move(CameraPosition(start, 15f, 0f, 0f))

        plugin.trafficLayerHolder.scopes!!.isTrafficVisible = true
        shadowOf(Looper.getMainLooper()).idle()
        view.mapWindow.tap(ScreenPoint(10f, 10f), false)
        view.mapWindow.tap(ScreenPoint(205f, 395f), false)

        assertEquals(listOf("loading", "changed"), traffic.map { (it as Map<*, *>)["type"] })
        val level = (traffic.last() as Map<*, *>)["traffic_level"] as Map<*, *>
        assertTrue(level["level"] as Int in 0..10 && level["color"] in listOf("GREEN", "YELLOW", "RED"))
        assertEquals(listOf(mapOf("id" to "1", "caption" to "Accident", "isInFuture" to false,
            "position" to mapOf("lat" to 55.75, "lon" to 37.6), "tags" to listOf(mapOf("tag" to "ACCIDENT")))), roadEvents)
    }

    @Test
    fun drivingGuidanceOnTheBuiltRouteFollowsTheDeviceToItsEnd() {
        val channels = listOf("directions_navigation_listener", "request_point_listener", "directions_navigation_layer_route_view_listener",
            "directions_navigation_layer_balloon_view_listener", "directions_navigation_layer_listener", "guidance_camera_listener",
            "directions_guidance_listener", "directions_windshield_listener").associateWith { engine.listenFromDart(it) }
        val navigation = plugin.navigationHolder.value
        gpsOn()
        val cursor = view.mapWindow.map.mapObjects.addPlacemark(start)
        engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "placemark.subscribeCursorLocation", listOf(plugin.referencesCache.register(ReferenceType.MAP_OBJECT, cursor)))

        navigation.requestRoutes(listOf(start, turn, end).map { RequestPoint(it, RequestPointType.WAYPOINT, null, null) }, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        navigation.startGuidance(navigation.routes.single())
        deviceAt(start, Point(55.755, 37.61), turn, end)

        fun types(channel: String) = channels.getValue(channel).map { (it as Map<*, *>)["type"] }
        assertEquals(listOf("onRoutesRequested", "onRoutesBuilt"), types("directions_navigation_listener"))
        assertEquals(listOf("onRequestPointsChanged"), types("request_point_listener"))
        assertEquals(listOf("onRouteViewsChanged"), types("directions_navigation_layer_route_view_listener"))
        assertEquals(listOf("onBalloonViewsChanged"), types("directions_navigation_layer_balloon_view_listener"))
        assertFalse(plugin.navigationLayerHolder.value.routes.single().balloonViews.single().isEnabled)
        assertEquals(listOf("onRoutesSourceChanged", "onSelectedRouteChanged"), types("directions_navigation_layer_listener"))
        assertEquals(listOf("FOLLOWING", "OVERVIEW"), channels.getValue("guidance_camera_listener").map { (it as Map<*, *>)["cameraMode"] })
        assertEquals(listOf("onCurrentRouteChanged", "onRouteLost", "onReturnedToRoute", "onWayPointReached", "onRouteFinished"),
            types("directions_guidance_listener").filter { it != "onLocationChanged" })
        assertEquals(mapOf("lat" to end.latitude, "lon" to end.longitude),
            ((channels.getValue("directions_guidance_listener").last { (it as Map<*, *>)["type"] == "onLocationChanged" } as Map<*, *>)["location"] as Map<*, *>)["position"])
        assertEquals(end, cursor.geometry)
        assertEquals(listOf(1), ((channels.getValue("directions_windshield_listener").single() as Map<*, *>)["manoeuvres"] as List<*>).map { (it as Map<*, *>)["segmentIndex"] })
    }

    @Test
    fun transportGuidanceOnTheBuiltRouteFollowsTheDeviceToItsEnd() {
        val channels = listOf("transport_navigation_listener", "transport_request_point_view_listener", "transport_route_view_listener",
            "transport_balloon_view_listener", "transport_guidance_listener").associateWith { engine.listenFromDart(it) }
        val navigation = plugin.transportNavigationHolder.value!!
        gpsOn()

        navigation.requestRoutes(listOf(start, turn).map { RequestPoint(it, RequestPointType.WAYPOINT, null, null) })
        shadowOf(Looper.getMainLooper()).idle()
        navigation.startGuidance(navigation.routes.single())
        deviceAt(start, Point(55.755, 37.6), turn)

        fun types(channel: String) = channels.getValue(channel).map { (it as Map<*, *>)["type"] }
        assertEquals(listOf("onRoutesBuilt"), types("transport_navigation_listener"))
        assertEquals(listOf("onRequestPointViewsChanged"), types("transport_request_point_view_listener"))
        assertEquals(listOf("onRouteViewsChanged"), types("transport_route_view_listener"))
        val routeView = plugin.referencesCache.get<Any>((channels.getValue("transport_balloon_view_listener").single() as Map<*, *>)["routeId"] as String, ReferenceType.TRANSPORT_ROUTE_VIEW)
        assertSame(plugin.transportNavigationLayerHolder.value!!.routes.single(), routeView)
        assertEquals(listOf("onCurrentRouteChanged", "onLocationChanged", "onLocationChanged", "onLocationChanged", "onCurrentRouteFinished"), types("transport_guidance_listener"))
    }

    @Test
    fun routesOfOnePointFailInBothNavigations() {
        val driving = engine.listenFromDart("directions_navigation_listener")
        val transport = engine.listenFromDart("transport_navigation_listener")
        val points = listOf(RequestPoint(start, RequestPointType.WAYPOINT, null, null))

        plugin.navigationHolder.value.requestRoutes(points, null, null)
        plugin.transportNavigationHolder.value!!.requestRoutes(points)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("onRoutesRequested", "onRoutesRequestError"), driving.map { (it as Map<*, *>)["type"] })
        assertEquals(listOf("onRoutingError"), transport.map { (it as Map<*, *>)["type"] })
    }

    private val system get() = context.getSystemService(android.location.LocationManager::class.java)

    private fun gpsOn() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(system).setProviderEnabled(GPS_PROVIDER, true)
    }

    /** The device's location providers report each point in turn, 200 ms apart. */
    private fun deviceAt(vararg points: Point) {
        points.forEachIndexed { i, point ->
            shadowOf(system).simulateLocation(android.location.Location(GPS_PROVIDER).apply {
                latitude = point.latitude; longitude = point.longitude; time = 1_000L * (i + 1)
            })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
    }

    private val start = Point(55.75, 37.6)
    private val turn = Point(55.76, 37.6)
    private val end = Point(55.76, 37.62)

    private fun location(point: Point, heading: Double?) =
        com.yandex.mapkit.location.Location(point, null, null, null, heading, null, 0L, 0L)
}
