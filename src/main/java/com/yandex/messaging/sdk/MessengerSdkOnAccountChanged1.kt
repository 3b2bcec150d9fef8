package com.yandex.messaging.sdk

import account.Uid

import com.yandex.messaging.profile.Profile

internal class MessengerSdkOnAccountChanged1(private val uid: Uid) : (Profile) -> Unit {

    /**
     * Forwards the same captured uid to each profile it is applied to.
     */
    override fun invoke(profile: Profile) {
        profile.accountManager().onAccountChanged(uid)
    }
}
