package com.yandex.bank.feature.qr.payments.internal.screens.amount.domain

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.transfer.utils.domain.entities.UnconditionalLimitWidgetEntity

/** The server's answer to a payment check: the cashback, limit and hint it shows, and whether paying is allowed. */
internal data class CheckEntity(
    val cashback: Cashback?,
    val checkId: String?,
    val limitWidget: UnconditionalLimitWidgetEntity?,
    val tooltip: Tooltip?,
    val isPaymentAllowed: Boolean
)

internal data class Cashback(val label: String, val amount: String, val title: String, val image: ThemedImageUrlEntity)

internal data class Tooltip(val title: String, val action: String?, val actionText: String?, val actionImage: ThemedImageUrlEntity)
