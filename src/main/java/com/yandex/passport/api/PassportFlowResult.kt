/*
 * Has two outcomes. LoggedIn carries the uid, the account, how it signed in, and optional
 * additional data. Failed carries the exception.
 */
package com.yandex.passport.api

import com.yandex.passport.internal.account.PassportAccountImpl
import com.yandex.passport.internal.entities.Uid

/** How a flow of the SDK's screens ended. */
sealed class PassportFlowResult {
    class LoggedIn(val uid: Uid, val account: PassportAccountImpl, val loginAction: PassportLoginAction, val additionalData: String?) :
        PassportFlowResult()

    class Failed(val exception: Throwable) : PassportFlowResult()
}
