package com.yandex.plus.pay.internal.feature.inapp.google.domain

import billing.BillingError

/**
 * Carries the billing error as a public property for whoever catches this.
 */
internal class GoogleGetProductDetailsException(
    @Suppress("unused")
    val billingError: BillingError,
) : Exception()
