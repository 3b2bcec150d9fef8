/*
 * Applies a chosen fuel to the map by repricing the cached stations for its id, then copying the
 * current filter with the fuel's marka.
 */
package ru.yandex.mobile.gasstations.view.main

import ru.elranor.android.sdk.navigator.models.data.Fuel

internal suspend fun MainViewModel.setMapPrices1(fuel: Fuel?) {
        // Repricing is skipped when the fuel is null, its id is blank, or no stations are cached
        // yet.
        fuel?.id
            ?.takeIf { it.isNotBlank() && stations.isNotEmpty() }
            ?.let { updatePrices(it, stations) }

        // The filter is still updated when fuel is null, with marka set to null. Nothing is set if
        // no filter value exists.
        filterEvents.getValue()
            ?.let { currentFilter ->
                val newFilter = currentFilter.copy(marka = fuel?.marka)
                filterEvents.setValue(newFilter)
            }
    
}
