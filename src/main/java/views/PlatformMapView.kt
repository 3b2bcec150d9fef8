package views

import android.content.Context
import android.view.View
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.mapview.MapView
import io.flutter.plugin.platform.PlatformView
import listeners.LifecycleListener

/** The map that a Flutter screen embeds: started and stopped with the activity that hosts it. */
class PlatformMapView(context: Context) : MapView(context), PlatformView, LifecycleListener {
    override fun getView(): View = this

    override fun dispose() = onStop()

    override fun onStart() {
        MapKitFactory.getInstance().onStart()
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        MapKitFactory.getInstance().onStop()
    }
}
