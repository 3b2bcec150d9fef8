/*
 * Bridges the guidance camera to the guidance_camera_listener event channel. When Dart starts
 * listening, a GuidanceCameraListener built with this handler is added to the held camera. On
 * cancel, that same instance is removed and forgotten.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import channels.EventChannelHandler
import holders.GuidanceCameraHolder
import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * Handler for the `guidance_camera_listener` event channel.
 */
class GuidanceCameraListenerHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    val guidanceCameraHolder: GuidanceCameraHolder
) : EventChannelHandler(binding, "guidance_camera_listener") {

    /**
     * Kept so that onCancel can remove the exact instance that onListen added.
     */
    private var listener: GuidanceCameraListener? = null

    override fun onListen(arguments: Any?) {
        val guidanceCameraListener = GuidanceCameraListener(this)
        guidanceCameraHolder.value!!.addListener(guidanceCameraListener)
        listener = guidanceCameraListener
    }

    override fun onCancel(arguments: Any?) {
        if (listener != null) {
            // Cancel does nothing when no listener is stored, so it never touches the holder
            // without a prior listen.
            guidanceCameraHolder.value!!.removeListener(listener!!)
            listener = null
        }
    }
}
