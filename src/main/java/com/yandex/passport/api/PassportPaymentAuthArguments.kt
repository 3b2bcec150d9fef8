package com.yandex.passport.api

/** The page and context of a payment's extra check that a sign-in asked for. */
interface PassportPaymentAuthArguments {
    val paymentAuthUrl: String
    val paymentAuthContextId: String
}
