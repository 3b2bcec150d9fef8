package com.yandex.messaging.internal.authorized

import com.yandex.messaging.internal.entities.UserData
import com.yandex.messaging.internal.entities.UserInfo
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap

/**
 * The users that the messenger shows, as the server's get_users_data gives them: each is asked
 * for once and kept; a subscriber hears of the user when known, at once if already known.
 */
class UserInfoResolver(private val apiCalls: AuthorizedApiCalls) {

    interface Callback {
        fun onUserInfo(userInfo: UserInfo)
    }

    private val known = ConcurrentHashMap<String, UserInfo>()
    private val waiting = ConcurrentHashMap<String, MutableSet<Callback>>()

    fun subscribe(guid: String, callback: Callback): Closeable? {
        known[guid]?.let { callback.onUserInfo(it) }
        var first = false
        val callbacks = waiting.computeIfAbsent(guid) { first = true; ConcurrentHashMap.newKeySet() }
        callbacks.add(callback)
        if (first && !known.containsKey(guid)) {
            apiCalls.getUserData(object : AuthorizedApiCalls.Callback2<UserData> {
                override fun onResult(result: UserData) {
                    val info = UserInfo(result.userId, result.displayName ?: result.userId)
                    known[guid] = info
                    waiting[guid]?.forEach { it.onUserInfo(info) }
                }
            }, guid)
        }
        return Closeable { callbacks.remove(callback) }
    }
}
