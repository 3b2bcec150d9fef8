package ru.elranor.android.sdk.radar

import android.location.Location
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import radar.RadarListener
import ru.yandex.mobile.gasstations.services.radar.RadarManager
import ru.yandex.mobile.gasstations.view.main.MainActivity
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.models.data.StationPoint

@RunWith(RobolectricTestRunner::class)
class TankerSdkRadarTest {

    private val events = mutableListOf<String>()

    private fun station(id: String, lat: Double, lon: Double) = StationPoint().apply {
        this.id = id
        location = Point(lat, lon)
        paymentRadius = 100.0
        // About 70 m by 70 m around the station's north-east quarter.
        polygon = listOf(Point(lat, lon), Point(lat + 0.0006, lon), Point(lat + 0.0006, lon + 0.0011), Point(lat, lon + 0.0011))
    }

    private fun at(lat: Double, lon: Double) = Location("test").apply {
        latitude = lat
        longitude = lon
    }

    /**
     * Feeds a location and waits for the radar thread's answer to reach the main thread: until the
     * expected event comes, or 300 ms when none is expected.
     */
    private fun move(lat: Double, lon: Double, expectedEvents: Int) {
        val before = events.size
        main.onLocationChanged(at(lat, lon))
        val deadline = System.currentTimeMillis() + if (expectedEvents > before) 5000 else 300
        while (System.currentTimeMillis() < deadline && !(expectedEvents > before && events.size >= expectedEvents)) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private lateinit var main: MainActivity

    /** The radar is the process's: the next test finds it as the app's start leaves it, with no station entered. */
    @After
    fun tearDown() {
        move(55.7580, 37.6100, events.size + 1)
        TankerSdkRadar.algorithm = TankerSdkRadarAlgorithm.RADIUS
        TankerSdk.stations.update(emptyList())
    }

    /** The map screen hands the radar its locations; the app's radar manager hands on what the radar reports. */
    @Test
    fun theMapScreensLocationsReportEnteringAndLeavingByRadiusThenByPolygon() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TankerSdk.stations.update(listOf(station("a", 55.7500, 37.6100), station("b", 55.7000, 37.5000)))
        RadarManager.instance.add(object : RadarListener {
            override fun didContainsPolygon(station: StationPoint) { events += "enter ${station.id}" }
            override fun didLeavePolygon(station: StationPoint) { events += "leave ${station.id}" }
        })

        // The app's start chose the radius.
        assertEquals(TankerSdkRadarAlgorithm.RADIUS, TankerSdkRadar.algorithm)
        move(55.7503, 37.6100, 1) // ~33 m north of a
        move(55.7503, 37.6101, 1) // still at a: nothing new
        move(55.7580, 37.6100, 2) // ~900 m away
        assertEquals(listOf("enter a", "leave a"), events)

        TankerSdkRadar.algorithm = TankerSdkRadarAlgorithm.POLYGON
        move(55.7497, 37.6095, 3) // ~45 m south-west: in the radius, outside the polygon
        move(55.7503, 37.6105, 3) // inside both
        assertEquals(listOf("enter a", "leave a", "enter a"), events)
        assertEquals("a", TankerSdkRadar.currentStation?.id)
    }
}
