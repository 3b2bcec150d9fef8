/*
 * Checks a transfer amount against the limits of the transfer held in dataManager and returns a
 * ValidationResult. validate pauses briefly, then either compares the amount with the stored
 * limits locally or, in confirming mode, asks the repository for a fee and lets that answer
 * decide; confirming checks also store the fee result in dataManager.
 */
package com.yandex.bank.feature.transfer.internal.screens.amount.domain

import com.yandex.bank.feature.transfer.api.entities.TransferInfo
import com.yandex.bank.feature.transfer.internal.data.TransferRepository
import com.yandex.bank.core.mvp.SideEffect
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import transferdata.DataManager
import fee.FeeResult

internal class AmountValidationInteractor(
    private val dataManager: DataManager,
    private val repository: TransferRepository,
    private val callback: (SideEffect) -> Unit,
) {

    suspend fun validate(
        amount: BigDecimal?,
        mode: ValidationType,
    ): ValidationResult {
        // With no transfer info there are no limits to check, so any amount passes.
        val transferInfo = dataManager.state.transferInfo ?: return ValidationResult.Valid()

        // Cancelling the calling coroutine during this pause ends the call before any check or fee
        // request runs.
        delay(500L)

        // A null amount counts as zero, so empty input fails any positive minimum.
        val validatingAmount = amount ?: BigDecimal(0)
        return when (mode) {
            ValidationType.Regular -> {
                val max = transferInfo.maxLimit?.amount
                val maxTooltip = transferInfo.maxLimit?.description
                val min = transferInfo.minLimit?.amount
                val minTooltip = transferInfo.minLimit?.description
                when {
                    // A limit applies only when both its amount and description exist, and the
                    // minimum is checked first: with min 10, max 100 and amount 5 the result is
                    // TooLow with the min description.
                    min != null && minTooltip != null && validatingAmount < min -> ValidationResult.TooLow(minTooltip)
                    max != null && maxTooltip != null && validatingAmount > max -> ValidationResult.TooHigh(maxTooltip)
                    else -> ValidationResult.Valid()
                }
            }
            is ValidationType.Confirming -> {
                validateWhenConfirming(validatingAmount, transferInfo)
            }
        }
    }

    suspend fun validateWhenConfirming(
        amount: BigDecimal,
        transferInfo: TransferInfo,
    ): ValidationResult {
        val min = transferInfo.minLimit?.amount ?: BigDecimal(0)
        return repository.getFee(
            transferInfo.transferId,
            amount = amount,
        ).fold(
            onSuccess = { result ->
                dataManager.saveFeeResult(result)
                when (result) {
                    is FeeResult.Fee -> ValidationResult.Valid(result.fee)
                    is FeeResult.LimitViolation -> if (amount < min) {
                        // The limit-violation reason does not say which side was crossed, so the
                        // amount is compared with min (zero if absent): amount 3 with min 10 is
                        // TooLow, any other amount is TooHigh.
                        ValidationResult.TooLow(result.reason)
                    } else {
                        ValidationResult.TooHigh(result.reason)
                    }
                }
            },
            onFailure = { error ->
                when (error) {
                    is CancellationException -> throw error
                    else -> {
                        // Cancellation is rethrown above so it still propagates; any other error
                        // clears the stored fee, reports ShowError through the callback and
                        // returns Failed.
                        dataManager.saveFeeResult(null)
                        callback(ValidationEffect.ShowError)
                        ValidationResult.Failed
                    }
                }
            }
        )
    }

    fun interface InteractorFactory {

        /**
         * Each created interactor sends its side effects to the callback passed here.
         */
        fun create(callback: (SideEffect) -> Unit): AmountValidationInteractor
    }
}
