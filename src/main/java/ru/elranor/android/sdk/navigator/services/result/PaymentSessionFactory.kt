package ru.elranor.android.sdk.navigator.services.result

import android.os.Handler
import android.os.Looper
import com.github.terrakok.cicerone.ResultListenerHandler

/**
 * The SDK's result bus (TankerSdk.paymentSessionFactory): one screen sends a result under a key
 * (a payment, a chosen sum, a finished order), whoever listens under that key gets it on the main
 * thread. A result sent while nobody listens waits for the next listener of its key.
 */
class PaymentSessionFactory {

    private val listeners = mutableMapOf<String, MutableList<(Any?) -> Unit>>()
    private val pending = mutableMapOf<String, Any?>()
    private val main = Handler(Looper.getMainLooper())

    @Synchronized
    fun setResultListener(key: String, listener: (Any?) -> Unit): ResultListenerHandler {
        listeners.getOrPut(key) { mutableListOf() }.add(listener)
        if (pending.containsKey(key)) {
            val value = pending.remove(key)
            main.post { listener(value) }
        }
        return object : ResultListenerHandler {
            override fun dispose() {
                synchronized(this@PaymentSessionFactory) { listeners[key]?.remove(listener) }
            }
        }
    }

    @Synchronized
    fun sendResult(key: String, value: Any?) {
        val current = listeners[key]?.toList().orEmpty()
        if (current.isEmpty()) {
            pending[key] = value
        } else {
            main.post { current.forEach { it(value) } }
        }
    }

    /** A payment session for an order: its result comes under the order id. */
    fun create(orderId: String, options: PaymentOptions): ResultListenerHandler =
        setResultListener(orderId) { result -> options.onResult(result) }
}

/** What the host wants to hear of an order's payment. */
class PaymentOptions(val onResult: (Any?) -> Unit)
