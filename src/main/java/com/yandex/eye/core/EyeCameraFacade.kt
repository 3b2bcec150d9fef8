/*
 * Exposes static entry points, callable from Java and kept by @Keep, that load the camera
 * configuration and report whether it lists a first or second camera.
 */
package com.yandex.eye.core

import android.content.Context
import androidx.annotation.Keep
import cameraconfig.CommunicationFullScreenInfoBinding
import java.io.IOException

@Keep
object EyeCameraFacade {

    @JvmStatic
    @Throws(IOException::class)
    fun isCameraSupported(context: Context) = try {
        val loader = CommunicationFullScreenInfoBinding.instance
        val result = loader.getConfig(context.applicationContext)
        result.firstCamera() != null || result.secondCamera() != null
    } catch (e: Exception) {
        false
    }

    @JvmStatic
    fun loadCameraConfig(context: Context, forceReload: Boolean = false) {
        CommunicationFullScreenInfoBinding.instance.loadConfig(context, forceReload)
    }
}
