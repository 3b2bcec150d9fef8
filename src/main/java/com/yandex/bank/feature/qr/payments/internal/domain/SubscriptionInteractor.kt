/*
 * Confirms one merchant subscription over the network and reports the outcome as a flow with a
 * single value. subscribe wraps the repository's confirm call in an idempotency token obtained for
 * the subscription id. A failed request is logged and turned into a successful outcome carrying a
 * FAILED status, so collectors never see the error itself.
 */
package com.yandex.bank.feature.qr.payments.internal.domain

import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.QrPaymentsSubscriptionRepository
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities.QrPaymentsStatusEntity
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities.SubscriptionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import logging.Logger

/** Confirms the subscription [subscriptionId]; a request that fails comes out as a FAILED status. */
internal class SubscriptionInteractor(
    private val repository: QrPaymentsSubscriptionRepository,
    private val subscriptionId: String,
    private val tokenProvider: IdempotencyTokenProvider
) {
    fun subscribe(operationId: String, agreementId: String?, verificationToken: String?, additionalData: Any?): Flow<Outcome<QrPaymentsStatusEntity>> = flow {
        // The token is requested for subscriptionId, and the flow is cold, so every new collection
        // runs this request again.
        val result = tokenProvider.withIdempotencyTokenFor(subscriptionId) { token ->
            repository.subscriptionConfirmV2(subscriptionId, agreementId, verificationToken, token, operationId)
        }
        emit(result.getOrElse {
            Logger.error("[c2b] subscription confirm failed", it)
            Outcome.Success(QrPaymentsStatusEntity(SubscriptionStatus.FAILED, null))
        })
    }

    interface Factory {
        fun create(subscriptionId: String, tokenProvider: IdempotencyTokenProvider): SubscriptionInteractor
    }
}
