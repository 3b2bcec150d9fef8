package com.yandex.bank.feature.qr.payments.internal.screens.list.data

import com.yandex.bank.feature.qr.payments.internal.screens.list.data.entities.SubscriptionEntity
import models.SubscriptionsHeader

/** The server's answer to a subscription's removal. */
data class DeleteSubscriptionResult(val message: String)

/** The user's QR subscriptions with the list's header. */
data class GetSubscriptionsResult(val subscriptions: List<SubscriptionEntity>, val header: SubscriptionsHeader)
