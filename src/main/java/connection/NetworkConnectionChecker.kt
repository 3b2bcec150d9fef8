package connection

import kotlinx.coroutines.flow.Flow

/** Tells whether the device has a usable network, now and on each change. */
interface NetworkConnectionChecker {

    fun observeConnection(): Flow<ConnectionState>

    data class ConnectionState(val networkAvailable: Boolean, val connected: Boolean)
}
