/*
 * Refreshes the plus points balance through the repository and passes the repository's balance
 * flow through unchanged. When the refresh fails, the exception is converted by
 * CallPermissionUtils.toPlusPayException and the result is thrown. Ordinary coroutine cancellation
 * is rethrown as is.
 */
package com.yandex.plus.pay.internal.feature.balance

import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.xplat.payment.sdk.CallPermissionUtils
import kotlinx.coroutines.TimeoutCancellationException
import l41.StateFlow
import qu0.PlusPointsBalanceInteractor
import sm0.PlusPointsBalanceRepository
import wm0.PlusPointsBalance
import java.util.concurrent.CancellationException

internal class PlusPointsBalanceInteractorImpl(
    private val plusPointsBalanceRepository: PlusPointsBalanceRepository,
) : PlusPointsBalanceInteractor {

    @Throws(PlusPayException::class)
    override suspend fun updateBalance() {
        val result = try {
            plusPointsBalanceRepository.updateBalance()
            Result.success(Unit)
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // A successful refresh skips this block and returns Unit.
        result.onFailure { exception ->
            throw CallPermissionUtils.toPlusPayException(exception)
        }
    }

    override fun observeBalance(): StateFlow<PlusPointsBalance?> = plusPointsBalanceRepository.observeBalance()
}
