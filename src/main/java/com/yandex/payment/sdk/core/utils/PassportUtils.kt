package com.yandex.payment.sdk.core.utils

import android.content.Context
import passport.PassportEnvironments

/** Exchanges and drops the payer's OAuth token through the sign-in SDK. */
internal interface PassportTokenAdapter {
    fun exchangeFunction(context: Context, testEnvironment: Boolean): (Long, PassportEnvironments) -> String

    fun removeToken(context: Context, token: String)
}

/**
 * The sign-in SDK's token adapter for the payment SDK. The program's payers bring their own OAuth
 * token (PaymentKit exchanges none), so no adapter is set up here.
 */
internal object PassportUtils {
    fun passportAdapter(): PassportTokenAdapter? = null
}
