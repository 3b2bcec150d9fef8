/*
 * Drives the auto top-up setup flow: loading setup data, debounced and on-demand validation of the
 * typed fields, saving with an idempotency token, and polling the status of a saved request. Field
 * input goes from validationEvents through the init pipeline, which turns each value into a
 * delayed server validation and stores its deferred in validationState. getValidationRequestState
 * and subscribeOnValidationResults both read that shared state, and the former also writes a
 * direct validation back into it. Polling timings and the save path are read from remote config on
 * each call.
 */
package com.yandex.bank.feature.autotopup.internal.domain

import backoff.Backoff
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.ext.collectIn
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.feature.autotopup.api.AutoTopupType
import com.yandex.bank.feature.autotopup.internal.data.AutoTopupSetupRepository
import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupRequestStatusPollingOption
import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupSetupEntity
import com.yandex.bank.feature.autotopup.internal.network.dto.AutoTopupTypeRequestDto
import com.yandex.bank.sdk.rconfig.RemoteConfig
import requests.SaveRequestEntity as AutoTopupInfoEntity
import requests.AutoTopupRequestEntity
import entities.AutoTopupRequestResult
import requests.ValidationRequestEntity as AutoTopupValidationInfo
import entities.AutoTopupValidationResult
import logging.Logger
import results.BanksResult
import results.SaveResult
import setupstate.ValidationResult
import java.math.BigDecimal
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

/**
 * Every coroutine started here runs in remoteDataSource, so the init pipeline and all
 * subscriptions stop when that scope is cancelled.
 */
