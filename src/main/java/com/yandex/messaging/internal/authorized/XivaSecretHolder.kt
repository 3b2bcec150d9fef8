/*
 * Supplies the caller with a server-issued XivaSecret for a user and keeps the latest one in
 * SharedPreferences. A cached secret for the same user that has not expired is handed back at
 * once, with a null return. Otherwise the callback joins a shared queue, and a single retried
 * SecretRequest is started if none is in flight. When it answers, the secret is saved, every
 * queued callback gets it and the queue is emptied. Both entry and completion assert they run on
 * the looper the holder was created on.
 */
package com.yandex.messaging.internal.authorized

import android.content.SharedPreferences
import android.os.Looper
import com.yandex.messaging.Cancelable
import com.yandex.messaging.internal.net.socket.XivaConnection.XivaSecret
import observers.CallbackQueue
import time.Clock
import requests.RequestPolicy
import assertions.Assert
import api.ApiCalls
import api.SecretRequest
import java.util.UUID
import java.util.concurrent.TimeUnit

internal class XivaSecretHolder(
    private val prefs: SharedPreferences,
    private val clock : Clock,
    private val apiCalls: ApiCalls
) {
    /**
     * Captured at construction, so all later calls must come from this same thread.
     */
    private val looper = Looper.myLooper()
    private val callbacks = CallbackQueue<(XivaSecret) -> Unit>()
    private var secretRequest: Cancelable? = null

    fun getSecret(user: String, callback: (XivaSecret) -> Unit): Cancelable? {
        Assert.assertSame(null, looper, Looper.myLooper())

        // A cached secret is used while its timestamp (in seconds) is still in the future
        val secret = readCached()
        // Example: timestamp 1000 with clock.now() at 999500 ms gives 999 s, so the cache is used.
        // At 1000000 ms it is 1000, which is not strictly greater, so a new secret is fetched.
        if (secret != null && secret.user == user && secret.timestamp > TimeUnit.MILLISECONDS.toSeconds(clock.now())) {
            callback(secret)
            return null
        }

        callbacks.add(callback)
        // A caller arriving while a request is pending only adds its callback. onSecret resets
        // this field to null before notifying.
        if (secretRequest == null) {
            val onSecret: (XivaSecret) -> Unit = { newSecret ->
                Assert.assertSame(null, looper, Looper.myLooper())
                Assert.assertEquals(user, newSecret.user)
                secretRequest = null
                prefs.edit()
                    .putString("xiva_secret_user", newSecret.user)
                    .putString("xiva_secret_sign", newSecret.sign)
                    .putLong("xiva_secret_ts", newSecret.timestamp)
                    .apply()

                callbacks.forEach {
                    // The queue holds callbacks from every caller since the request began. It is
                    // cleared afterwards so that the next fetch starts empty.
                    it(newSecret)
                }

                callbacks.clear()
            }
            secretRequest = apiCalls.retrierFactory.execute(
                UUID.randomUUID().toString(),
                SecretRequest(apiCalls, user, onSecret),
                RequestPolicy()
            )
        }

        // Cancelling only drops this caller's callback. The request keeps running and still writes
        // the new secret to prefs.
        return Cancelable {
            callbacks.remove(callback)
        }
    }

    private fun readCached(): XivaSecret? {
        val userId = prefs.getString("xiva_secret_user", null) ?: return null
        val sign = prefs.getString("xiva_secret_sign", null) ?: return null
        // A missing timestamp reads as 0, which is never in the future, so such an entry always
        // triggers a fetch.
        val ts = prefs.getLong("xiva_secret_ts", 0)
        return XivaSecret(userId, sign, ts)
    }
}
