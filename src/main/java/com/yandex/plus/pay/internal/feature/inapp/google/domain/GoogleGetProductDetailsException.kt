/*
 * Exception that exposes its billing error as a public property and sets no message or cause.
 */
package com.yandex.plus.pay.internal.feature.inapp.google.domain

import com.yandex.plus.pay.api.google.BillingError

internal class GoogleGetProductDetailsException(
    @Suppress("unused")
    val billingError: BillingError,
) : Exception()
