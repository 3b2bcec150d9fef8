package com.yandex.bank.sdk.screens.replenish.data.network

import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.network.dto.topup.TopupValueDto
import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.WalletIdOrAgreementIdProvider
import com.yandex.bank.sdk.screens.replenish.domain.entities.TopupValueEntity
import java.math.BigDecimal

/** The account's top-up limits, for the amount [value] asks if it asks one. */
internal suspend fun Api.getTopupInfoRequest(value: TopupValueEntity?, agreementId: String, currency: String) =
    getTopupInfo(TopupInfoRequest(agreementId, currency, value?.let { TopupValueDto(it.currency, it.amount, it.depositType.name) }))

/** Creates a top-up of [amount] into the account [provider] names, once for [idempotencyToken]. */
internal suspend fun Api.getPurchaseInfoRequest(
    provider: WalletIdOrAgreementIdProvider?,
    amount: BigDecimal,
    currency: String,
    idempotencyToken: String,
): Result<PaymentResponse> {
    val agreementId = provider?.getAgreementId() ?: return Result.failure(IllegalStateException("No account to top up"))
    return agreementId.mapCatching { apiCall { createTopupPayment(TopupPaymentRequest(it, MoneyDto(amount, currency)), idempotencyToken) }.getOrThrow() }
}

internal suspend fun Api.getApplicationStatusRequest(paymentId: String) = getTopupPaymentStatus(PaymentStatusRequest(paymentId))
