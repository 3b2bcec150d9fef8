package connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Tells whether the device has a usable network, now and on each change. */
interface NetworkConnectionChecker {

    fun observeConnection(): Flow<ConnectionState>

    /** The same changes as [observeConnection], told as connected or not. */
    fun observeState(): Flow<State> =
        observeConnection().map { if (it.connected) State.Connected else State.Disconnected }

    data class ConnectionState(val networkAvailable: Boolean, val connected: Boolean)

    sealed interface State {
        object Connected : State
        object Disconnected : State
    }
}
