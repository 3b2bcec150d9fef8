/*
 * Connects a camera listener to the map_camera_positions event channel and holds the state that
 * PositionChangeTask reads and writes: the last reason, the last finished flag and a shared
 * debouncer. onListen adds the lazily created listener to the map of the held PlatformMapView.
 * onCancel removes that same instance, clears the stored state and empties the debouncer's
 * handler, so no queued event is sent after cancelling.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import holders.MapHolder
import com.yandex.mapkit.map.CameraUpdateReason
import channels.EventChannelHandler as BaseHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import views.PlatformMapView
import ru.brarinor.flutter_yandex_mapkit.rxstuff.Debouncer

class CameraListenerHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    private val layerHolder: MapHolder
) : BaseHandler(binding, "map_camera_positions") {
    private val listener by lazy(LazyThreadSafetyMode.NONE) { CameraListenerImpl(this) }
    internal val debouncer = Debouncer()

    // State of the last camera update.
    internal var lastReason: CameraUpdateReason? = null
    internal var lastFinished: Boolean? = null

    override fun onCancel(arguments: Any?) {
        (layerHolder.view!! as PlatformMapView).mapWindow.map.removeCameraListener(listener)
        lastReason = null
        lastFinished = null
        // Reset the debouncer and drop its pending events.
        debouncer.lastEmitTime = 0L
        debouncer.pendingAction = null
        debouncer.handler.removeCallbacksAndMessages(null)
    }

    override fun onListen(arguments: Any?) {
        (layerHolder.view!! as PlatformMapView).mapWindow.map.addCameraListener(listener)
    }
}
