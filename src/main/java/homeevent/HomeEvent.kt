package homeevent

import kotlinx.coroutines.flow.Flow

/** What the home container tells its host: its home page was shown or hidden, or its last view closed. */
sealed class HomeEvent {
    object Shown : HomeEvent()

    object Hidden : HomeEvent()

    object Closed : HomeEvent()
}

/** Where the container emits its [HomeEvent]s. */
interface PlusHomeEventEmitterHolder {
    fun emit(event: HomeEvent)
}

/** Where the host reads the container's [HomeEvent]s from. */
interface PlusHomeViewStateFlowHolder {
    fun create(): Flow<HomeEvent>
}
