/*
 * Supplier that queries PlusPay for the subscription status on every invocation, so callers see
 * current status.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.pay.PlusPay

internal class SubscriptionStatusProvider(private val plusPay: PlusPay) : () -> SubscriptionStatus {
    override fun invoke() = plusPay.getSubscriptionStatus()
}
