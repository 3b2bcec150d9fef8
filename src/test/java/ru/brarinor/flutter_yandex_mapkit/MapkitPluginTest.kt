/*
 * Tests the map plugin through the app's Flutter engine, playing the Dart end with helpers that
 * call its method channel and listen to its event channels. The event lists fill as the platform
 * side sends to them, so each test starts listening before it acts. Each test takes the plugin
 * from the engine's registry and a map view from the platform view factory, laid out at 400×800,
 * so screen point (200, 400) is the camera target. Map objects get the ids the Dart calls use by
 * being registered in the plugin's references cache. Animations and location updates run on the
 * main looper, so tests move its clock before asserting.
 */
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
import com.yandex.mapkit.GeoObject
import com.yandex.mapkit.geometry.Geometry
import ru.yandex.mobile.gasstations.view.flutter.FlutterActivity
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.road_events_layer.EventTag
import com.yandex.mapkit.road_events_layer.RoadEvent
import com.yandex.mapkit.traffic.TrafficColor
import com.yandex.mapkit.traffic.TrafficLevel
import com.yandex.mapkit.RequestPointType
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import views.PlatformMapView
import java.time.Duration
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec

@RunWith(RobolectricTestRunner::class)
class MapkitPluginTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The engine comes from the app's component and is asserted non-null. The plugin below is
     * looked up in that engine's plugin registry.
     */
    private val engine = AppDependencies.appComponent().flutterModule().engine!!
    private val plugin = engine.plugins.get(MapkitPlugin::class.java) as MapkitPlugin
    private lateinit var view: PlatformMapView

    @Before
    fun attach() {
        // A fresh view is built before each test with id 0 and no creation arguments. Laying it
        // out gives it the size that worldToScreen and taps depend on.
        view = engine.platformViewsController.getFactory(MapkitPlugin.VIEW_TYPE)!!.create(context, 0, null).getView() as PlatformMapView
        view.layout(0, 0, 400, 800)
    }

    @Test
    fun moveSendsCameraPositionAndTapsReportTheMovedPoint() {
        // The listeners are set before the move, because the lists only gather events sent after
        // their handler is set.
        val positions = engine.listenFromDart("map_camera_positions")
        val input = engine.listenFromDart("input_listener_events")

        // The answer is read right after the call without idling, so the test expects the plugin
        // to answer at once.
        val move = engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "move", mapOf("target" to mapOf("lat" to 55.75, "lon" to 37.6), "zoom" to 12))
        view.mapWindow.tap(ScreenPoint(200f, 400f), false)

        assertEquals(true, move.value)
        val position = (positions.single() as Map<*, *>)
        // The move came from a method call, not a gesture, so the reported source is APPLICATION.
        assertEquals("APPLICATION", position["cameraUpdateSource"])
        assertEquals(mapOf("lat" to 55.75, "lon" to 37.6), (position["position"] as Map<*, *>)["target"])
        val tap = input.single() as Map<*, *>
        assertEquals("map_tap", tap["type"])
        // The tap at (200, 400) is the centre of the 400×800 view, so it maps back to the camera
        // target's latitude of 55.75, within 1e-6.
        assertEquals(55.75, (tap["point"] as Map<*, *>)["lat"] as Double, 1e-6)
    }

    @Test
    fun animatedDirectionTurnsTheShorterWayAndUnknownMethodsAreNotImplemented() {
        // The placemark starts at 350° so the turn to 10° has a short way across 360°.
        val placemark = view.mapWindow.map.mapObjects.addPlacemark(Point(55.0, 37.0)).apply { direction = 350f }
        val id = plugin.referencesCache.register(ReferenceType.MAP_OBJECT, placemark)

        // The data map goes from a registered id to a target angle. From 350° the shorter turn to
        // 10° is +20°, so the direction ends at 370 rather than being wrapped to 10. The 500 ms
        // idle outlasts the 100 ms duration.
        val answer = engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "placemark.animatedSetDirection", hashMapOf("duration" to 100, "data" to hashMapOf(id to 10.0)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        assertEquals("success", answer.kind)
        assertEquals(370f, placemark.direction, 0.01f)
        // The plugin handles no "rotate" method, so the call is answered with notImplemented.
        assertEquals("notImplemented", engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "rotate").kind)
    }

    @Test
    fun aNewDirectionReplacesTheTurnStillRunningWhileTheMoveGoesOn() {
        val placemark = view.mapWindow.map.mapObjects.addPlacemark(Point(55.0, 37.0)).apply { direction = 0f }
        val id = plugin.referencesCache.register(ReferenceType.MAP_OBJECT, placemark)

        // Three calls follow: a 400 ms move, a 400 ms turn to 90°, then a 100 ms turn to 45° that
        // replaces the first turn. After 600 ms the direction must be 45 and the move must still
        // have reached its point, so a turn and a move on one object run independently.
        engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "placemark.animatedSetGeometryPoint", hashMapOf("duration" to 400, "data" to hashMapOf(id to mapOf("lat" to 56.0, "lon" to 38.0))))
        engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "placemark.animatedSetDirection", hashMapOf("duration" to 400, "data" to hashMapOf(id to 90.0)))
        engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "placemark.animatedSetDirection", hashMapOf("duration" to 100, "data" to hashMapOf(id to 45.0)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        assertEquals(45f, placemark.direction, 0.01f)
        assertEquals(Point(56.0, 38.0), placemark.geometry)
    }

    @Test
    fun cursorSubscriptionMovesThePlacemarkUntilUnsubscribed() {
        val placemark = view.mapWindow.map.mapObjects.addPlacemark(Point(55.0, 37.0))
        val id = plugin.referencesCache.register(ReferenceType.MAP_OBJECT, placemark)
        // The subscribe and unsubscribe calls take a list of ids as their arguments.
        engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "placemark.subscribeCursorLocation", listOf(id))

        // The fix is pushed straight into the plugin's location subject. Its heading of 90 becomes
        // the placemark's direction.
        plugin.locationSubject.subject.onNext(location(Point(56.0, 38.0), heading = 90.0))
        engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "placemark.unsubscribeCursorLocation", listOf(id))
        // After unsubscribing, this fix at (57, 39) with no heading must leave both the point and
        // the direction as they were.
        plugin.locationSubject.subject.onNext(location(Point(57.0, 39.0), heading = null))

        assertEquals(Point(56.0, 38.0), placemark.geometry)
        assertEquals(90f, placemark.direction, 0.01f)
    }

    @Test
    fun tapsOnKnownObjectsAndWindowSizeChangesReachDart() {
        val taps = engine.listenFromDart("map_objects_tap_events")
        val sizes = engine.listenFromDart("map_window_size_change_listener")
        val map = view.mapWindow.map
        // The placemark sits at the camera target, which is the view's centre, so the later tap at
        // (200, 400) would land on it.
        val known = map.mapObjects.addPlacemark(map.cameraPosition.target)
        val id = plugin.referencesCache.register(ReferenceType.MAP_OBJECT, known)

        view.mapWindow.tap(view.mapWindow.worldToScreen(known.geometry), false)
        // Once the registered placemark is hidden, the only object at the centre is an
        // unregistered one, and tapping it adds no event. So the list holds exactly the first
        // tap's id.
        known.isVisible = false
        map.mapObjects.addPlacemark(map.cameraPosition.target)
        view.mapWindow.tap(ScreenPoint(200f, 400f), false)
        // The 400×800 layout happened before listening, so only this change to 300×500 is
        // reported.
        view.layout(0, 0, 300, 500)

        assertEquals(id, (taps.single() as Map<*, *>)["id"])
        assertEquals(listOf(mapOf("width" to 300, "height" to 500)), sizes)
    }

    @Test
    fun animatedGeometryMovesPlacemarksAndCirclesToTheirPoints() {
        val mapObjects = view.mapWindow.map.mapObjects
        val placemark = mapObjects.addPlacemark(Point(55.0, 37.0))
        // The circle's 40 radius must survive the move; only its centre changes.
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
    fun aLaterMoveOfACircleOrPlacemarkEndsAtItsPoint() {
        val mapObjects = view.mapWindow.map.mapObjects
        val placemark = mapObjects.addPlacemark(Point(55.0, 37.0))
        val circle = mapObjects.addCircle(Circle(Point(55.0, 37.0), 40f))
        val ids = hashMapOf(plugin.referencesCache.register(ReferenceType.MAP_OBJECT, placemark) to "placemark",
            plugin.referencesCache.register(ReferenceType.MAP_OBJECT, circle) to "circle")

        // For each object a 400 ms move to (56, 38) is followed at once by a 100 ms move to (55.5,
        // 37.5). After 600 ms each object must sit at the later point, so the later move wins.
        ids.forEach { (id, kind) ->
            engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "$kind.animatedSetGeometryPoint", hashMapOf("duration" to 400, "data" to hashMapOf(id to mapOf("lat" to 56.0, "lon" to 38.0))))
            engine.callFromDart(MapkitPlugin.METHOD_CHANNEL, "$kind.animatedSetGeometryPoint", hashMapOf("duration" to 100, "data" to hashMapOf(id to mapOf("lat" to 55.5, "lon" to 37.5))))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        assertEquals(Point(55.5, 37.5), placemark.geometry)
        assertEquals(Circle(Point(55.5, 37.5), 40f), circle.geometry)
    }

    @Test
    fun deviceLocationsReachDartOnlyWhenTheyChange() {
        val system = context.getSystemService(android.location.LocationManager::class.java)
        // The permissions and an enabled GPS provider are set before listening, so the stream can
        // start on that provider. The listen arguments ask for no interval, no minimum distance
        // and no filtering.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(system).setProviderEnabled(GPS_PROVIDER, true)
        val locations = engine.listenFromDart("location_manager_listener", mapOf(
            "desired_accuracy_m" to 10.0, "interval_ms" to 0, "min_distance_m" to 0.0,
            "allow_in_background" to false, "filtering_enabled" to false,
        ))

        // Three fixes arrive at times 1000, 2000 and 3000 ms, and the first two share a point.
        // Only 55.75 and 55.76 may reach Dart, so the repeated point is dropped. Idling after each
        // fix delivers it.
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
    fun aStreamListenedAgainGetsTheLocationThoughTheDeviceHasNotMoved() {
        val system = context.getSystemService(android.location.LocationManager::class.java)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(system).setProviderEnabled(GPS_PROVIDER, true)
        val arguments = mapOf("desired_accuracy_m" to 10.0, "interval_ms" to 0, "min_distance_m" to 0.0,
            "allow_in_background" to false, "filtering_enabled" to false)
        // Each fix is at the same point and differs only in its time.
        val fix = { time: Long ->
            shadowOf(system).simulateLocation(android.location.Location(GPS_PROVIDER).apply { latitude = 55.75; longitude = 37.6; this.time = time })
            shadowOf(Looper.getMainLooper()).idle()
        }

        engine.listenFromDart("location_manager_listener", arguments)
        fix(1_000L)
        // The raw "cancel" call is what a Dart event channel sends when it stops listening.
        engine.dartExecutor.dartSide.send("location_manager_listener", StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall("cancel", null)))
        // The new listener must still get the fix at 2000 ms, though its point equals the one
        // already reported to the cancelled stream.
        val again = engine.listenFromDart("location_manager_listener", arguments)
        fix(2_000L)

        assertEquals(listOf(55.75), again.map { (((it as Map<*, *>)["data"] as Map<*, *>)["position"] as Map<*, *>)["lat"] })
    }

    @Test
    fun mapRunsWhileTheFlutterActivityIsStarted() {
        // setup takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(FlutterActivity::class.java, FlutterRoutes.HomeScreen.createIntent(context)).setup()

        assertEquals(true, MapKitFactory.getInstance().isStarted)
        activity.pause().stop()
        assertEquals(false, MapKitFactory.getInstance().isStarted)
    }

    @Test
    fun shownTrafficReportsItsLevelAndTappedRoadEventsAndMapObjectsReachDart() {
        val traffic = engine.listenFromDart("traffic_changes")
        val roadEvents = engine.listenFromDart("road_events_layer_listener")
        val geoObjects = engine.listenFromDart("geo_object_tap_listener")
        // The road event and the geo object both sit at start, and the camera is centred on start
        // at zoom 15. So start lies at the view's centre, (200, 400).
        MapKitFactory.getInstance().roadEvents += RoadEvent("1", "Accident", false, start, listOf(EventTag.ACCIDENT))
        MapKitFactory.getInstance().geoObjects += GeoObject("Cafe", "Open till 22", listOf(Geometry.fromPoint(start)), null)
        view.mapWindow.map.move(CameraPosition(start, 15f, 0f, 0f))

        // The traffic level is set before the layer is shown. Idling then delivers a "loading"
        // event followed by a "changed" event carrying level 5 and YELLOW.
        MapKitFactory.getInstance().traffic = TrafficLevel(TrafficColor.YELLOW, 5)
        plugin.trafficLayerHolder.scopes!!.isTrafficVisible = true
        shadowOf(Looper.getMainLooper()).idle()
        // The tap near the corner must produce no event. The tap at (205, 395), 5 px from the
        // centre, must give exactly one road event and one geo object.
        view.mapWindow.tap(ScreenPoint(10f, 10f), false)
        view.mapWindow.tap(ScreenPoint(205f, 395f), false)

        assertEquals(listOf("loading", "changed"), traffic.map { (it as Map<*, *>)["type"] })
        assertEquals(mapOf("level" to 5, "color" to "YELLOW"), (traffic.last() as Map<*, *>)["traffic_level"])
        assertEquals(listOf(mapOf("id" to "1", "caption" to "Accident", "isInFuture" to false,
            "position" to mapOf("lat" to 55.75, "lon" to 37.6), "tags" to listOf(mapOf("tag" to "ACCIDENT")))), roadEvents)
        assertEquals(listOf("Cafe"), geoObjects.map { (it as Map<*, *>)["name"] })
    }

    @Test
    fun drivingAndTransportNavigationEventsReachDartOnEveryChannel() {
        // Each channel name is paired with its own event list, all set before any route is
        // requested.
        val channels = listOf("directions_navigation_listener", "request_point_listener", "directions_navigation_layer_route_view_listener",
            "directions_navigation_layer_balloon_view_listener", "directions_navigation_layer_listener", "guidance_camera_listener",
            "directions_guidance_listener", "directions_windshield_listener", "transport_navigation_listener", "transport_request_point_view_listener",
            "transport_route_view_listener", "transport_balloon_view_listener", "transport_guidance_listener").associateWith { engine.listenFromDart(it) }
        val points = listOf(start, end).map { RequestPoint(it, RequestPointType.WAYPOINT, null, null) }
        val driving = plugin.navigationHolder.value
        val transport = plugin.transportNavigationHolder.value!!

        // Routes arrive only after the main looper idles. Each navigation is expected to hold
        // exactly one route before guidance starts on it.
        driving.requestRoutes(points, null, null)
        transport.requestRoutes(points)
        shadowOf(Looper.getMainLooper()).idle()
        driving.startGuidance(driving.routes.single())
        transport.startGuidance(transport.routes.single())

        // The channel name is the failure message, so a silent channel is named in the failure.
        channels.forEach { (channel, events) -> assertTrue(channel, events.isNotEmpty()) }
    }

    @Test
    fun routesOfOnePointFailInBothNavigations() {
        val driving = engine.listenFromDart("directions_navigation_listener")
        val transport = engine.listenFromDart("transport_navigation_listener")
        // A single point cannot form a route. Driving reports the request and then its error,
        // while transport reports only a routing error.
        val points = listOf(RequestPoint(start, RequestPointType.WAYPOINT, null, null))

        plugin.navigationHolder.value.requestRoutes(points, null, null)
        plugin.transportNavigationHolder.value!!.requestRoutes(points)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("onRoutesRequested", "onRoutesRequestError"), driving.map { (it as Map<*, *>)["type"] })
        assertEquals(listOf("onRoutingError"), transport.map { (it as Map<*, *>)["type"] })
    }

    /**
     * These fields are set while the instance is built, before any test body reads them.
     */
    private val start = Point(55.75, 37.6)
    private val end = Point(55.76, 37.62)

    /**
     * The location is built from a point and a heading, with the timestamps set to 0.
     */
    private fun location(point: Point, heading: Double?) =
        com.yandex.mapkit.location.Location(point, null, null, null, heading, null, 0L, 0L)
}
