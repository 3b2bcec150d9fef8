/*
 * Declares the payment contract for replenishing: fetching top-up info, starting a payment that
 * reports progress as a Flow of PaymentStatus values, and resetting. PaymentStatus marks
 * Completed, Success and Failure as finished, and Idle, Processing and Needed3ds as not finished.
 * WalletIdOrAgreementIdProvider supplies the id, preferring a given wallet id over a fetched
 * agreement.
 */
package com.yandex.bank.sdk.screens.replenish.data

import android.net.Uri
import com.yandex.bank.core.common.domain.entities.BalanceEntity
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import com.yandex.bank.sdk.screens.replenish.domain.entities.TopupValueEntity
import kotlinx.coroutines.flow.Flow
import paymentmethods.PaymentMethodEntity
import replenishmodel.ReplenishSuccessEntity
import topup.TopupInfo
import java.math.BigDecimal

internal interface PaymentRepository {

    fun reset()

    suspend fun getTopupInfo(
        currency: String,
        idempotencyTokenProvider: WalletIdOrAgreementIdProvider,
        featureName: String,
        widgetValue: TopupValueEntity?,
    ): Result<TopupInfo>

    fun startPayment(
        paymentMethod: PaymentMethodEntity,
        amount: BigDecimal,
        idempotencyTokenProvider: IdempotencyTokenProvider,
        agreementIdProvider: WalletIdOrAgreementIdProvider?,
        currency: String
    ): Flow<PaymentStatus>

    /**
     * isFinished lets a collector tell terminal statuses from intermediate ones; Needed3ds carries
     * the uri for the 3-D Secure step and is not terminal.
     */
    sealed interface PaymentStatus {
        val isFinished: Boolean

        object Idle : PaymentStatus {
            override val isFinished: Boolean = false
        }

        object Processing : PaymentStatus {
            override val isFinished: Boolean = false
        }

        data class Needed3ds(val uri: Uri) : PaymentStatus {
            override val isFinished: Boolean = false
        }

        object Completed : PaymentStatus {
            override val isFinished: Boolean = true
        }

        data class Success(
            val replenishSuccessEntity: ReplenishSuccessEntity
        ) : PaymentStatus {
            override val isFinished: Boolean = true
        }

        // A plain class, unlike the data classes beside it, so two Failure values are equal only
        // by identity.
        class Failure(val error: Throwable) : PaymentStatus {
            override val isFinished: Boolean = true
        }
    }

    /**
     * balanceEntity is only a constructor parameter and is neither stored nor read here.
     */
    class WalletIdOrAgreementIdProvider(
        balanceEntity: BalanceEntity,
        private val agreementsRepository: AgreementsRepository,
        private val walletId: String?
    ) {
        suspend fun getAgreementId(): Result<String> {
            // A non-null walletId short-circuits with no agreement request, e.g. walletId "w1"
            // yields success("w1"); otherwise the agreement's id is returned, or its failure is
            // passed on.
            if (walletId != null) {
                return Result.success(walletId)
            }
            return agreementsRepository.getAgreement().map { agreement ->
                agreement.id
            }
        }
    }
}
