/*
 * Builds the payload sent when the guidance camera mode changes: the event type and the current
 * mode converted to a string.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import converters.cameraModeToString
import kotlin.jvm.functions.Function0

internal class CameraModeChangedEvent(private val handler: GuidanceCameraListenerHandler) : Function0<Any?> {
    override fun invoke(): Any {
        // The mode is read from the holder when the event is invoked, so the holder must still
        // contain a camera.
        val cameraModeString = cameraModeToString(handler.guidanceCameraHolder.value!!.cameraMode())
        return mapOf(
            "type" to "onCameraModeChanged",
            "cameraMode" to cameraModeString
        )
    }
}
