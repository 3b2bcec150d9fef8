/*
 * Animates placemark map objects from Flutter method calls, rotating them toward a target
 * direction or moving them toward a target point, or ties them to a cursor location provider
 * instead. Direction and move animations are tracked in separate per-id maps, so a new one cancels
 * only the previous one of the same kind and both can run at once. cursorSubscriptions holds one
 * subscription per id until unsubscribeCursorLocation disposes it.
 */
package ru.brarinor.flutter_yandex_mapkit.methods.map_objects.extensions

import io.reactivex.disposables.Disposable
import ru.brarinor.flutter_yandex_mapkit.methods.MapPointParser
import android.animation.ValueAnimator
import com.yandex.mapkit.map.PlacemarkMapObject
import ru.brarinor.flutter_yandex_mapkit.methods.PlacemarkMapObjectScope
import ru.brarinor.flutter_yandex_mapkit.CursorLocationProvider
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import ru.brarinor.flutter_yandex_mapkit.ReferenceType

/**
 * Every running animator per id, direction and move alike; entries are only added here and removed
 * by each animator's finish listener.
 */
private val animators = mutableMapOf<String, MutableList<ValueAnimator>>()
/** The direction animation per object id; a new one cancels it, a move runs on. */
private val directionAnimators = HashMap<String, ValueAnimator>()
/** The move per object id; a new one cancels it. */
private val geometryAnimators = HashMap<String, ValueAnimator>()
private val cursorSubscriptions = HashMap<String, Disposable>()

fun PlacemarkMapObjectScope.animatedSetDirection(
    methodCall: MethodCall,
    result: MethodChannel.Result
) {
    val arguments = requireNotNull(methodCall.arguments as? HashMap<*, *>)
    val duration = (arguments["duration"] as? Number)?.toLong() ?: AnimationDefaults.DEFAULT_DURATION
    (arguments["data"] as? HashMap<*, *>)?.forEach { entry ->
        val id = entry.key as String
        val mapObject = mapObjects.getReference(id, ReferenceType.MAP_OBJECT) as PlacemarkMapObject
        // The angle must arrive as a Double; any other type, an integer included, makes
        // requireNotNull throw.
        val directionEnd = requireNotNull((entry.value as? Double)?.toFloat())

        val finishListener: (animator: ValueAnimator) -> Unit = { finished ->
            animators[id]?.remove(finished)
            directionAnimators.remove(id, finished)
        }
        val interpolator = AnimationDefaults.INTERPOLATOR
        // The old animation is removed before it is cancelled, and cancelled before the current
        // direction is read, so the new rotation starts where the old one stopped.
        directionAnimators.remove(id)?.cancel()
        // Kotlin's % keeps the sign of the dividend, so the angle ends up between -360 and 360,
        // not always between 0 and 360.
        mapObject.direction = mapObject.direction % 360
        var to = directionEnd % 360

        // Rotate the shorter way around the circle
        if (to > 180 + mapObject.direction)
            to -= 360
        else if (to < mapObject.direction - 180)
            to += 360

        // Example: direction 350, target 10: 10 is below 170, so to becomes 370 and the placemark
        // turns 20 degrees instead of 340.
        val animator = ValueAnimator.ofFloat(mapObject.direction, to)

        animator.apply {
            this.duration = duration
            this.interpolator = interpolator
            addUpdateListener(
                PlacemarkDirectionUpdateListener(
                    onSetDirection = mapObject
                )
            )
            addListener(PlacemarkAnimatorEndListener(finishListener, this))
            start()
        }
        directionAnimators[id] = animator
        if (animators.containsKey(id)) {
            animators[id]!!.add(animator)
        } else {
            animators[id] = mutableListOf(animator)
        }
    }
    result.success(null)
}

fun PlacemarkMapObjectScope.animatedSetGeometryPoint(
    methodCall: MethodCall,
    result: MethodChannel.Result
) {
    val arguments = requireNotNull(methodCall.arguments as? HashMap<*, *>)
    val duration = (arguments["duration"] as? Number)?.toLong() ?: AnimationDefaults.DEFAULT_DURATION
    (arguments["data"] as? HashMap<*, *>)?.forEach { entry ->
        val id = entry.key as String
        val value = entry.value
        val mapObject = mapObjects.getReference(id, ReferenceType.MAP_OBJECT) as PlacemarkMapObject
        val point = MapPointParser.parsePoint(value as Map<String, Any>)

        val finishListener: (animator: ValueAnimator) -> Unit = { finished ->
            animators[id]?.remove(finished)
            geometryAnimators.remove(id, finished)
        }
        val interpolator = AnimationDefaults.INTERPOLATOR
        val animator = ValueAnimator.ofFloat(0F, 1F)
        // The start is read while any earlier move is still running, so the new move begins from
        // the geometry as it stands at that moment.
        val latStart = mapObject.geometry.latitude
        val lonStart = mapObject.geometry.longitude

        animator.apply {
            this.duration = duration
            this.interpolator = interpolator
            addUpdateListener(
                PlacemarkGeometryUpdateListener(
                    onSetZoom = mapObject,
                    latStart = latStart,
                    point = point,
                    lonStart = lonStart
                )
            )
            addListener(PlacemarkGeometryAnimatorEndListener(finishListener, this))
            start()
        }
        // The new animator is stored before the previous one is cancelled, so whenever the old
        // one's finish listener runs, its two-argument remove leaves the new entry in place.
        geometryAnimators.put(id, animator)?.cancel()
        if (animators.containsKey(id)) {
            animators[id]!!.add(animator)
        } else {
            animators[id] = mutableListOf(animator)
        }
    }
    result.success(null)
}

fun PlacemarkMapObjectScope.subscribeCursorLocation(
    methodCall: MethodCall,
    result: MethodChannel.Result,
    mapCursorLocationProvider: CursorLocationProvider
) {
    requireNotNull(methodCall.arguments as? List<*>).forEach { arg ->
        val id = arg as String
        if (cursorSubscriptions.containsKey(id)) return@forEach
        val mapObject = mapObjects.getReference(id, ReferenceType.MAP_OBJECT) as PlacemarkMapObject
        val disposable = mapCursorLocationProvider.locationPublisher.subscribe { value ->
            with(mapObject) {
                geometry = value.position
                // A missing heading sets the direction to 0 rather than keeping the previous
                // value.
                direction = value.heading?.toFloat() ?: 0F
            }
        }
        cursorSubscriptions[id] = disposable
    }
    result.success(null)
}

fun PlacemarkMapObjectScope.unsubscribeCursorLocation(ids: List<String>) {
    ids.forEach { id -> cursorSubscriptions.remove(id)?.dispose() }
}