internal class AutoTopupSetupInteractor(
    private val remoteDataSource: CoroutineScope,
    private val repository: AutoTopupSetupRepository,
    private val remoteConfig: RemoteConfig
) {

    /** The fields as last typed: each is checked by the server a moment after it stops changing. */
    val validationEvents = MutableSharedFlow<AutoTopupValidationInfo>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Holds the deferred of the latest validation, pending or done. The init pipeline emits it as
     * soon as async starts, before the 300 ms delay, so readers wait for that check. The initial
     * value is an already completed failure, so a first reader never suspends here.
     */
    private val validationState: MutableStateFlow<Deferred<Result<AutoTopupValidationResult>>> =
        MutableStateFlow(
            CompletableDeferred(
                Result.failure(
                    IllegalStateException(
                        "no validations yet"
                    )
                )
            )
        )

    suspend fun getAutoTopupData(
        agreementId: String?,
        autoTopupId: String?,
        requestType: AutoTopupType?,
        minimumAmount: BigDecimal?,
        threshold: BigDecimal?
    ): Result<BanksResult<AutoTopupSetupEntity>> {
        // Only maps the API type to its network DTO; a null type and every other argument pass
        // through unchanged to the repository.
        return repository.getAutoTopupData(
            requestType = when (requestType) {
                AutoTopupType.BALANCE_THRESHOLD -> AutoTopupTypeRequestDto.BALANCE_THRESHOLD
                AutoTopupType.UP_TO_BALANCE -> AutoTopupTypeRequestDto.UP_TO_BALANCE
                null -> null
            },
            agreementId = agreementId,
            autoTopupId = autoTopupId,
            minimumAmount = minimumAmount,
            threshold = threshold
        )
    }

    suspend fun getAutoTopupRequestStatus(
        requestEntity: AutoTopupRequestEntity,
        pollingOption: AutoTopupRequestStatusPollingOption
    ): Result<BanksResult<AutoTopupRequestResult>> {
        // The base delay for the exponential backoff comes from remote config on every call, and
        // the strategy passed here ties its growth to server errors.
        val customBackoff = SimplePoller(
            backoff = Backoff.Exponential(
                remoteConfig.autoTopupStatusPollingBackoffMs()
            ),
            delayGrowsStrategy = SimplePoller.DelayGrowsStrategy.OnServerError
        )
        val simplePoller = customBackoff
        // Polling stops on any Failure, on Success, or on a Pending that already carries an
        // entity; only a Pending with a null entity schedules another call. For example,
        // Pending(entity = null) followed by Pending(entity = x) stops after the second call and
        // returns that result.
        return simplePoller.poll(
            call = { repository.getAutoTopupRequestStatus(requestEntity) },
            isTerminating = { requestResult ->
                when (requestResult) {
                    is BanksResult.Success -> when (requestResult.value) {
                        is AutoTopupRequestResult.Pending -> {
                            (requestResult.value as AutoTopupRequestResult.Pending).entity != null
                        }

                        is AutoTopupRequestResult.Success -> true
                    }

                    is BanksResult.Failure -> true
                }
            },
            delay = SimplePoller.PollDelay.FixedDelay(
                when (pollingOption) {
                    // LONG and SHORT pick the fixed delay between calls from two separate remote
                    // config values.
                    AutoTopupRequestStatusPollingOption.LONG -> remoteConfig.autoTopupStatusLongPolling()
                    AutoTopupRequestStatusPollingOption.SHORT -> remoteConfig.autoTopupStatusShortPolling()
                }
            ),
            errorHandlingPolicy = SimplePoller.ErrorHandlingPolicy.ContinueOnAnyError
        )
    }

    /**
     * Reads the latest stored validation; when it passed, validationInfo is the request to save. The
     * initial value is an already failed deferred, so before any debounced result exists this
     * always falls through to a direct validation.
     */
    suspend fun getValidationRequestState(validationInfo: AutoTopupValidationInfo): ValidationResult {
        // Awaits whichever deferred is current at call time: a pending debounced check is waited
        // on, and a finished one returns at once.
        val validationResultDeferred = validationState.mapLatest {
            it.await()
        }.first()
        val validationResult = validationResultDeferred.getOrNull()
        // A stored success is reused without another server call; an empty fields list means the
        // input passed.
        if (validationResult != null) {
            return if (validationResult.fields.isNotEmpty()) {
                ValidationResult.Invalid(validationResult.fields)
            } else {
                ValidationResult.Valid(validationInfo)
            }
        }
        // Reached when the stored result is a failure, which covers both the initial placeholder
        // and a failed debounced check.
        val result = validateAutoTopup(validationInfo)
        // Writing the result back lets subscribers of validationState receive this direct result
        // as well.
        validationState.value = CompletableDeferred(result)
        // A failed direct validation is reported as NotRequired rather than Invalid.
        val newValidationResult = result.getOrNull()
            ?: return ValidationResult.NotRequired
        return if (newValidationResult.fields.isNotEmpty()) {
            ValidationResult.Invalid(newValidationResult.fields)
        } else {
            ValidationResult.Valid(validationInfo)
        }
    }

    suspend fun saveAutoTopup(
        agreementId: String,
        autoTopupId: String?,
        infoEntity: AutoTopupInfoEntity,
        idempotencyTokenProvider: IdempotencyTokenProvider,
        operationId: String?,
        autoFundEnabled: Boolean?,
        verificationToken: String?
    ): Result<SaveResult<AutoTopupRequestEntity>> {
        // One token is obtained per call, keyed by autoTopupId, with a fixed fallback key when the
        // id is null.
        return idempotencyTokenProvider.withIdempotencyTokenFor(
            key = autoTopupId ?: "",
            block = { idempotencyToken ->
                if (remoteConfig.isAutoTopupSaveWithProviderEnabled()) {
                    // This path receives the provider itself instead of the token and is the only
                    // one that forwards autoFundEnabled; agreementId is not passed.
                    repository.saveAutoTopupWithToken(
                        verificationToken = verificationToken,
                        operationId = operationId,
                        autoTopupId = autoTopupId,
                        infoEntity = infoEntity,
                        autoFundEnabled = autoFundEnabled,
                        idempotencyTokenProvider = idempotencyTokenProvider
                    )
                } else {
                    // Without the flag, a present id means update and a null id means create under
                    // agreementId.
                    if (autoTopupId != null) {
                        repository.updateAutoTopup(
                            autoTopupId = autoTopupId,
                            infoEntity = infoEntity,
                            idempotencyToken = idempotencyToken,
                            operationId = operationId,
                            verificationToken = verificationToken
                        )
                    } else {
                        repository.createAutoTopup(
                            agreementId = agreementId,
                            infoEntity = infoEntity,
                            idempotencyToken = idempotencyToken,
                            operationId = operationId,
                            verificationToken = verificationToken
                        )
                    }
                }
            }
        )
    }

    suspend fun validateAutoTopup(
        autoTopupValidationInfo: AutoTopupValidationInfo
    ): Result<AutoTopupValidationResult> {
        // Collapses both failure kinds into one Result. A transport failure passes through
        // unchanged, and a server Failure becomes a FailDataException carrying its message and
        // description. Either kind is logged before returning.
        return repository.validateAutoTopup(autoTopupValidationInfo).fold(
            onSuccess = { result ->
                when (result) {
                    is BanksResult.Failure -> Result.failure<AutoTopupValidationResult>(FailDataException(result.message, result.description, null, null))
                    is BanksResult.Success -> Result.success(result.value)
                }
            },
            onFailure = { Result.failure<AutoTopupValidationResult>(it) }
        ).also { result ->
            result.exceptionOrNull()?.let { e ->
                Logger.error("error occurred during auto topup validation", e)
            }
        }
    }

    /**
     * Because validationState is a StateFlow, the callback first gets the current value, which
     * before any validation is the placeholder failure. mapLatest drops the wait on an older
     * deferred once a newer one arrives.
     */
    fun subscribeOnValidationResults(onValidationResult: (result: Result<AutoTopupValidationResult>) -> Unit) {
        remoteDataSource.launch {
            validationState.mapLatest {
                it.await()
            }.collectIn(remoteDataSource) { result ->
                onValidationResult(result)
            }
        }
    }

    /**
     * Builds an interactor bound to the given scope, which then owns all of its background work.
     */
    fun interface Factory {

        fun create(
            remoteDataSource: CoroutineScope
        ): AutoTopupSetupInteractor
    }

    /**
     * Runs at construction, so debounced validation is already collecting before any caller emits
     * into validationEvents. Each async is created in the mapLatest block's own context, which
     * ties the delayed check to that block's cancellation.
     */
    init {
        // Each new validation input cancels the pending one; validation starts after a short delay.
        validationEvents
            .mapLatest { validationInfo ->
                CoroutineScope(coroutineContext).async {
                    // Inputs that arrive closer together than this delay lead to a single server
                    // validation of the last one.
                    delay(300.milliseconds)
                    validateAutoTopup(validationInfo)
                }
            }
            .collectIn(remoteDataSource) { result ->
                validationState.emit(result)
            }
    }
}
