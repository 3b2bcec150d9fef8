/*
 * Debug screen where the camera centre of a map sets the location used for the user. On create it
 * restores the last saved point and zoom from SettingsManager preferences, or uses the Moscow
 * centre when no point is saved. When camera moves finish, it stores the target and zoom and asks
 * the location manager to apply the debug location; it stores them again on destroy. The MapView
 * and MapKit get start and stop calls from the activity lifecycle.
 */
package ru.yandex.mobile.gasstations.view.developer

import android.os.Bundle
import android.view.MenuItem
import base.BaseActivity
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapType
import kotlinx.android.synthetic.main.activity_location_changing.mapView
import ru.elranor.android.sdk.radar.TankerSdkRadar
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.services.settings.SettingsManager
import ru.yandex.mobile.gasstations.view.map.layers.city.CityLayerWrapper
import util.ActivityDrawables

/**
 * Экран отладки для перемещения условного пользователя по карте
 */
class LocationChangingActivity : BaseActivity(), CameraListener {

    private val settingsManager: SettingsManager by lazy { AppCore.settingsManager }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_changing)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()

        // Hides the map's default layer.
        mapView?.layersProvider?.defaultLayer?.isVisible = false
        // Registered here and removed in onDestroy.
        mapView?.camera?.addCameraListener(this@LocationChangingActivity)

        var point = CityLayerWrapper.moscowCenter
        val latitude = settingsManager.preferences.getFloat("debugLatitude", 0f)
        val longitude = settingsManager.preferences.getFloat("debugLongitude", 0f)
        // Zero, the default, means no point was saved. A point is restored only when both values
        // are positive, so a position such as latitude -33.9 and longitude 18.4 reopens at the
        // Moscow centre.
        if (latitude > 0 && longitude > 0) {
            point = Point(latitude.toDouble(), longitude.toDouble())
        }
        val zoom = settingsManager.preferences.getFloat("debugZoom", 12.5f)
        mapView?.camera?.moveCamera(ActivityDrawables.createCameraPosition(point, zoom))
    }

    override fun onDestroy() {
        mapView?.camera?.removeCameraListener(this)
        // Saves the final position on destroy, whatever the zoom or debug flag. The listener is
        // removed first, so no callback fires during teardown.
        mapView?.map?.cameraPosition?.let { saveCameraPosition(it) }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * MapKit needs onStart both on the view and on the factory instance. onStop below mirrors
     * this.
     */
    override fun onStart() {
        super.onStart()
        mapView?.onStart()
        MapKitFactory.getInstance().onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
        MapKitFactory.getInstance().onStop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Passes memory pressure on to the map view so it can free resources.
        mapView?.onMemoryWarning()
    }

    override fun onCameraPositionChanged(
        map: Map,
        cameraPosition: CameraPosition,
        ameraUpdateSource: CameraUpdateReason,
        finished: Boolean
    ) {
        // Saves only finished moves while debug mode is on. The move must end at zoom 18 or more,
        // or TankerSdkRadar must have a current station. For example, zoom 17 with no current
        // station saves nothing, while zoom 18.0 saves.
        if (finished && settingsManager.isDebugEnabled()) {
            if (cameraPosition.zoom >= 18) {
                saveCameraPosition(cameraPosition)
            } else if (TankerSdkRadar.currentStation != null) {
                saveCameraPosition(cameraPosition)
            }
        }
        // Runs on every callback, whatever the debug flag: hybrid imagery from zoom 18, vector map
        // below that.
        mapView?.map?.mapType = if (cameraPosition.zoom >= 18) MapType.HYBRID else MapType.VECTOR_MAP
    }

    /**
     * Each apply updates the in-memory preferences at once and writes to disk later, so all three
     * values can be read before applyDebugLocation runs. Coordinates are stored as Float, so some
     * precision of the Double values is lost.
     */
    private fun saveCameraPosition(position: CameraPosition) {
        settingsManager.preferences.edit()
            .putFloat("debugLatitude", position.target.latitude.toFloat())
            .apply()

        settingsManager.preferences.edit()
            .putFloat("debugLongitude", position.target.longitude.toFloat())
            .apply()

        settingsManager.preferences.edit()
            .putFloat("debugZoom", position.zoom)
            .apply()

        AppCore.locationManager.applyDebugLocation()
    }
}
