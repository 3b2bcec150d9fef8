/*
 * Polls one application's status in a coroutine and publishes each result into a shared state
 * flow. poll starts a loop job under a mutex only when none is active; otherwise callers get the
 * same flow, and the returned flow cancels the job once a final result arrives. Each round runs
 * either the supplied state handler or a default status request, then waits for the backoff delay.
 * A FixedDelay policy caps the whole run, and a Delayed strategy flags a long-running poll with a
 * timeout marker.
 */
package com.yandex.bank.sdk.common.repositiories.applications.poller

import com.yandex.bank.core.utils.ext.ErrorResponseException
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.sdk.common.entities.ApplicationStatusEntity
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.network.dto.ApplicationStatusRequest
import debuglog.DebugLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import logging.Logger
import mappers.toEntity
import polling.PollingResult
import polling.isFinal
import retry.Backoff

public class Poller<T>(
    private val applicationId: String,
    private val api: Api,
    private val pollerConfig: PollerConfig,
    private val scope: PollerScopeProvider,
    private val stateHandler: (
        suspend (MutableStateFlow<PollingResult<T>>) -> Unit
    )?,
    private val pollingPolicy: SimplePoller.PollDelay?,
    private val backoff: Backoff,
    private val longPollingStrategy: PollingStrategy
) {

    /**
     * Serializes poll so two concurrent callers cannot both see no active job and launch two
     * loops.
     */
    private val mutex = Mutex()
    private var job: Job? = null
    /**
     * Shared by the loop, the timeout marker and every caller; poll resets it to Initial before a
     * new job so a final result left from an earlier run does not end the new loop's while check
     * at once.
     */
    private val state = MutableStateFlow<PollingResult<T>>(PollingResult.Initial)

    /**
     * Immediate adds nothing; Delayed launches a side coroutine that sets Processing with
     * isPollingTimeout after timeoutMillis, without stopping the loop.
     */
    public sealed class PollingStrategy {
        public object Immediate : PollingStrategy()
        public class Delayed(
            public val timeoutMillis: Long
        ) : PollingStrategy()
    }

    public suspend fun poll(
        onJobCreated: ((Job) -> Unit)?
    ): Flow<PollingResult<T>> = mutex.withLock {
        if (job == null || !job!!.isActive) {
            state.value = PollingResult.Initial
            val newJob = scope.launchPoller(
                pollerConfig = pollerConfig,
                block = { loopWithTimeout() },
            )
            // Called only when a new job is launched, never when an active job is reused.
            onJobCreated?.invoke(newJob)
            job = newJob
            // The cancel runs only while the returned flow is collected, so an uncollected flow
            // does not stop the job on a final result.
            state.onEach { newState ->
                if (isFinal(newState, pollerConfig)) {
                    job?.cancel()
                }
            }
        } else {
            state
        }
    }

    private suspend fun loopWithTimeout() {
        // Only a FixedDelay policy bounds the whole run; null or any other policy polls with no
        // overall limit.
        val delayedPolling = pollingPolicy as? SimplePoller.PollDelay.FixedDelay
        if (delayedPolling == null) {
            coroutineScope {
                if (longPollingStrategy is PollingStrategy.Delayed) {
                    launch {
                        delay(longPollingStrategy.timeoutMillis)
                        state.value = PollingResult.Processing(isPollingTimeout = true)
                    }
                }
                loop()
                // Stops the pending timeout marker so coroutineScope can return right after the
                // loop instead of waiting out its delay.
                coroutineContext.cancelChildren()
            }
            return
        }

        // Yields null if delayMillis passes first; e.g. with 30000 and the status still
        // Processing, the state becomes TimedOut.
        val executed = withTimeoutOrNull(delayedPolling.delayMillis) {
            if (longPollingStrategy is PollingStrategy.Delayed) {
                launch {
                    delay(longPollingStrategy.timeoutMillis)
                    state.value = PollingResult.Processing(isPollingTimeout = true)
                }
            }
            loop()
            coroutineContext.cancelChildren()
        }
        if (executed == null) {
            job?.cancel(null)
            state.value = PollingResult.TimedOut
        }
    }

    private suspend fun loop() {
        var tick = 0
        // A custom handler can end the loop by writing a final state into the flow it receives.
        while (currentCoroutineContext().isActive && !isFinal(state.value, pollerConfig)) {
            try {
                // A custom state handler replaces the default status request.
                this.stateHandler?.invoke(
                    state
                ) ?: defaultLoopBody()
                delay(backoff.nextDelay())
            } catch (e: CancellationException) {
                DebugLogger.log("Poller job $applicationId canceled")
                throw e
            } catch (e: Exception) {
                Logger.error("Exception during loop() in Poller", e)

                // tick grows by one per error and is never reset, so the third error waits
                // errorDelay(3).
                if (pollerConfig.closeOnError || isClientError(e)) {
                    state.value = PollingResult.Error(e)
                    return
                } else {
                    tick++
                    delay(backoff.errorDelay(tick))
                }
            }
        }
    }

    // Client error responses, except 429, are not retried.
    private fun isClientError(e: Exception): Boolean {
        // e.g. 404 stops polling, while 429 or 503 returns false and is retried.
        return e is ErrorResponseException &&
            e.response.code != 429 && e.response.code in retryRange
    }

    private suspend fun defaultLoopBody() {
        // getOrThrow rethrows a failed call so loop's error handling applies; UNKNOWN maps back to
        // Initial.
        this.state.value =
            getStatus().getOrThrow().let { status ->

                when (status.status) {
                    ApplicationStatusEntity.Status.SUCCESS -> PollingResult.Success(
                        null
                    )

                    ApplicationStatusEntity.Status.FAILED -> PollingResult.Failed(
                        status.transactionId,
                        status.redirectUrl,
                        status.extras,
                        status.showContextButton,
                        status.button
                    )

                    ApplicationStatusEntity.Status.PROCESSING -> PollingResult.Processing(
                        status.transactionId,
                        status.redirectUrl,
                        status.extras
                    )

                    ApplicationStatusEntity.Status.UNKNOWN -> PollingResult.Initial
                }
            }
    }

    private suspend fun getStatus(): Result<ApplicationStatusEntity> =
        apiCall { api.getApplicationStatus(ApplicationStatusRequest(applicationId = applicationId)) }
            .map { response -> response.toEntity() }

    public companion object {
        /**
         * Status codes 400 to 499 that isClientError treats as ending the loop.
         */
        private val retryRange = 400 until 500
    }
}
