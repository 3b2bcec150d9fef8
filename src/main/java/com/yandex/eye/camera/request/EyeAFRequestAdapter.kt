/*
 * Declares request operations that lock focus on a Focus region and send autofocus or
 * precapture-exposure triggers as Trigger values.
 */
package com.yandex.eye.camera.request

internal interface EyeAFRequestAdapter {

    fun lockFocus(focus: Focus)

    fun setAEPrecaptureTrigger(trigger: Trigger)

    fun setAFTrigger(trigger: Trigger)

    class Focus(
        val focusX: Float,
        val focusY: Float,
        val focusWidth: Int,
        val focusHeight: Int
    )

    enum class Trigger { START, IDLE, CANCEL }
}
