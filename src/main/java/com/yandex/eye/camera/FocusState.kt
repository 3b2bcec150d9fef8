/*
 * Maps the integer autofocus state from a camera capture result to an enum value that also tells
 * whether focus has been reached.
 */
package com.yandex.eye.camera

import android.hardware.camera2.CaptureResult

/**
 * Autofocus state, mapped from the CaptureResult.CONTROL_AF_STATE values.
 */
enum class FocusState(val focused: Boolean) {
    INACTIVE(false),
    NOT_FOCUSED_LOCKED(false),
    PASSIVE_UNFOCUSED(false),
    ACTIVE_SCAN(false),
    PASSIVE_SCAN(false),
    FOCUSED_LOCKED(true),
    PASSIVE_FOCUSED(true);

    companion object {

        @JvmStatic
        internal fun from(rawValue: Int): FocusState {
            return when (rawValue) {
                CaptureResult.CONTROL_AF_STATE_INACTIVE -> INACTIVE
                CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN -> ACTIVE_SCAN
                CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED -> FOCUSED_LOCKED
                CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED -> NOT_FOCUSED_LOCKED
                CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN -> PASSIVE_SCAN
                CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED -> PASSIVE_FOCUSED
                CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED -> PASSIVE_UNFOCUSED
                else -> INACTIVE
            }
        }
    }
}
