/*
 * Dispatches method-channel calls by name. Placemark and circle calls go to extension functions on
 * two scopes that share the plugin's reference cache, and "move" drives the map camera. A move
 * keeps its Result in moveResult and its target in pendingMove. The completion callback answers
 * only while pendingMove is still that same CameraPosition object, so a callback from an older
 * move cannot answer a newer Result. cleanup runs at the start of every move, before the new state
 * is stored.
 */
package ru.brarinor.flutter_yandex_mapkit.methods

import com.yandex.mapkit.Animation
import com.yandex.mapkit.map.CameraPosition
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import ru.brarinor.flutter_yandex_mapkit.MapkitPlugin
import ru.brarinor.flutter_yandex_mapkit.methods.map_objects.extensions.animatedSetDirection
import ru.brarinor.flutter_yandex_mapkit.methods.map_objects.extensions.animatedSetGeometryPoint
import ru.brarinor.flutter_yandex_mapkit.methods.map_objects.extensions.subscribeCursorLocation
import ru.brarinor.flutter_yandex_mapkit.methods.map_objects.extensions.unsubscribeCursorLocation

/**
 * The map plugin's methods: animations and cursor following of placemarks ("placemark.…") and
 * circles ("circle.…") named by their ids, and camera moves of the map ("move"), whose result comes
 * when the move ends or a newer move replaces it.
 */
class MapMethodHandler(private val plugin: MapkitPlugin) : MethodChannel.MethodCallHandler {
    /**
     * Both scopes resolve ids against the same plugin.referencesCache.
     */
    private val placemarks = PlacemarkMapObjectScope(plugin.referencesCache)
    private val circles = CircleMapObjectScope(plugin.referencesCache)
    /**
     * The Result of the move in flight. It is set in move and cleared when the map reports
     * completion for that same move.
     */
    var moveResult: MethodChannel.Result? = null
    /**
     * Compared by identity (!==), not equality, so two moves to equal positions are still told
     * apart.
     */
    var pendingMove: CameraPosition? = null

    private val moveCleanup = MapMethodHandlerMoveCleanup(this)

    /** Answers a waiting move with null and forgets it. */
    fun cleanup() = moveCleanup()

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Unknown names fall to notImplemented. The unsubscribe branches answer success(null)
        // right after unsubscribing; the other branches hand result to the callee to answer.
        when (call.method) {
            "placemark.animatedSetGeometryPoint" -> placemarks.animatedSetGeometryPoint(call, result)
            "placemark.animatedSetDirection" -> placemarks.animatedSetDirection(call, result)
            "placemark.subscribeCursorLocation" -> placemarks.subscribeCursorLocation(call, result, plugin.cursorLocationProvider)
            "placemark.unsubscribeCursorLocation" -> placemarks.unsubscribeCursorLocation(call.arguments()).also { result.success(null) }
            "circle.animatedSetGeometryPoint" -> circles.animatedSetGeometryPoint(call, result)
            "circle.subscribeCursorLocation" -> circles.subscribeCursorLocation(call, result, plugin.cursorLocationProvider)
            "circle.unsubscribeCursorLocation" -> circles.unsubscribeCursorLocation(call.arguments()).also { result.success(null) }
            "move" -> move(call.arguments(), result)
            else -> result.notImplemented()
        }
    }

    /** Arguments: {"target": {"lat", "lon"}, "zoom", "azimuth", "tilt", "duration" (seconds, optional)}. */
    private fun move(arguments: Map<String, Any>, result: MethodChannel.Result) {
        // Runs before moveResult and pendingMove are overwritten, so it still sees the previous
        // move's Result and position.
        cleanup()
        // target and zoom are required and cast unchecked, so a missing one throws; azimuth and
        // tilt default to 0. For example, {"target": {"lat": 55.7, "lon": 37.6}, "zoom": 12} gives
        // azimuth 0 and tilt 0.
        @Suppress("UNCHECKED_CAST")
        val position = CameraPosition(
            MapPointParser.parsePoint(arguments["target"] as Map<String, Any>),
            (arguments["zoom"] as Number).toFloat(),
            (arguments["azimuth"] as? Number)?.toFloat() ?: 0f,
            (arguments["tilt"] as? Number)?.toFloat() ?: 0f,
        )
        moveResult = result
        pendingMove = position
        // Duration is read in seconds: {"duration": 1.5} gives a 1.5 s smooth move, and no
        // duration gives 0f.
        val animation = Animation(Animation.Type.SMOOTH, (arguments["duration"] as? Number)?.toFloat() ?: 0f)
        plugin.mapHolder.value.mapWindow.map.move(position, animation) { completed ->
            if (pendingMove !== position) return@move
            moveResult?.success(completed)
            // Cleared together with pendingMove, so a later cleanup finds no waiting move.
            moveResult = null
            pendingMove = null
        }
    }
}
