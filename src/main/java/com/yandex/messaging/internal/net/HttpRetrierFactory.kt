package com.yandex.messaging.internal.net

import android.os.Handler
import android.util.Log
import com.yandex.messaging.Cancelable
import com.yandex.messaging.internal.net.ApiCall
import com.yandex.messaging.internal.net.ApiError
import com.yandex.messaging.internal.net.ApiResponse
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.OkHttpClient

/**
 * Runs API calls off the caller's thread and hands their results to handler's thread. A call is
 * sent again, up to its maxRetries(), after a network failure or an unhandled server error.
 */
class HttpRetrierFactory(
    private val client: OkHttpClient,
    private val handler: Handler,
    private val executor: ExecutorService = Executors.newCachedThreadPool(),
) {

    fun <T> create(call: ApiCall<T>): Cancelable {
        val retrier = Retrier(call)
        executor.execute(retrier)
        return retrier
    }

    private inner class Retrier<T>(private val call: ApiCall<T>) : Runnable, Cancelable {
        @Volatile
        private var cancelled = false

        override fun cancel() {
            cancelled = true
        }

        override fun run() {
            var attempt = 0
            while (!cancelled) {
                val result = try {
                    client.newCall(call.buildRequest().build()).execute().use { call.performRequest(it) }
                } catch (e: IOException) {
                    if (attempt >= call.maxRetries()) ApiResponse.failure(SERVER_FAULT, e.message) else null
                } catch (e: RuntimeException) {
                    // An answer that does not parse is the server's fault, like a 5xx.
                    Log.w(TAG, "unreadable answer", e)
                    ApiResponse.failure(SERVER_FAULT, e.message)
                }
                if (result == null || !deliver(result)) {
                    if (++attempt > call.maxRetries()) return
                    Thread.sleep(RETRY_DELAY_MS * attempt)
                } else {
                    return
                }
            }
        }

        /** Hands the result over; false when the call is to be sent again. */
        private fun deliver(result: ApiResponse<T>): Boolean {
            if (result is SuccessResponse<T>) {
                post { call.handleResponse(result.response) }
                return true
            }
            val error = result.error ?: return true
            var handled = true
            val done = java.util.concurrent.CountDownLatch(1)
            handler.post {
                if (!cancelled) handled = call.handleError(error)
                done.countDown()
            }
            done.await()
            return handled || !isServerFault(error)
        }

        private fun isServerFault(error: ApiError) = error.code >= 500

        private fun post(block: () -> Unit) {
            handler.post { if (!cancelled) block() }
        }
    }

    private companion object {
        const val RETRY_DELAY_MS = 200L
        const val SERVER_FAULT = 500
        const val TAG = "HttpRetrier"
    }
}
