package com.yandex.bank.sdk.screens.replenish.data

import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.network.dto.topup.TopupInfoRequest
import com.yandex.bank.sdk.screens.replenish.data.network.PaymentRequest
import com.yandex.bank.sdk.screens.replenish.domain.entities.TopupValueEntity
import java.math.BigDecimal
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.suspendCancellableCoroutine
import mappers.toTopupValueDto
import payment.PaymentStartResult

internal class PaymentServerRepository(
    private val api: Api,
) {

    suspend fun getPurchaseInfo(
        withIdempotencyToken: suspend (suspend (idempotencyToken: String) -> Result<PurchaseInfo>) -> Result<PurchaseInfo>,
        amount: BigDecimal,
        currency: String,
        agreementIdProvider: PaymentRepository.WalletIdOrAgreementIdProvider,
    ): Result<PurchaseInfo> = withIdempotencyToken { idempotencyToken ->
        agreementIdProvider.getAgreementId().mapCatching { agreementId ->
            apiCall {
                api.createPayment(
                    PaymentRequest(
                        money = Money(amount, currency),
                        agreementId = agreementId,
                    ),
                    idempotencyToken
                )
            }.getOrThrow()
        }
    }

    suspend fun getTopupInfo(
        agreementId: String,
        applicationId: String,
        topupValue: TopupValueEntity?,
    ) = apiCall {
        api.getTopupInfo(
            TopupInfoRequest(
                agreementId = agreementId,
                applicationId = applicationId,
                topupValue = topupValue?.toTopupValueDto()
            )
        )
    }

    suspend fun getPaymentResult(
        paymentId: String,
        requestPaymentResult: (paymentId: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) -> Unit,
    ): Result<Unit> = suspendCancellableCoroutine { continuation ->
        requestPaymentResult(
            paymentId,
            { continuation.resume(Result.success(Unit)) },
            { error -> continuation.resume(Result.failure(error)) }
        )
    }

    suspend fun startPaymentInPaymentApi(
        startPayment: (onSuccess: (PaymentStartResult) -> Unit, onError: (Throwable) -> Unit) -> Unit,
    ): Result<PaymentStartResult> = suspendCancellableCoroutine { continuation ->
        startPayment(
            { continuation.resume(Result.success(it)) },
            { continuation.resume(Result.failure(it)) }
        )
    }

    fun startPaymentProcessing(
        states: Flow<PaymentRepository.PaymentProcessState>,
    ): Flow<PaymentRepository.PaymentProcessState> = flow {
        // Emits states up to and including the first finished one.
        states
            .transformWhile { state ->
                emit(state)
                // The state is emitted before this check, so the finished state reaches collectors
                // and then upstream collection stops. If none finishes, states pass through until
                // the source completes.
                !state.isFinished()
            }
            .collect { emit(it) }
    }
}
