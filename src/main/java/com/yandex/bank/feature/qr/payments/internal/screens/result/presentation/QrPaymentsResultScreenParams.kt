package com.yandex.bank.feature.qr.payments.internal.screens.result.presentation

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.navigation.ScreenParams
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

/** The payment that the result screen confirms: [amount] [currency] by the code [qrcLink], checked as [paymentId]. */
@Parcelize
internal data class QrPaymentsResultScreenParams(
    val qrcScanId: String,
    val qrcLink: String,
    val amount: BigDecimal,
    val currency: String,
    val title: String?,
    val subtitle: String?,
    val paymentId: String?,
    val checkId: String? = paymentId,
    val merchantId: String = qrcLink,
    val logo: ThemedImageUrlEntity? = null,
    val brandLogo: ThemedImageUrlEntity? = null,
    val isSubscriptionAvailable: Boolean = false
) : ScreenParams
