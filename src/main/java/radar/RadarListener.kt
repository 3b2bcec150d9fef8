package radar

import ru.elranor.android.sdk.navigator.models.data.StationPoint

/** Told when the device enters a fuel station's area and when it leaves it. */
interface RadarListener {
    fun didContainsPolygon(station: StationPoint)

    fun didLeavePolygon(station: StationPoint)
}
