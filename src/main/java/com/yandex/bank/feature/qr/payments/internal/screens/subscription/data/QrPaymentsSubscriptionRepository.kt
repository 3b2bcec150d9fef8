/*
 * Confirms a QR payment subscription through the version-two endpoint and turns the server's
 * response into a status entity for the caller. Each repository is tied to one scan id, given by
 * the nested factory, and sends it with every request. A confirmation first resolves an agreement
 * id, then builds the request, sends it through the wrapped API call, and maps the result with the
 * private converter.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.subscription.data

import qrpayments.AgreementIdProvider
import com.yandex.bank.core.utils.dto.toTwoFactorOutcome
import com.yandex.bank.core.utils.ext.executeRequest as safeApiCall
import com.yandex.bank.feature.qr.payments.internal.network.QrPaymentsApi
import com.yandex.bank.feature.qr.payments.internal.network.dto.SubscriptionResult
import com.yandex.bank.feature.qr.payments.internal.network.dto.subscription.SubscriptionConfirmVersion2Request
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities.QrPaymentsStatusEntity
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities.SubscriptionStatus
import com.yandex.bank.core.utils.outcome.Outcome as DataResult

internal class QrPaymentsSubscriptionRepository(
    private val api: QrPaymentsApi,
    private val agreementIdProvider: AgreementIdProvider,
    private val qrcScanId: String
) {

    suspend fun subscriptionConfirmV2(
        subscriptionId: String,
        agreementId: String?,
        verificationToken: String?,
        idempotencyToken: String,
        operationId: String,
    ): Result<DataResult<QrPaymentsStatusEntity>> {
        // Falls back to the provider only when no agreement id was passed in
        val resolveAgreementId = if (agreementId != null) {
            Result.success(agreementId)
        } else {
            agreementIdProvider.agreementId()
        }.getOrElse {
            // Returns early from the whole function, so a missing agreement id stops the network
            // call and passes the provider's failure back unchanged.
            return Result.failure(it)
        }

        val request = SubscriptionConfirmVersion2Request(subscriptionId, resolveAgreementId, qrcScanId)

        return safeApiCall {
            api.subscriptionConfirmVersion2(verificationToken, idempotencyToken, operationId, request)
        }.map {
            // Hands the two-factor outcome conversion the mapper below, which turns a successful
            // response body into the entity.
            it.toTwoFactorOutcome(this::toBottomSheetPaymentsStatus)
        }
    }

    private fun toBottomSheetPaymentsStatus(result: SubscriptionResult): QrPaymentsStatusEntity {
        // Must cover every server status: a new status value breaks compilation until it is mapped
        // here.
        val status = when (result.status) {
            SubscriptionResult.Status.SUCCESS -> SubscriptionStatus.SUCCESS
            SubscriptionResult.Status.FAILED -> SubscriptionStatus.FAILED
        }
        return QrPaymentsStatusEntity(status, result.message)
    }

    interface QrPaymentsSubscriptionRepositoryFactory {
        fun create(qrcScanId: String): QrPaymentsSubscriptionRepository
    }
}
