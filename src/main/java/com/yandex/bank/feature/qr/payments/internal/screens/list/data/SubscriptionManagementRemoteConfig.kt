package com.yandex.bank.feature.qr.payments.internal.screens.list.data

/** Whether the server manages subscriptions across all the user's accounts, so that no account is named. */
fun interface SubscriptionManagementRemoteConfig {
    fun isEnabled(): Boolean
}
