package ru.elranor.android.sdk.navigator.data.network

import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import ru.elranor.android.sdk.navigator.data.xiva.XivaSocketListener

/** The push socket of order statuses: an okhttp web socket whose events go to [listener]. */
internal class XivaSocketConnection(val listener: XivaSocketListener) : WebSocketListener() {

    val okHttpClient: Lazy<OkHttpClient> = lazy { OkHttpClient() }

    @Volatile
    var url: String? = null

    @Volatile
    var webSocket: WebSocket? = null

    @Volatile
    var isConnected: Boolean = false
        private set

    override fun onOpen(webSocket: WebSocket, response: Response) {
        isConnected = true
        listener.onOpen(response)
    }

    override fun onMessage(webSocket: WebSocket, text: String) = listener.onMessage(text)

    // The server's close is answered, else the socket is never closed and stays "connected".
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        isConnected = false
        listener.onClosed(code, reason)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        isConnected = false
        listener.onFailure(t)
    }
}
