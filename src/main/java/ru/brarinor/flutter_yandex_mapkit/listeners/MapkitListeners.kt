/*
 * Adapts four MapKit callbacks to handlers: camera position, guidance camera mode, map window size
 * and road event taps. Three of them build their event inside a lambda given to handler.send. The
 * camera listener instead runs its PositionChangeTask directly inside the MapKit callback.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapWindow
import com.yandex.mapkit.map.SizeChangedListener
import com.yandex.mapkit.road_events_layer.RoadEvent
import com.yandex.mapkit.road_events_layer.RoadEventTapListener
import com.yandex.mapkit.navigation.automotive.CameraListener as GuidanceCameraModeListener

/*
 * The MapKit listeners that the map plugin's event channels register, each sending what it hears
 * through its handler.
 */

internal class CameraListenerImpl(private val handler: CameraListenerHandler) : CameraListener {
    /**
     * The task runs at once rather than through send. The map argument is dropped, so the handler
     * gets only the position, the update reason and whether the move finished.
     */
    override fun onCameraPositionChanged(map: Map, cameraPosition: CameraPosition, cameraUpdateReason: CameraUpdateReason, finished: Boolean) =
        PositionChangeTask(handler, cameraPosition, cameraUpdateReason, finished)()
}

class GuidanceCameraListener(private val handler: GuidanceCameraListenerHandler) : GuidanceCameraModeListener {
    /**
     * The event is built inside the lambda, so it is created only if and when send calls that
     * lambda.
     */
    override fun onCameraModeChanged() = handler.send { CameraModeChangedEvent(handler).invoke() }
}

class MapWindowSizeChangedListener(private val handler: MapWindowSizeChangeListenerHandler) : SizeChangedListener {
    /**
     * Only the new width and height go on; the mapWindow argument is not passed.
     */
    override fun onMapWindowSizeChanged(mapWindow: MapWindow, newWidth: Int, newHeight: Int) =
        handler.send { MapWindowSizeChangedEvent(newWidth, newHeight).invoke() }
}

class RoadEventsLayerListener(private val handler: RoadEventsLayerListenerHandler) : RoadEventTapListener {
    /**
     * The tapped RoadEvent goes to the click event unchanged.
     */
    override fun onRoadEventTap(event: RoadEvent) = handler.send { RoadEventClickEvent(event).invoke() }
}
