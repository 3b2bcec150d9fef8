package holders

import android.view.View
import com.yandex.mapkit.location.LocationManager
import com.yandex.mapkit.navigation.automotive.Camera
import com.yandex.mapkit.navigation.automotive.Navigation
import com.yandex.mapkit.navigation.automotive.layer.NavigationLayer
import com.yandex.mapkit.road_events_layer.RoadEventsLayer
import com.yandex.mapkit.traffic.TrafficLayer
import views.PlatformMapView

/*
 * What the map plugin's handlers act on, each held for as long as the plugin has it: the map's
 * platform view, its layers, the driving and transport navigation and the location manager.
 */

class MapHolder {
    lateinit var value: PlatformMapView
    val view: View? get() = if (::value.isInitialized) value else null
}

class NavigationHolder {
    lateinit var value: Navigation
}

class TransportNavigationHolder {
    var value: com.yandex.mapkit.navigation.transport.Navigation? = null
}

class NavigationLayerHolder {
    lateinit var value: NavigationLayer
    var scopes: com.yandex.mapkit.navigation.transport.layer.NavigationLayer? = null
}

class TransportNavigationLayerHolder {
    var value: com.yandex.mapkit.navigation.transport.layer.NavigationLayer? = null
}

class GuidanceCameraHolder {
    var value: Camera? = null
}

class TrafficLayerHolder {
    var scopes: TrafficLayer? = null
}

class LayerHolder {
    var value: RoadEventsLayer? = null
}

class ViewHolder {
    var value: Any? = null
}

class LocationManagerHolder {
    var value: LocationManager? = null

    fun hasManager() = value != null
}
