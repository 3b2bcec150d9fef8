/*
 * Checks the developer screen that moves the user's location through the map. Zooming in to 18 on
 * a point makes that point the current location and switches the map to hybrid, while at zoom 15
 * neither happens. With the debug location switch off, the map still moves but no location is set.
 * open() first gives the station SDK a context and a component, then sets the switch and the
 * developer flag in the app's preferences.
 */
package ru.yandex.mobile.gasstations.view.developer

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.MapType
import kotlinx.android.synthetic.main.activity_location_changing.mapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.yandex.mobile.gasstations.AppCore

@RunWith(RobolectricTestRunner::class)
class LocationChangingActivityTest {

    private val settingsManager = AppCore.settingsManager

    // The station SDK's start-up (AppInitializer) is not joined yet; the map's layers need its component.
    private fun open(debugOn: Boolean) = run {
        TankerSdk.applicationContext = RuntimeEnvironment.getApplication()
        // SdkComponent is built from the application context set on the line before.
        TankerSdk.sdkComponent = SdkComponent(TankerSdk.applicationContext)
        Robolectric.buildActivity(LocationChangingActivity::class.java).setup().get().also {
        // The preferences are written after the activity is set up, so the screen must read them
        // when the camera moves, not when it is created.
        settingsManager.preferences.edit()
            .putBoolean(settingsManager.userLocationEnabledKey(), debugOn)
            .putBoolean("isDeveloper", true)
            .commit()
    }
    }

    @Test
    fun aDeveloperMovesTheirLocationByZoomingTheMapInOnAPoint() {
        val activity = open(debugOn = true)

        // Zoom 15 does not set a location: none is set yet, and the map stays vector.
        activity.mapView.camera.moveCamera(CameraPosition(Point(59.93, 30.31), 15f, 0f, 0f))
        assertNull(AppCore.locationManager.currentLocation())
        assertEquals(MapType.VECTOR_MAP, activity.mapView.map.mapType)

        // At zoom 18 the camera's target, up to 1e-4 degrees, becomes the current location, and
        // the map turns hybrid.
        activity.mapView.camera.moveCamera(CameraPosition(Point(59.94, 30.32), 18f, 0f, 0f))
        val location = AppCore.locationManager.currentLocation()!!
        assertEquals(59.94, location.latitude, 1e-4)
        assertEquals(30.32, location.longitude, 1e-4)
        assertEquals(MapType.HYBRID, activity.mapView.map.mapType)
    }

    @Test
    fun withTheDebugSwitchOffTheMapMovesButTheLocationStays() {
        val activity = open(debugOn = false)

        activity.mapView.camera.moveCamera(CameraPosition(Point(59.94, 30.32), 18f, 0f, 0f))
        assertNull(AppCore.locationManager.currentLocation())
        // debugLatitude is never written, so the default 0 comes back.
        assertEquals(0f, settingsManager.preferences.getFloat("debugLatitude", 0f))
    }
}
