/*
 * Exception carrying the BillingError from a failed purchase flow.
 */
package com.yandex.plus.pay.internal.feature.inapp.google.domain

import com.yandex.plus.pay.api.google.BillingError

internal class GooglePurchaseException(val billingError: BillingError) : Exception()
