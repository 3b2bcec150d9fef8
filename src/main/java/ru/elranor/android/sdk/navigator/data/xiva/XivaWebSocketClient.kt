/*
 * Keeps one websocket open to a URL fetched from the client API, parses incoming text into events
 * and passes them to registered listeners. The class is the socket's own listener: each socket
 * callback records an analytics state, then notifies observers. The connection follows the account
 * flow watched in init. A non-null account causes a disconnect and then a connect, and a null
 * account causes only a disconnect. connect launches a coroutine in the navigator scope that
 * fetches the URL and opens the socket; disconnect cancels that job and closes the socket with
 * code 1000.
 */
package ru.elranor.android.sdk.navigator.data.xiva

import ru.elranor.android.sdk.navigator.analytics.EventLogger
import okhttp3.Request as HttpRequest
import okhttp3.Response as HttpResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.data.network.XivaSocketConnection
import ru.elranor.android.sdk.navigator.models.data.XivaEvent
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.utils.ObserverList

internal class XivaWebSocketClient constructor(
    private val clientApi: ClientApi = TankerSdk.sdkComponent.clientApi,
    private val tankerSdk: TankerSdk = TankerSdk,
    private val xivaParser: XivaEventParser = XivaEventParser(),
    private val logger: Analytics = Analytics,
    private val account: TankerSdkAccount? = null
) : ObserverList<XivaEventListener>(), XivaSocketListener {

    private val socket = XivaSocketConnection(this)
    private var connectJob: Job? = null
    /**
     * True while the URL-fetch job is still running or the socket reports itself connected. During
     * either, connect does nothing, and when neither holds, disconnect does nothing.
     */
    val isActive: Boolean get() = connectJob?.isActive ?: false || socket.isConnected

    init {
        // Reconnect whenever the signed-in account changes, disconnect on sign-out
        AuthProviderImpl.accountState
            .onEach {
                // Calling disconnect first cancels any URL fetch still in flight and clears the
                // job, so the isActive check in connect does not skip the reconnect for the new
                // account.
                if (it != null) {
                    disconnect()
                    connect()
                } else {
                    disconnect()
                }
            }.launchIn(TankerSdk.getNavigator().scopes)
    }

    override fun onMessage(text: String) {
        logger.trackState(Constants.XivaEvent.Message)
        // The text is read as a Payload first, and as a Ping only if that attempt throws or yields
        // null. Text that fails both is dropped, and observers are not notified.
        val xivaEvent =
            runCatching { xivaParser.gson.fromJson(text, XivaEvent.Payload::class.java) }
                .getOrNull()
                ?: runCatching { xivaParser.gson.fromJson(text, XivaEvent.Ping::class.java) }
                    .getOrNull()
        if (xivaEvent != null) {
            if (xivaEvent is XivaEvent.Ping) {
                logger.trackMessage("ping")
            } else if (xivaEvent is XivaEvent.Payload) {
                logger.trackMessage(xivaEvent.operation.name)
            }
            notifyObservers { it.onEvent(xivaEvent) }
        }
    }

    override fun onOpen(response: HttpResponse) {
        logger.trackState(Constants.XivaEvent.Connected)
        notifyObservers { it.onConnected(response) }
    }

    override fun onClosed(code: Int, reason: String) {
        logger.trackState(Constants.XivaEvent.Disconnected)
        EventLogger.log(
            Constants.EventKey.Disconnect.rawValue,
            "reason=$reason; code=$code",
            logger,
            Constants.Event.Xiva
        )
        notifyObservers { it.onDisconnect() }
    }

    override fun onFailure(e: Throwable) {
        logger.trackState(Constants.XivaEvent.Error)
        EventLogger.log(
            Constants.EventKey.Error.rawValue,
            e.toString() ?: Constants.EventKey.Unknown.rawValue,
            logger,
            Constants.Event.Xiva
        )
        notifyObservers { it.onFailure(e) }
    }

    fun connect() {
        if (!isActive) {
            // No connection is attempted unless there is a shared signed-in account or an account
            // was passed to this instance.
            if (AuthProviderImpl.account == null && account == null) {
                return
            }
            connectJob = tankerSdk.getNavigator().scopes.launch {
                // A thrown fetch, a non-successful response or a blank URL ends the job quietly,
                // without calling onFailure.
                val result = runCatching { clientApi.xivaUrl() }
                val xivaUrl = result.getOrNull()
                if (xivaUrl != null && xivaUrl.isSuccessful) {
                    val url = xivaUrl.body()?.xivaUrl
                    if (!url.isNullOrBlank()) {
                        logger.trackState(Constants.XivaEvent.Connecting)
                        // An open socket at the same URL is kept. The socket is replaced only when
                        // the URL changed or the current socket is not connected.
                        if (socket.url != url || !socket.isConnected) {
                            // The previous socket, if any, is closed with the normal-closure code
                            // 1000 before the new URL and socket are stored.
                            socket.webSocket?.close(1000, "normal closure")
                            socket.url = url
                            try {
                                val builder = HttpRequest.Builder()
                                builder.url(url)
                                val request = builder.build()
                                socket.webSocket = socket.okHttpClient.value.newWebSocket(
                                    request,
                                    socket
                                )
                            } catch (t: Throwable) {
                                // Errors while building the request or opening the socket go to
                                // the socket's listener rather than escaping the coroutine.
                                socket.listener.onFailure(t)
                            }
                        }
                    }
                }
            }
        }
    }

    fun disconnect() {
        if (isActive) {
            logger.trackState(Constants.XivaEvent.Disconnecting)
            // The pending fetch is cancelled before the socket closes, so a late fetch cannot open
            // a new socket after this disconnect.
            connectJob?.cancel()
            connectJob = null
            socket.webSocket?.close(1000, "normal closure")
        }
    }
}
