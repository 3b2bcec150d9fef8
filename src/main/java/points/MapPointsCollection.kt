package points

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** A set of map points that the map's layers follow through [flow]. */
class MapPointsCollection<T> {
    private val state = MutableStateFlow<Set<T>>(emptySet())

    val flow: StateFlow<Set<T>> get() = state

    val value: Set<T> get() = state.value

    fun update(points: Set<T>) {
        state.value = points
    }
}
