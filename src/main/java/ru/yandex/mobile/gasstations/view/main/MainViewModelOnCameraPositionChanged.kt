/*
 * Fetches the stations in a visible map region after a 300 ms wait and reprices them for the given
 * fuel id, keeping them as the view model's current station list.
 */
package ru.yandex.mobile.gasstations.view.main

import kotlinx.coroutines.delay
import ru.elranor.android.sdk.navigator.services.map.TankerVisibleRegion

internal suspend fun MainViewModel.onCameraPositionChangedLaunch(
        region: TankerVisibleRegion,
        fuelId: String,
    ) {
        // A failure from the wait, the fetch or the repricing is caught and dropped, so the caller
        // sees no error.
        runCatching {
            delay(300)
            tankerSdk.getStations().forRegion(region)
                .takeIf { it.isNotEmpty() }
                ?.let { stations ->
                    this.stations = stations
                    updatePrices(fuelId, stations)
                }
        }
    
}
