/*
 * Supplies the media size for the hardware class detected from the GL renderer string.
 */
package com.yandex.eye.core

import android.util.Log
import android.util.Size
import java.util.concurrent.atomic.AtomicReference
import hardware.HardwareCapabilitiesDetector
import hardware.MediaSizeProvider

class GLMediaSizeProvider : MediaSizeProvider {

    var glRenderer = AtomicReference("")

    /**
     * Lazy, so glRenderer must be set before mediaSize is first read, and later changes to it are
     * ignored.
     */
    private val hardwareClass by lazy {
        val result = HardwareCapabilitiesDetector.detect(glRenderer.get())
        Log.d("HardwareCapDetector", "Hardware.Class = $result")
        result
    }

    override val mediaSize: Size get() = hardwareClass.size
}
