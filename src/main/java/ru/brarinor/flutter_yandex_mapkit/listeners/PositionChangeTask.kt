/*
 * Handles one camera position change. It compares the reason and the finished flag with the pair
 * stored on the handler, saves the new values, and gives the debouncer an action that sends the
 * position, the update source and the finished flag.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import converters.cameraPositionToMap
import converters.cameraUpdateReasonToString

class PositionChangeTask(
    private val handler: CameraListenerHandler,
    private val position: CameraPosition,
    private val reason: CameraUpdateReason,
    private val finished: Boolean,
) : () -> Unit {
    override fun invoke() {
        // First and last gesture events bypass the debouncer filter.
        val cameraMoveEnd = reason == CameraUpdateReason.GESTURES && 
                            (handler.lastReason != reason || handler.lastFinished != finished)
        handler.lastReason = reason
        handler.lastFinished = finished
        handler.debouncer.debounce({
            handler.sendEvent {
                mapOf(
                    "position" to cameraPositionToMap(position),
                    "cameraUpdateSource" to cameraUpdateReasonToString(reason),
                    "finished" to finished
                )
            }
          }, passThrough = cameraMoveEnd
        )
    }
}
