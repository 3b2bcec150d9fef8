package com.yandex.plus.pay.internal.feature.inapp.google.domain

import billing.BillingError

/**
 * Keeps the billing error from a failed purchase flow so callers can inspect it.
 */
internal class GooglePurchaseException(val billingError: BillingError) : Exception()
