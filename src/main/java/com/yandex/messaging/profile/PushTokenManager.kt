package com.yandex.messaging.profile

import messenger.PushTokenProvider

/** Keeps the push token that the profile's pushes are delivered with; refreshed when the host gets a new one. */
class PushTokenManager(private val provider: PushTokenProvider?) {
    @Volatile
    var token: String? = null
        private set

    fun onTokenRefresh() {
        token = provider?.token()
    }
}
