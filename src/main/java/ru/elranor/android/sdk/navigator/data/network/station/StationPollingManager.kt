/*
 * Merges order polling responses from two sources and passes each one to the registered
 * PollingListener observers. One source is pushes from the Xiva websocket, received through
 * onEvent; the other is an HTTP poll that runs every 3 seconds. Both sources go through
 * handlePollingResponse, which keeps a shared lastTimestamp so that responses arriving out of
 * order are not delivered. Analytics records the source of each delivered response, or Break for a
 * dropped one.
 */
package ru.elranor.android.sdk.navigator.data.network.station

import okhttp3.Response as HttpResponse
import ru.elranor.android.sdk.navigator.data.xiva.XivaEventListener as XivaListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.di.SdkScope as Router
import ru.elranor.android.sdk.navigator.data.xiva.XivaWebSocketClient
import ru.elranor.android.sdk.navigator.models.data.XivaEvent
import ru.elranor.android.sdk.navigator.models.response.OrderPollingResponse
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.utils.extensions.wrapFlow
import ru.elranor.android.sdk.navigator.utils.ObserverList
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext

internal class StationPollingManager(
    private val xivaClient: XivaWebSocketClient,
    private val clientApi: ClientApi,
    private val scope: Router
) : ObserverList<PollingListener>(), XivaListener {

    private var pollingJob: Job? = null
    /**
     * Newest timestamp delivered so far; it is 0 before the first response and again after
     * stopPolling.
     */
    private val lastTimestamp = AtomicLong(0L)

    override fun onEvent(payload: XivaEvent) {
        when (payload) {
            is XivaEvent.Payload.Polling -> handlePollingResponse(
                payload.pollingResponse,
                PollingSource.Xiva
            )
            else -> Unit
        }
    }

    // Responses older than the last one seen are dropped
    @Synchronized
    fun handlePollingResponse(response: OrderPollingResponse, source: PollingSource) {
        // A missing timestamp is treated as 0, so it passes only while lastTimestamp is still 0.
        // Equal timestamps pass: two responses both stamped 500 are both delivered.
        val timestamp = response.timestamp ?: 0L
        if (timestamp >= lastTimestamp.get()) {
            lastTimestamp.set(timestamp)
            notifyObservers { it.onPollingResponse(response, source) }
            Analytics.reportPollingSource(source)
        } else {
            Analytics.reportPollingSource(PollingSource.Break)
        }
    }

    override fun onConnected(response: HttpResponse) {
    }

    override fun onFailure(t: Throwable) {
    }

    override fun onDisconnect() {
    }

    fun startPolling(orderId: String) {
        xivaClient.add(this)
        xivaClient.connect()
        // Cancelling first means that calling startPolling again leaves only one poll loop
        // running.
        pollingJob?.cancel()
        pollingJob = flow {
            while (coroutineContext.isActive) {
                delay(3000L)
                emit(
                    value = runCatching {
                        clientApi.polling(orderId)
                    }.getOrNull()
                )
            }
        }
            .wrapFlow()
            .onEach {
                if (it != null) handlePollingResponse(it, PollingSource.Polling)
            }
            .flowOn(scope.backgroundContext())
            .launchIn(scope.scopes)
    }

    fun stopPolling() {
        xivaClient.remove(this)
        pollingJob?.cancel()
        notifyObservers {
            it.onPollingStopped()
        }
        // Resetting the timestamp lets the next startPolling accept a response with any timestamp.
        lastTimestamp.set(0L)
    }

}
