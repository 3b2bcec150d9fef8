package com.yandex.messaging.profile

import android.os.Handler
import android.os.HandlerThread
import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.authorized.UserComponentImpl
import com.yandex.messaging.internal.entities.FieldJsonNamesAdapterFactory
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList
import messenger.PushTokenProvider
import okhttp3.OkHttpClient

/**
 * One messenger profile: the server it talks to, its logic thread, and the account it is signed
 * in with, followed by its account manager.
 */
class Profile(apiUrl: String, fileUrl: String, socketUrl: String, pushTokenProvider: PushTokenProvider? = null) {

    private val logicThread = HandlerThread("messenger-logic").apply { start() }
    private val logicHandler = Handler(logicThread.looper)
    private val moshi = FieldJsonNamesAdapterFactory.messengerMoshi()
    private val client = OkHttpClient()

    val userComponentHolder = UserComponentHolder { uid ->
        UserComponentImpl(uid, apiUrl, fileUrl, socketUrl, moshi, client, logicHandler)
    }

    private val accountManager = AccountManager(userComponentHolder)

    private val pushTokenManager = PushTokenManager(pushTokenProvider)

    private val pushListeners = CopyOnWriteArrayList<(Map<String, String>) -> Unit>()

    fun accountManager(): AccountManager = accountManager

    fun pushTokenManager(): PushTokenManager = pushTokenManager

    /** Opens the signed-in user's socket to the server, and that of each user who signs in later, until closed. */
    fun synchronize(): Closeable = userComponentHolder.subscribe { it.socketConnection().connect() }

    /** Hears of each push the host receives: news of the server for this profile. */
    fun subscribePushes(listener: (Map<String, String>) -> Unit): Closeable {
        pushListeners.add(listener)
        return Closeable { pushListeners.remove(listener) }
    }

    fun onPushReceived(data: Map<String, String>) = pushListeners.forEach { it(data) }
}
