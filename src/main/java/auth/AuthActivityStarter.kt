package auth

import com.yandex.messaging.MessengerAccountSource

/**
 * Starts the sign-in the messenger asks for: the host signs the messenger in with its own account, so this asks the
 * host's account source to hand the messenger its signed-in account again.
 */
class AuthActivityStarter(private val accountSource: MessengerAccountSource) {
    /** [requestCode] and [origin] name the screen that asked. */
    fun authorizeNullable(requestCode: Int, origin: String) = accountSource.refreshAccount()
}
