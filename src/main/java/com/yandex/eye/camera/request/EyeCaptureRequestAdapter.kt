/*
 * Declares an adapter through which callers set a request's capture intent, chosen from eight
 * fixed values.
 */
package com.yandex.eye.camera.request

interface EyeCaptureRequestAdapter {
    fun setCaptureIntent(captureIntent: CaptureIntent)

    enum class CaptureIntent {
        CUSTOM,
        PREVIEW,
        STILL_CAPTURE,
        VIDEO_RECORD,
        VIDEO_SNAPSHOT,
        ZERO_SHUTTER_LAG,
        MANUAL,
        MOTION_TRACKING,
    }
}
