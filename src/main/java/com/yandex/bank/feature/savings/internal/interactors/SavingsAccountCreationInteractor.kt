/*
 * Starts a savings account opening and then polls its status until the server reports a terminal
 * state. create passes a token from the given provider to the repository, while pollStatus needs
 * only a request id and runs a SimplePoller configured from remote config. During polling, each
 * read overwrites the instance-level cachedStatus. Once polling ends, a FailDataException or a
 * poller timeout is turned into a successful result carrying a FAIL or TIMEOUT status entity, so
 * callers branch on status rather than on the failure.
 */
package com.yandex.bank.feature.savings.internal.interactors

import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.core.utils.withIdempotencyToken
import com.yandex.bank.feature.savings.internal.data.SavingsRepository
import com.yandex.bank.feature.savings.internal.entities.SavingsAccountCreationStatusEntity
import backoff.Backoff
import remoteconfig.RemoteConfig2
import savings.OpenSavingsAccountResult

/**
 * cachedStatus belongs to the instance, so two concurrent pollStatus calls on one instance
 * overwrite each other's cached status.
 */
internal class SavingsAccountCreationInteractor(
    private val remoteConfig: RemoteConfig2,
    private val savingsRepository: SavingsRepository,
) {
    // Last status received while polling; used to fill in the result on failure or timeout.
    @Volatile
    private var cachedStatus: SavingsAccountCreationStatusEntity? = null

    /**
     * withIdempotencyToken supplies the token to the repository call, and the repository's Result
     * is returned unchanged.
     */
    suspend fun create(
        tariffId: String,
        idempotencyTokenProvider: IdempotencyTokenProvider,
    ): Result<OpenSavingsAccountResult> = idempotencyTokenProvider.withIdempotencyToken { idempotencyToken ->
        savingsRepository.openSavingsAccount(
            tariffId = tariffId,
            idempotencyToken = idempotencyToken,
        )
    }

    suspend fun pollStatus(requestId: String): Result<SavingsAccountCreationStatusEntity> {
        // Overall polling timeout comes from remote config in milliseconds. The wait between reads
        // is fixed.
        val backoff = Backoff.Fixed(remoteConfig.pollingDelayMillis)

        val simplePoller = SimplePoller(
            backoff = backoff,
            delayGrowsStrategy = SimplePoller.DelayGrowsStrategy.OnServerError
        )

        val pollDelay = SimplePoller.PollDelay.FixedDelay(remoteConfig.pollingInterval)

        // A failed read sets cachedStatus to null because getOrNull returns null on failure, so
        // only a successful last read feeds the fallback fields. Polling stops on SUCCESS, TIMEOUT
        // or FAIL; any other status keeps it going.
        return simplePoller.poll(
            call = {
                savingsRepository.requestOpeningStatus(requestId).also { cachedStatus = it.getOrNull() }
            },
            isTerminating = { result ->
                result.status == SavingsAccountCreationStatusEntity.Status.SUCCESS ||
                        result.status == SavingsAccountCreationStatusEntity.Status.TIMEOUT ||
                        result.status == SavingsAccountCreationStatusEntity.Status.FAIL
            },
            delay = pollDelay,
            errorHandlingPolicy = SimplePoller.ErrorHandlingPolicy.CustomErrorHandlingPolicy {
                // The policy returns true only for FailDataException and false for every other
                // error.
                return@CustomErrorHandlingPolicy this is FailDataException
            }
        ).let { pollResult ->
            val exception = pollResult.exceptionOrNull()
            // If the last read failed or none succeeded, cachedStatus is null. A timeout then
            // yields the requestId argument with null title and text, while a FailDataException
            // takes its title, description and support URL from the exception itself. Any other
            // failure, and every successful poll, is returned as is.
            when (exception) {
                is FailDataException -> Result.success(
                    SavingsAccountCreationStatusEntity(
                        requestId = cachedStatus?.requestId ?: requestId,
                        status = SavingsAccountCreationStatusEntity.Status.FAIL,
                        statusTitle = exception.title,
                        statusText = exception.description,
                        supportUrl = exception.supportUrl,
                        agreementId = null,
                    )
                )

                is SimplePoller.TimeoutException -> Result.success(
                    SavingsAccountCreationStatusEntity(
                        requestId = cachedStatus?.requestId ?: requestId,
                        status = SavingsAccountCreationStatusEntity.Status.TIMEOUT,
                        statusTitle = cachedStatus?.statusTitle,
                        statusText = cachedStatus?.statusText,
                        supportUrl = null,
                        agreementId = null,
                    )
                )

                else -> pollResult
            }
        }
    }
}
