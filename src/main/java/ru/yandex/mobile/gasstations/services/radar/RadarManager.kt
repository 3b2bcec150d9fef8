package ru.yandex.mobile.gasstations.services.radar

import com.google.android.gms.internal.play_billing.h2

import radar.RadarListener

import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.radar.TankerSdkRadar

import unnamed.ListenerSet

class RadarManager : h2(3), RadarListener {

    companion object {
        val instance = RadarManager()

        /**
         * This runs on first access to instance. It registers the singleton as the radar listener
         * and replays any station the radar already holds, so a polygon entered earlier still
         * reaches listeners.
         */
        init {
            val radar = TankerSdkRadar
            radar.listener = instance
            radar.currentStation?.let { station ->
                radar.notifyContains(station)
            }
        }
    }

    /**
     * Forwards the event to every listener in the registered set.
     */
    override fun didContainsPolygon(station: StationPoint) {
        (a as ListenerSet<RadarListener>).notifyListeners { it.didContainsPolygon(station) }
    }

    override fun didLeavePolygon(station: StationPoint) {
        (a as ListenerSet<RadarListener>).notifyListeners { it.didLeavePolygon(station) }
    }
}
