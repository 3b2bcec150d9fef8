/*
 * Confirms a QR payment and then polls the backend until the payment leaves the PROCESSING status,
 * exposing each step as a cold Flow. There are two parallel pipelines: getResultV2 uses
 * callConfirmV2 and callGetResult, and getResultV3 uses callConfirmV3 and callGetResultV3. Each
 * confirm call runs inside an idempotency token scope keyed by the QR link. It fetches the
 * agreement id and session UUID, then sends an HMAC over the request fields. All calls go through
 * one repository built from the scan id, and error paths emit a PaymentResult status wrapped as a
 * success instead of throwing.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.result.domain

import logging.Logger
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.utils.HmacSigner
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.feature.qr.payments.internal.screens.result.data.QrPaymentsResultRepository
import com.yandex.bank.feature.qr.payments.internal.screens.result.data.entities.ResultStatus
import com.yandex.bank.core.utils.outcome.Outcome as DataResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withTimeoutOrNull
import com.yandex.bank.feature.qr.payments.internal.screens.result.data.entities.QrPaymentsResultEntity as PaymentResult
import com.yandex.bank.feature.transfer.version2.internal.domain.EncoderHelper
import com.yandex.messaging.internal.storage.ParamNullChecks
import results.BanksResult
import com.yandex.bank.core.utils.outcome.Outcome
import qrpayments.AgreementIdProvider
import providers.AuthProvider

/**
 * Holds a repository bound to one scan id, so an instance serves a single scanned QR code, and the
 * idempotency provider given here wraps every confirm request.
 */
