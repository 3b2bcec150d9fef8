package com.yandex.bank.feature.savings.internal.interactors

import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.core.utils.withIdempotencyToken
import com.yandex.bank.feature.savings.internal.data.SavingsRepository
import com.yandex.bank.feature.savings.internal.entities.SavingsAccountCreationStatusEntity
import polling.PollingStrategy
import remoteconfig.RemoteConfig2
import savingsdomain.SavingsAccountOpening
import kotlin.time.Duration.Companion.milliseconds

internal class SavingsAccountCreationInteractor(
    private val remoteConfig: RemoteConfig2,
    private val savingsRepository: SavingsRepository,
) {
    // Last status received while polling; used to fill in the result on failure or timeout.
    @Volatile
    private var cachedStatus: SavingsAccountCreationStatusEntity? = null

    suspend fun create(
        tariffId: String,
        idempotencyTokenProvider: IdempotencyTokenProvider,
    ): Result<SavingsAccountOpening> = idempotencyTokenProvider.withIdempotencyToken { idempotencyToken ->
        savingsRepository.openSavingsAccount(
            tariffId = tariffId,
            idempotencyToken = idempotencyToken,
        )
    }

    suspend fun pollStatus(requestId: String): Result<SavingsAccountCreationStatusEntity> {
        // Overall polling timeout comes from remote config in milliseconds. The per-attempt delay
        // below is fixed, and it grows only on server errors.
        val backoff = PollingStrategy.Backoff(
            timeout = remoteConfig.pollingInterval.milliseconds,
        )

        val simplePoller = SimplePoller(
            backoff = backoff,
            delayGrowsStrategy = SimplePoller.DelayGrowsStrategy.OnServerError
        )

        val pollDelay = SimplePoller.PollDelay.FixedDelay(
            interval = remoteConfig.pollingDelayMillis
        )

        return simplePoller.poll(
            pollAction = {
                savingsRepository.requestOpeningStatus(requestId).also { cachedStatus = it.getOrNull() }
            },
            finishCondition = { result ->
                result.status == SavingsAccountCreationStatusEntity.Status.SUCCESS ||
                        result.status == SavingsAccountCreationStatusEntity.Status.TIMEOUT ||
                        result.status == SavingsAccountCreationStatusEntity.Status.FAIL
            },
            pollDelay = pollDelay,
            errorPolicy = SimplePoller.ErrorHandlingPolicy.CustomErrorHandlingPolicy {
                // The predicate is true only for FailDataException, the one error turned into a
                // FAIL status below.
                return@CustomErrorHandlingPolicy this is FailDataException
            }
        ).let { pollResult ->
            val exception = pollResult.exceptionOrNull()
            // A fail response or a poller timeout becomes a successful result with FAIL or TIMEOUT
            // status. The id falls back to requestId when nothing was cached. Any other failure is
            // returned unchanged.
            when (exception) {
                is FailDataException -> Result.success(
                    SavingsAccountCreationStatusEntity(
                        id = cachedStatus?.id ?: requestId,
                        status = SavingsAccountCreationStatusEntity.Status.FAIL,
                        errorCode = exception.errorCode,
                        errorMessage = exception.errorMessage,
                        errorDetails = exception.errorDetails,
                    )
                )

                is SimplePoller.TimeoutException -> Result.success(
                    SavingsAccountCreationStatusEntity(
                        id = cachedStatus?.id ?: requestId,
                        status = SavingsAccountCreationStatusEntity.Status.TIMEOUT,
                        errorCode = cachedStatus?.errorCode,
                        errorMessage = cachedStatus?.errorMessage,
                        errorDetails = null,
                    )
                )

                else -> pollResult
            }
        }
    }
}
