package com.yandex.messaging.profile

import account.Uid
import com.yandex.messaging.internal.authorized.UserComponentHolder

/** Follows the host's account: each change builds or drops the profile's user component. */
class AccountManager(private val userComponentHolder: UserComponentHolder) {
    fun onAccountChanged(uid: Uid?) = userComponentHolder.onAccountChanged(uid)
}