internal class ResultPaymentInteractor(
    private val repositoryFactory: QrPaymentsResultRepository.Factory,
    private val idempotencyTokenProvider: IdempotencyTokenProvider,
    qrcScanId: String,
    private val authProvider: AuthProvider,
    private val agreementIdProvider: AgreementIdProvider
) {

    interface Factory {
        fun create(
            qrcScanId: String,
            idempotencyTokenProvider: IdempotencyTokenProvider
        ): ResultPaymentInteractor
    }

    /**
     * Built once at construction from the scan id, so every confirm and status call of this
     * instance targets the same scan.
     */
    private val repository = repositoryFactory.create(qrcScanId)

    /**
     * Runs the v2 confirm under an idempotency token tied to the QR link. A failing agreement id
     * lookup or a null session UUID ends the block with a failed Result before any request is
     * sent; otherwise the repository call's result is returned unchanged.
     */
    private suspend fun callConfirmV2(
        verificationToken: String?,
        operationId: String,
        money: Money,
        qrcLink: String
    ): Result<DataResult<PaymentResult>> = idempotencyTokenProvider.withIdempotencyTokenFor(qrcLink) { idempotencyToken ->
        val agreementId = agreementIdProvider.agreementId().getOrElse { ex -> return@withIdempotencyTokenFor Result.failure(ex) }
        val sessionUuid = authProvider.getSessionUuid()
            ?: return@withIdempotencyTokenFor Result.failure(Throwable("Null sessionUuid for generating hmac in confirm v2"))

        // The request is signed with the session UUID as the HMAC key
        val hmac = HmacSigner.sign(
            key = sessionUuid,
            message = ParamNullChecks.builderOf(
                idempotencyToken,
                NumberFormatUtils.formatDecimal(money.amount),
                money.currency,
                agreementId,
                qrcLink
            )
                .append(verificationToken ?: "")
                .toString()
                .lowercase()
        )
        // qrcLink serves as the order id, the same value that keys the idempotency token and
        // enters the signed message.
        repository.qrPaymentsResultConfirmV2(
            orderId = qrcLink,
            verificationToken = verificationToken,
            idempotencyToken = idempotencyToken,
            operationId = operationId,
            money = money,
            hmac = hmac
        )
    }

    /**
     * Follows the same steps as callConfirmV2, but the signed payload also carries the fixed
     * operation type QR_PURCHASE, and EncoderHelper completes it with the link, check id and
     * verification token. A null verification token is signed as an empty string but sent as null.
     */
    private suspend fun callConfirmV3(
        verificationToken: String?,
        operationId: String,
        money: Money,
        qrcLink: String,
        checkId: String
    ): Result<Outcome<PaymentResult>> = idempotencyTokenProvider.withIdempotencyTokenFor(qrcLink) { idempotencyToken ->
        val agreementId = agreementIdProvider.agreementId().getOrElse { ex -> return@withIdempotencyTokenFor Result.failure(ex) }
        val sessionUuid = authProvider.getSessionUuid()
            ?: return@withIdempotencyTokenFor Result.failure(Throwable("Null sessionUuid for generating hmac in confirm v3"))

        // The request is signed with the session UUID as the HMAC key
        val hmac = HmacSigner.sign(
            key = sessionUuid,
            message =
                EncoderHelper.completePayload(
                    payload = ParamNullChecks.builderOf(
                        idempotencyToken,
                        NumberFormatUtils.formatDecimal(money.amount),
                        money.currency,
                        "QR_PURCHASE",
                        agreementId,
                    ),
                    qrcLink = qrcLink,
                    checkId = checkId,
                    verificationToken = verificationToken ?: "",
                ).lowercase()
        )
        // checkId is sent as clientId, the same value already included in the signature.
        repository.qrPaymentsResultConfirmV3(
            orderId = qrcLink,
            verificationToken = verificationToken,
            idempotencyToken = idempotencyToken,
            operationId = operationId,
            clientId = checkId,
            money = money,
            hmac = hmac
        )
    }

    /**
     * Repeats the status request through SimplePoller with its default delay until the status is
     * anything but PROCESSING. getResultV2 treats a SimplePoller.TimeoutException in the returned
     * Result as a timeout.
     */
    private suspend fun callGetResult(paymentId: String, qrcLink: String): Result<PaymentResult> =
        SimplePoller().poll(
            call = {
                repository.getQrPaymentsStatus(paymentId, qrcLink)
            },
            isTerminating = { result ->
                result.status != ResultStatus.PROCESSING
            }
        )

    /**
     * Polls with a fixed 15000 ms delay. A BanksResult.Failure stops polling at once, as does a
     * Success whose status is no longer PROCESSING, so Success with PROCESSING is the only value
     * that keeps it going.
     */
    private suspend fun callGetResultV3(paymentId: String, qrcLink: String): Result<BanksResult<PaymentResult>> =
        SimplePoller().poll(
            call = {
                repository.getQrPaymentsResultV3(paymentId, qrcLink)
            },
            isTerminating = { result ->
                when (result) {
                    is BanksResult.Success -> {
                        result.value.status != ResultStatus.PROCESSING
                    }
                    is BanksResult.Failure -> true
                }
            },
            delay = SimplePoller.PollDelay.FixedDelay(
                delayMillis = 15000L
            )
        )

    /**
     * Emits at most two values: the raw confirm outcome, then one final status. If the confirm
     * throws, a single FAILED value is emitted instead. For example, a confirm Success carrying a
     * paymentId, followed by polling that ends in FAILED, gives collectors the confirm Success and
     * then Success of the polled FAILED result.
     */
    fun getResultV2(
        verificationToken: String?,
        money: Money,
        qrcLink: String,
        operationId: String
    ): Flow<DataResult<PaymentResult>> = flow {
        // Confirm and polling share a single 15000 ms limit. Every early return@withTimeoutOrNull
        // yields Unit, so a null result means only that the time ran out.
        val result = withTimeoutOrNull(15000L) {
            val confirmResult = callConfirmV2(
                verificationToken = verificationToken,
                operationId = operationId,
                money = money,
                qrcLink = qrcLink
            )
            confirmResult.exceptionOrNull()?.let {
                Logger.error("Exception during getResultV2() in ResultPaymentInteractor", it)
                // Confirm errors are reported as a FAILED status inside Success, so collectors
                // read the outcome from the status, not from a DataResult failure.
                emit(DataResult.Success(PaymentResult(ResultStatus.FAILED)))
                return@withTimeoutOrNull
            }
            val confirmData = confirmResult.getOrThrow()
            emit(confirmData)

            // A non-success confirm outcome has already been emitted above and ends the flow
            // without polling.
            val confirmPayment = (confirmData as? DataResult.Success)?.value ?: return@withTimeoutOrNull
            val paymentId = confirmPayment.paymentId ?: run {
                Logger.error("paymentId is null in v2 ConfirmResult")
                // With no payment id there is nothing to poll, and ERROR, not FAILED, marks this
                // case.
                emit(DataResult.Success(PaymentResult(ResultStatus.ERROR)))
                return@withTimeoutOrNull
            }

            val resultResult = callGetResult(
                paymentId = paymentId,
                qrcLink = qrcLink
            )
            resultResult.exceptionOrNull()?.let {
                Logger.error("Exception during callGetResult() in ResultPaymentInteractor (getResultV2)", it)
                // A poller timeout maps to TIMEOUT, the same status the outer limit produces; any
                // other error maps to FAILED.
                val status = if (it is SimplePoller.TimeoutException) {
                    ResultStatus.TIMEOUT
                } else {
                    ResultStatus.FAILED
                }
                emit(DataResult.Success(PaymentResult(status = status)))
                return@withTimeoutOrNull
            }
            val resultData = resultResult.getOrThrow()
            emit(DataResult.Success(resultData))
        }
        // Reached only on timeout; if the confirm outcome was already emitted, this TIMEOUT
        // becomes the second value.
        if (result == null) {
            emit(DataResult.Success(PaymentResult(ResultStatus.TIMEOUT)))
        }
    }

    /**
     * Follows the same emission sequence as getResultV2 but has no outer time limit, so how long
     * it runs depends on SimplePoller's own limit together with the 15000 ms delay.
     */
    fun getResultV3(
        money: Money,
        qrcLink: String,
        checkId: String,
        verificationToken: String?,
        operationId: String
    ): Flow<Outcome<PaymentResult>> = flow {
        val confirmResult = callConfirmV3(
            verificationToken = verificationToken,
            operationId = operationId,
            money = money,
            qrcLink = qrcLink,
            checkId = checkId
        )
        confirmResult.exceptionOrNull()?.let {
            // A TimeoutException from the confirm becomes TIMEOUT without logging; any other
            // exception is logged and becomes FAILED.
            if (it is SimplePoller.TimeoutException) {
                emit(Outcome.Success(PaymentResult(ResultStatus.TIMEOUT)))
                return@flow
            }
            Logger.error("Exception during getResultV3() in ResultPaymentInteractor", it)
            emit(Outcome.Success(PaymentResult(ResultStatus.FAILED)))
            return@flow
        }
        val confirmResultData = confirmResult.getOrThrow()
        emit(confirmResultData)

        // A non-success confirm outcome was already emitted and ends the flow without polling.
        val outcomeConfirmResult = (confirmResultData as? Outcome.Success)?.value ?: return@flow
        val paymentId = outcomeConfirmResult.paymentId ?: run {
            Logger.error("[c2b] paymentId is null in v3 confirm")
            emit(Outcome.Success(PaymentResult(ResultStatus.ERROR)))
            return@flow
        }
        val resultResult = callGetResultV3(
            paymentId = paymentId,
            qrcLink = qrcLink
        )
        resultResult.exceptionOrNull()?.let {
            if (it is SimplePoller.TimeoutException) {
                emit(Outcome.Success(PaymentResult(ResultStatus.TIMEOUT)))
            } else {
                Logger.error("Exception during callGetResult() in ResultPaymentInteractor (getResultV3)", it)
                emit(Outcome.Success(PaymentResult(ResultStatus.FAILED)))
            }
            return@flow
        }
        val resultResultData = resultResult.getOrThrow()
        // A failure reported by the poll endpoint becomes FAILED, while a success passes its
        // payment result through with whatever non-PROCESSING status it carries.
        when (resultResultData) {
            is BanksResult.Failure -> {
                emit(Outcome.Success(PaymentResult(ResultStatus.FAILED)))
            }
            is BanksResult.Success -> {
                emit(Outcome.Success(resultResultData.value))
            }
        }
    }
}
