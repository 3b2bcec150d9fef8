/*
 * Moves circle map objects on request from Flutter method calls, either by a timed animation
 * toward a target point or by following each location the cursor location provider emits. Both
 * paths look the circle up by id in mapObjects and keep per-id state in the file-level maps, so
 * subscribe and unsubscribe calls pair up by id.
 */
package ru.brarinor.flutter_yandex_mapkit.methods.map_objects.extensions

import io.reactivex.disposables.Disposable
import ru.brarinor.flutter_yandex_mapkit.methods.MapPointParser
import android.animation.ValueAnimator
import com.yandex.mapkit.geometry.Circle
import com.yandex.mapkit.map.CircleMapObject
import ru.brarinor.flutter_yandex_mapkit.methods.CircleMapObjectScope
import ru.brarinor.flutter_yandex_mapkit.CursorLocationProvider
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import ru.brarinor.flutter_yandex_mapkit.ReferenceType

/**
 * Running animators per object id. A new animation cancels any still running for the same id,
 * and each one removes itself from the list when it ends.
 */
private val animators = mutableMapOf<String, MutableList<ValueAnimator>>()
private val cursorSubscriptions = HashMap<String, Disposable>()

fun CircleMapObjectScope.animatedSetGeometryPoint(
    methodCall: MethodCall,
    result: MethodChannel.Result
) {
    // requireNotNull throws IllegalArgumentException when the arguments are not a map; a missing
    // or non-map data entry skips the loop and still answers success.
    val arguments = requireNotNull(methodCall.arguments as? HashMap<*, *>)
    val duration = (arguments["duration"] as? Number)?.toLong() ?: AnimationDefaults.DEFAULT_DURATION
    (arguments["data"] as? HashMap<*, *>)?.forEach { entry ->
        val id = entry.key as String
        val value = entry.value
        val mapObject = mapObjects.getReference(id, ReferenceType.MAP_OBJECT) as CircleMapObject
        val point = MapPointParser.parsePoint(value as Map<String, Any>)

        val finishListener: (animator: ValueAnimator) -> Unit = { finished ->
            animators[id]?.remove(finished)
        }
        val interpolator = AnimationDefaults.INTERPOLATOR
        val animator = ValueAnimator.ofFloat(0F, 1F)
        // The start is the circle's center as it stands now, possibly partway through an earlier
        // animation, so the new move begins from there.
        val latStart = mapObject.geometry.center.latitude
        val lonStart = mapObject.geometry.center.longitude

        animator.apply {
            this.duration = duration
            this.interpolator = interpolator
            addUpdateListener(
                CircleGeometryUpdateListener(
                    onSetZoom = mapObject,
                    latStart = latStart,
                    point = point,
                    lonStart = lonStart
                )
            )
            addListener(CircleAnimatorEndListener(finishListener, this))
            start()
        }
        if (animators.containsKey(id)) {
            // Older animators for this id are cancelled only after the new one has started; the
            // list is copied first so that, if their finish listeners remove entries while
            // cancelling, the iteration is not disturbed.
            animators[id]!!.toList().forEach { it.cancel() }
            animators[id]!!.add(animator)
        } else {
            animators[id] = mutableListOf(animator)
        }
    }
    result.success(null)
}

fun CircleMapObjectScope.subscribeCursorLocation(
    methodCall: MethodCall,
    result: MethodChannel.Result,
    mapCursorLocationProvider: CursorLocationProvider
) {
    requireNotNull(methodCall.arguments as? List<*>).forEach { arg ->
        val id = arg as String
        // Ids already subscribed are skipped, so repeated calls never stack subscriptions.
        if (cursorSubscriptions.containsKey(id)) return@forEach
        val mapObject = mapObjects.getReference(id, ReferenceType.MAP_OBJECT) as CircleMapObject
        val disposable = mapCursorLocationProvider.locationPublisher.subscribe { value ->
            with(mapObject) {
                // Each emission moves the center to the new position and keeps the current radius.
                geometry = Circle(value.position, geometry.radius)
            }
        }
        cursorSubscriptions[id] = disposable
    }
    result.success(null)
}

fun CircleMapObjectScope.unsubscribeCursorLocation(ids: List<String>) {
    // Unknown ids are ignored.
    ids.forEach { id -> cursorSubscriptions.remove(id)?.dispose() }
}
