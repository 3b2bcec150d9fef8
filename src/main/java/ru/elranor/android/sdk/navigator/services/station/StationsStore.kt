package ru.elranor.android.sdk.navigator.services.station

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.elranor.android.sdk.navigator.models.data.MapObject

/** The stations on the map now, by id and as a flow (TankerSdk.stations). */
class StationsStore<T : MapObject> {

    private val state = MutableStateFlow<List<T>>(emptyList())

    val stationsFlow: StateFlow<List<T>> get() = state

    val pointsById: Map<String, T> get() = state.value.associateBy { it.id.orEmpty() }

    fun currentStations(): List<T> = state.value

    fun update(points: List<T>) {
        state.value = points
    }
}
