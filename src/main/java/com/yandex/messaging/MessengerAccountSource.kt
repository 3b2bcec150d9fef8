package com.yandex.messaging

import account.Uid

/** The host's side of the messenger's account: it reports the signed-in account and signs one in. */
interface MessengerAccountSource {
    fun refreshAccount()

    fun loginAccount(newAccount: Uid?)

    /** Hands the messenger [account] in place of the host's: none signs it out. */
    fun clearAccount(account: Uid?)
}
