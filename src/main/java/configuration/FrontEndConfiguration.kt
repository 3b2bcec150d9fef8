package configuration

import com.yandex.messaging.sdk.MessengerConfiguration

/**
 * Whether the messenger is the front end of its own app, which suggests people to write to: it is
 * embedded in this host, which suggests none.
 */
fun MessengerConfiguration.isFrontEnd(): Boolean = false
