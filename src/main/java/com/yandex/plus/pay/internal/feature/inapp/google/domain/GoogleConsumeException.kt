/*
 * Exception that holds a billing error privately and sets no message or cause.
 */
package com.yandex.plus.pay.internal.feature.inapp.google.domain

import com.yandex.plus.pay.api.google.BillingError

internal class GoogleConsumeException(
    private val billingError: BillingError,
) : Exception()
