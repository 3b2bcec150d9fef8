package com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities

/** How a subscription went, and the server's message on it. */
internal data class QrPaymentsStatusEntity(val status: SubscriptionStatus, val message: String?)

internal enum class SubscriptionStatus { DEFAULT, PROCESSING, SUCCESS, FAILED, TIMEOUT }
