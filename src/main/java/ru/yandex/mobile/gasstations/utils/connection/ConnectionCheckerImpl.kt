/*
 * Tracks device connectivity as a StateFlow. The first state is read once from the active
 * network's transports; after that, a default-network callback changes only the connected flag on
 * onAvailable and onLost, and networkAvailable keeps its first reading. Collectors of
 * observeConnection get the current state at once, then each later change.
 */
package ru.yandex.mobile.gasstations.utils.connection

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import connection.NetworkConnectionChecker
import connection.NetworkConnectionChecker.ConnectionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class ConnectionCheckerImpl(context: Context) : NetworkConnectionChecker {
    private val connectivityManager = context.getSystemService(
        Context.CONNECTIVITY_SERVICE
    ) as ConnectivityManager
    /**
     * Created on first access, from either a callback or observeConnection; both fields start from
     * the same transport check.
     */
    private val connectionState by lazy {
        MutableStateFlow(
            ConnectionState(
                networkAvailable = connectivityManager.isNetworkAvailable(),
                connected = connectivityManager.isNetworkAvailable()
            )
        )
    }

    init {
        // If registration throws, the failure is swallowed and the state keeps its initial value
        // for good.
        runCatching {
            connectivityManager.registerDefaultNetworkCallback(
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        connectionState.updateConnected(true)
                    }

                    override fun onLost(network: Network) {
                        connectionState.updateConnected(false)
                    }
                }
            )
        }
    }

    override fun observeConnection(): Flow<ConnectionState> =
        connectionState

    private fun MutableStateFlow<ConnectionState>.updateConnected(
        connectedNetwork: Boolean
    ) {
        // StateFlow drops a value equal to the current one, so two onAvailable calls in a row emit
        // only once.
        this.value = this.value.copy(connected = connectedNetwork)
    }

    @SuppressLint("MissingPermission")
    private fun ConnectivityManager.isNetworkAvailable(): Boolean {
        // False with no active network or no capabilities; otherwise true if any of Wi-Fi,
        // cellular, Ethernet or Bluetooth transport is present.
        return activeNetwork?.let { network ->
            getNetworkCapabilities(network)?.let { networkCapabilities ->
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            } == true
        } ?: false
    }
}
