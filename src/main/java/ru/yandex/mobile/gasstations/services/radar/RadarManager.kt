/*
 * Singleton that forwards radar polygon events to every registered RadarListener.
 */
package ru.yandex.mobile.gasstations.services.radar

import radar.RadarListener

import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.radar.TankerSdkRadar

import ru.elranor.android.sdk.navigator.utils.ObserverList

class RadarManager : ObserverList<RadarListener>(), RadarListener {

    companion object {
        val instance = RadarManager()

        /**
         * Runs on the first access to the companion, after instance is set. It installs the
         * singleton as the radar's listener. If a station is already current, it passes that
         * station to notifyContains.
         */
        init {
            val radar = TankerSdkRadar
            radar.listener = instance
            radar.currentStation?.let { station ->
                radar.notifyContains(station)
            }
        }
    }

    override fun didContainsPolygon(station: StationPoint) {
        notifyObservers { it.didContainsPolygon(station) }
    }

    override fun didLeavePolygon(station: StationPoint) {
        notifyObservers { it.didLeavePolygon(station) }
    }
}
