package messenger

import com.yandex.messaging.sdk.MessengerHost

/** The host's cloud push token, once the host has received it. */
class PushTokenProvider(private val host: MessengerHost) {
    fun token(): String? = host.pushToken
}
