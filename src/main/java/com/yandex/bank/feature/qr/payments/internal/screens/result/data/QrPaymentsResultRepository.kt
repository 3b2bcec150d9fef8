/*
 * Wraps the QR payment result and confirmation endpoints of QrPaymentsApi, returning each response
 * as a Result whose success value has already been mapped to payment result status entities. Every
 * request built here carries the qrcScanId fixed at construction, so one instance serves one scan.
 * The two status reads differ only in how the response is mapped. The two confirm calls first
 * resolve the agreement id and only then build and send the versioned request.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.result.data

import qrpayments.AgreementIdProvider
import com.yandex.bank.core.common.data.network.dto.HmacDto
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.utils.dto.mapToData
import com.yandex.bank.core.utils.dto.toTwoFactorOutcome
import com.yandex.bank.core.utils.ext.runCatchingNonCancellationWithState
import com.yandex.bank.feature.qr.payments.internal.network.QrPaymentsApi
import com.yandex.bank.feature.qr.payments.internal.network.dto.confirm.QrPaymentConfirmVersion2Request
import com.yandex.bank.feature.qr.payments.internal.network.dto.confirm.QrPaymentConfirmVersion3Request
import com.yandex.bank.feature.qr.payments.internal.network.dto.result.GetResultRequest
import com.yandex.bank.feature.qr.payments.internal.screens.result.data.entities.QrPaymentsResultEntity
import mapping.PaymentsResultMapper
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.core.utils.outcome.Outcome as DataResult

/**
 * The qrcScanId is stored once and added to every request, so a repository for another scan comes
 * from Factory.create rather than reuse.
 */
internal class QrPaymentsResultRepository(
    private val api: QrPaymentsApi,
    private val agreementIdProvider: AgreementIdProvider,
    private val mapper: PaymentsResultMapper,
    private val qrcScanId: String
) {

    /**
     * The whole response goes through mapToData with the shared status mapper, whereas
     * getQrPaymentsStatus maps only its paymentResult field.
     */
    suspend fun getQrPaymentsResultV3(
        orderId: String,
        sessionToken: String
    ) = GetResultRequest(orderId, sessionToken, qrcScanId).let { request ->
        runCatchingNonCancellationWithState {
            api.getResultV3(request)
        }.map { it.mapToData(mapper::toPaymentsResultStatus) }
    }

    /**
     * Uses the older getResult endpoint and maps just response.paymentResult, so any other
     * response fields are dropped.
     */
    suspend fun getQrPaymentsStatus(
        orderId: String,
        sessionToken: String
    ) = GetResultRequest(orderId, sessionToken, qrcScanId).let { request ->
        runCatchingNonCancellationWithState {
            api.getResult(request)
        }.map { response ->
            mapper.toPaymentsResultStatus(response.paymentResult)
        }
    }

    /**
     * The verificationToken may be null and is passed straight to the API. The HMAC is always sent
     * tagged as version ONE.
     */
    suspend fun qrPaymentsResultConfirmV2(
        orderId: String,
        verificationToken: String?,
        idempotencyToken: String,
        operationId: String,
        money: Money,
        hmac: String
    ): Result<DataResult<QrPaymentsResultEntity>> {
        // A failed agreement lookup is returned as is, without calling the confirm endpoint
        val agreement = agreementIdProvider.agreementId().getOrElse { return Result.failure(it) }
        // Arguments are positional, and their order differs from the version 3 request, so check
        // the DTO before reordering.
        val request = QrPaymentConfirmVersion2Request(
            orderId,
            agreement,
            money,
            qrcScanId,
            HmacDto(hmac, HmacDto.Version.ONE)
        )
        return runCatchingNonCancellationWithState {
            // toTwoFactorOutcome converts the response with the same status mapper as the read
            // calls.
            api.paymentConfirmVersion2(verificationToken, idempotencyToken, operationId, request)
        }.map { result -> result.toTwoFactorOutcome(mapper::toPaymentsResultStatus) }
    }

    suspend fun qrPaymentsResultConfirmV3(
        orderId: String,
        verificationToken: String?,
        idempotencyToken: String,
        operationId: String,
        clientId: String,
        money: Money,
        hmac: String
    ): Result<Outcome<QrPaymentsResultEntity>> {
        // A failed agreement lookup is returned as is, without calling the confirm endpoint
        val agreement = agreementIdProvider.agreementId().getOrElse { return Result.failure(it) }
        // Unlike version 2, this request also carries clientId and puts the HMAC first.
        val request = QrPaymentConfirmVersion3Request(
            HmacDto(hmac, HmacDto.Version.ONE),
            clientId,
            orderId,
            agreement,
            money,
            qrcScanId
        )
        return runCatchingNonCancellationWithState {
            api.paymentConfirmVersion3(verificationToken, idempotencyToken, operationId, request)
        }.map { result -> result.toTwoFactorOutcome(mapper::toPaymentsResultStatus) }
    }

    /**
     * Creates one repository per scan id.
     */
    internal interface Factory {

        fun create(qrcScanId: String): QrPaymentsResultRepository
    }
}
