/*
 * Keeps the waiting calls in a map by id: makeCall registers a call and then sends its frame, and
 * onMessage removes the call whose id the answer carries and decodes the result into the
 * callback's response type. The socket field is read and replaced only under the instance's lock,
 * opened lazily by socket(). When a socket fails or closes, reopen drops it and, if calls remain,
 * opens another and resends each waiting call's frame; close clears the field first so that its
 * own close does not trigger a reopen.
 */
package com.yandex.messaging.internal.net.socket

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.yandex.messaging.Cancelable
import com.yandex.messaging.internal.entities.transport.HistoryRequest
import com.yandex.messaging.internal.entities.transport.PostMessage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import requests.RequestCallback
import requests.RequestFieldsCalculator

/**
 * The messenger's socket: one web socket to the server, opened on the first call, over which
 * each call is a JSON frame `{"id", "method", "params"}` answered by a frame `{"id", "result"}`.
 * Calls still waiting when the socket fails are sent again, marked as retries, on a new socket.
 */
class SocketConnection(
    private val socketUrl: String,
    private val moshi: Moshi,
    private val client: OkHttpClient,
    private val authToken: () -> String? = { null },
) {

    private inner class Call<Req : Any, Resp : Any>(
        val id: Long,
        val callback: RequestCallback<Req, Resp>,
        val calculator: RequestFieldsCalculator,
    ) : Cancelable {
        /**
         * An answer arriving after cancel finds no call and is dropped, and a later reopen no
         * longer resends it; a frame already sent is not recalled.
         */
        override fun cancel() {
            calls.remove(id)
        }

        fun frame(): String {
            // The frame is rebuilt on every send, so nextAttemptFlags is asked again each time a
            // call is resent.
            val request = callback.applyCommonFields(calculator.nextAttemptFlags())
            // toJsonValue keeps params a nested JSON object in the frame rather than an encoded
            // string.
            val params = moshi.adapter<Any>(request.javaClass).toJsonValue(request)
            return frameAdapter.toJson(mapOf("id" to id, "method" to methodOf(request), "params" to params))
        }

        fun deliver(result: Any?) {
            @Suppress("UNCHECKED_CAST")
            val response = moshi.adapter<Any>(callback.responseType()).fromJsonValue(result) as Resp
            callback.onResponse(response)
        }
    }

    // incrementAndGet makes ids start at 1 and stay unique across every socket this connection
    // opens.
    private val ids = AtomicLong()
    private val calls = ConcurrentHashMap<Long, Call<*, *>>()
    private val frameAdapter = moshi.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
    private var socket: WebSocket? = null

    fun <Req : Any, Resp : Any> makeCall(
        callback: RequestCallback<Req, Resp>,
        calculator: RequestFieldsCalculator,
    ): Cancelable {
        val call = Call(ids.incrementAndGet(), callback, calculator)
        // Registering before sending lets an answer that comes back at once find its call.
        calls[call.id] = call
        socket().send(call.frame())
        return call
    }

    /** Opens the socket now rather than on the first call. */
    fun connect() {
        socket()
    }

    @Synchronized
    private fun socket(): WebSocket = socket ?: open().also { socket = it }

    private fun open(): WebSocket {
        val request = Request.Builder().url(socketUrl)
            .apply { authToken()?.let { header("Authorization", "OAuth $it") } }
            .build()
        return client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val frame = frameAdapter.fromJson(text) ?: return
                // Moshi reads JSON numbers as Double, hence the Number cast; frames that do not
                // parse, lack an id or carry an unknown id are ignored.
                val id = (frame["id"] as? Number)?.toLong() ?: return
                calls.remove(id)?.deliver(frame["result"])
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = reopen(webSocket)

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = reopen(webSocket)
        })
    }

    /** Sends the calls still waiting again on a new socket. */
    private fun reopen(failed: WebSocket) {
        synchronized(this) {
            // Events of a socket already replaced, or of one shut by close(), arrive here too and
            // must not drop the current socket.
            if (socket !== failed) return
            socket = null
        }
        // With nothing waiting no socket is opened here; the next makeCall opens one.
        if (calls.isNotEmpty()) {
            val next = socket()
            calls.values.forEach { next.send(it.frame()) }
        }
    }

    fun close() {
        synchronized(this) { socket.also { socket = null } }?.close(NORMAL_CLOSURE, null)
    }

    private companion object {
        const val NORMAL_CLOSURE = 1000

        /**
         * Any other request type throws from frame(), so makeCall throws before sending.
         */
        fun methodOf(request: Any): String = when (request) {
            is HistoryRequest -> "history"
            is PostMessage -> "post_message"
            else -> throw IllegalArgumentException("no socket method for ${request.javaClass.name}")
        }
    }
}
