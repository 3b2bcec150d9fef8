package com.yandex.messaging.profile

import android.os.Handler
import android.os.HandlerThread
import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.authorized.UserComponentImpl
import com.yandex.messaging.internal.entities.FieldJsonNamesAdapterFactory
import okhttp3.OkHttpClient

/**
 * One messenger profile: the server it talks to, its logic thread, and the account it is signed
 * in with, followed by its account manager.
 */
class Profile(apiUrl: String, fileUrl: String) {

    private val logicThread = HandlerThread("messenger-logic").apply { start() }
    private val logicHandler = Handler(logicThread.looper)
    private val moshi = FieldJsonNamesAdapterFactory.messengerMoshi()
    private val client = OkHttpClient()

    val userComponentHolder = UserComponentHolder { uid ->
        UserComponentImpl(uid, apiUrl, fileUrl, moshi, client, logicHandler)
    }

    private val accountManager = AccountManager(userComponentHolder)

    fun accountManager(): AccountManager = accountManager
}
