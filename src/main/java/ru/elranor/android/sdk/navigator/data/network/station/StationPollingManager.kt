package ru.elranor.android.sdk.navigator.data.network.station

import http.HttpResponse
import listener.XivaListener
import com.google.android.gms.internal.play_billing.h2
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import analytics.Analytics
import router.Router
import ru.elranor.android.sdk.navigator.data.xiva.XivaWebSocketClient
import ru.elranor.android.sdk.navigator.models.data.XivaEvent
import ru.elranor.android.sdk.navigator.models.response.OrderPollingResponse
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.utils.extensions.wrapFlow
import unnamed.ListenerSet
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext

class StationPollingManager(
    private val xivaClient: XivaWebSocketClient,
    private val clientApi: ClientApi,
    private val scope: Router
) : h2(3), XivaListener {

    private var pollingJob: Job? = null
    private val lastTimestamp = AtomicLong(0L)

    override fun onXivaEvent(payload: XivaEvent) {
        when (payload) {
            is XivaEvent.Payload.Polling -> handlePollingResponse(
                payload.pollingResponse,
                PollingSource.Xiva
            )
        }
    }

    // Responses older than the last one seen are dropped
    @Synchronized
    fun handlePollingResponse(response: OrderPollingResponse, source: PollingSource) {
        // Both the socket and the polling loop call this; synchronizing keeps the check and the
        // set together. A missing timestamp counts as 0.
        val timestamp = response.timestamp ?: 0L
        // Equal timestamps pass, so the same response arriving via Xiva and via polling can notify
        // twice.
        if (timestamp >= lastTimestamp.get()) {
            lastTimestamp.set(timestamp)
            (a as ListenerSet).notifyListeners { it.onPollingResponse(response, source) }
            Analytics.reportPollingSource(source)
        } else {
            Analytics.reportPollingSource(PollingSource.Break)
        }
    }

    override fun onMessage(response: HttpResponse) {
    }

    override fun onFailure(t: Throwable) {
    }

    override fun onClosed() {
    }

    fun startPolling(orderId: String) {
        xivaClient.addListener(this)
        xivaClient.connect()
        pollingJob?.cancel()
        pollingJob = flow {
            while (coroutineContext.isActive) {
                // Waits before each request, so the first poll comes 3 s after start.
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
            .flowOn(scope.dispatcher())
            .launchIn(scope.coroutineScope())
    }

    fun stopPolling() {
        xivaClient.removeListener(this)
        pollingJob?.cancel()
        (a as ListenerSet).notifyListeners {
            it.onPollingStopped()
        }
        // Back to 0 so the next session accepts any timestamp.
        lastTimestamp.set(0L)
    }

}
