/*
 * Fetches payment info for a QR link by polling the repository until its status is no longer
 * PROCESSING, and sends payment-check requests for a chosen amount and agreement. Both calls run
 * inside the idempotency token provider's withIdempotencyToken wrapper. The repository is created
 * once per instance from the scan id, and that same id goes into every check request.
 */
package com.yandex.bank.feature.qr.payments.internal.domain

import interactor.PaymentInteractor
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.core.utils.withIdempotencyToken
import com.yandex.bank.feature.qr.payments.api.data.StatusEntity
import com.yandex.bank.feature.qr.payments.internal.data.QrPaymentsInfoRepository
import com.yandex.bank.feature.qr.payments.internal.network.dto.check.CheckPaymentRequest
import results.BanksResult
import qrpaymentinfo.PaymentInfo
import com.yandex.bank.feature.qr.payments.internal.screens.amount.domain.CheckEntity

internal class QrPaymentInteractor constructor(
    repositoryFactory: QrPaymentsInfoRepository.QrPaymentsInfoRepositoryFactory,
    private val qrcScanId: String,
) : PaymentInteractor {

    /**
     * Bound to qrcScanId at construction, so every call on this instance uses the same repository.
     */
    private val repository = repositoryFactory.create(qrcScanId)

    override suspend fun getPaymentInfo(
        qrcLink: String,
        idempotencyTokenProvider: IdempotencyTokenProvider,
    ): Result<PaymentInfo> {
        val poller = SimplePoller()
        // Polls until the status differs from PROCESSING, waiting a fixed 15000 ms between
        // attempts.
        return poller.poll(
            call = {
                idempotencyTokenProvider.withIdempotencyToken { token ->
                    repository.getQrPaymentsInfo(qrcLink, token)
                }
            },
            isTerminating = { it.status != StatusEntity.PROCESSING },
            delay = SimplePoller.PollDelay.FixedDelay(15000L),
        )
    }

    suspend fun checkPayment(
        qrcLink: String,
        amount: Money,
        agreementId: String,
        tokenProvider: IdempotencyTokenProvider,
    ): Result<BanksResult<CheckEntity>> {
        val request = CheckPaymentRequest(
            qrcLink = qrcLink,
            amount = amount,
            agreementId = agreementId,
            qrcScanId = qrcScanId,
        )

        return tokenProvider.withIdempotencyToken { idempotencyToken ->
            repository.checkPayment(request, idempotencyToken)
        }
    }

    /**
     * Builds one interactor per scan id, since the id is fixed in the constructor.
     */
    interface QrPaymentInteractorFactory {
        fun create(qrcScanId: String): QrPaymentInteractor
    }
}
