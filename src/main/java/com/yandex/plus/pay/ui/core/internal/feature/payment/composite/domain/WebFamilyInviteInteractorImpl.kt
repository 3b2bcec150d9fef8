/*
 * Fetches the web family-invite result in the background and reports failures to analytics.
 * prepare() starts the fetch as a Deferred in its own scope and logs when it ends. getInvite()
 * waits a bounded time for it and reports a thrown failure or a Cancelled result through
 * analytics. It returns only a Success result or null. prepare() must come first, and release()
 * cancels whatever is still running.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain

import com.yandex.plus.pay.internal.model.PlusPayWebFamilyInviteResult
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.internal.PlusPayInternal
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withTimeoutOrNull
import com.yandex.plus.core.analytics.logging.Logger

internal class WebFamilyInviteInteractorImpl(
    private val plusPayInternal: PlusPayInternal,
    private val logger: Logger,
    private val analytics: PlusPayUiState,
    ioDispatcher: CoroutineDispatcher,
) : FamilyInviteInteractor {

    /**
     * Holds the fetch started by the latest prepare(); it stays null until then.
     */
    private var job: Deferred<PlusPayWebFamilyInviteResult>? = null

    private val scope = CoroutineScope(ioDispatcher + SupervisorJob())

    override fun prepare() {
        logger.info(PayUILogTag.FAMILY_INVITE, "Start getting family invite url")
        // A second prepare() replaces job and leaves the earlier fetch running in scope until it
        // ends or release() is called.
        this.job = scope.async {
            plusPayInternal.familyService.getWebFamilyInvite()
        }.also { deferred ->
            deferred.invokeOnCompletion { throwable ->
                if (throwable != null) {
                    logger.error(PayUILogTag.FAMILY_INVITE, "Getting family invite url is finished", throwable)
                } else {
                    logger.info(PayUILogTag.FAMILY_INVITE, "Getting family invite url is finished")
                }
            }
        }
    }

    override suspend fun getInvite(): PlusPayWebFamilyInviteResult.Success? {
        return if (job == null) {
            // Thrown when prepare() was never called; this matches the require check in the
            // contacts interactor.
            throw IllegalArgumentException("Need to call prepare() before getting invite url")
        } else {
            // A timeout counts as a failure, any other cancellation is rethrown.
            val inviteResult = try {
                Result.success(
                    withTimeoutOrNull(1000) {
                        job?.await()
                    }
                )
            } catch (e: TimeoutCancellationException) {
                Result.failure(e)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Result.failure(t)
            }
            inviteResult.exceptionOrNull()?.let {
                // Only a thrown failure is tracked here, and an exception with no message is
                // reported as an empty string.
                analytics.trackFamilyInviteError(it.message ?: "")
            }
            when (val result = inviteResult.getOrNull()) {
                is PlusPayWebFamilyInviteResult.Cancelled -> {
                    // A Cancelled result is tracked and logged with its reason. The caller then
                    // gets null, so callers only ever see Success or null.
                    analytics.trackFamilyInviteError(result.reason.description)
                    logger.info(PayUILogTag.FAMILY_INVITE, "Family invite failed: ${result.reason.description}")
                    null
                }

                is PlusPayWebFamilyInviteResult.Success -> result
                null -> null
            }
        }
    }

    override fun release() {
        // Cancels the pending fetch. After this, the scope cannot run new fetches, so prepare()
        // has no effect.
        scope.cancel()
    }
}
