package com.yandex.messaging.profile

/**
 * Bound to one profile; invoking it repeatedly leaves the request null.
 */
internal class ProfileLogoutControllerOnNewProfile1(private val profile: Profile) : () -> Unit {

    override fun invoke() {
        // A new profile starts without a pending logout request.
        profile.logoutRequest().set(null)
    }
}
