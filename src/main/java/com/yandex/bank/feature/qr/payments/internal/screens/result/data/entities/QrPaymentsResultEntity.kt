package com.yandex.bank.feature.qr.payments.internal.screens.result.data.entities

/** How far a QR payment went, with the texts the server gives it. */
internal data class QrPaymentsResultEntity(
    val status: ResultStatus,
    val paymentId: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val checkId: String? = null,
    val subscriptionWidget: resultscreen.SubscriptionWidget? = null
)

internal enum class ResultStatus { PROCESSING, SUCCESS, ERROR, FAILED, TIMEOUT }
