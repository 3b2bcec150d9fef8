/*
 * Prefetches partner link screens for an offer on a background scope, so that a later caller can
 * await the already-running request instead of starting one. prepare must come before
 * getLinkScreens, or the requireNotNull check throws; each prepare cancels the previous job, and
 * release cancels the job and clears it.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayPartnerLinkScreen
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.internal.PlusPayInternal
import java.util.concurrent.CancellationException

internal class TarifficatorLinkPartnerAccountInteractorImpl(
    private val plusPayInternal: PlusPayInternal,
    private val logger: Logger,
    ioDispatcher: CoroutineDispatcher,
) : LinkPartnerAccountInteractor {
    /**
     * SupervisorJob keeps one failed fetch from cancelling the scope, so later prepare calls can
     * still launch jobs.
     */
    private val scope = CoroutineScope(ioDispatcher + SupervisorJob())
    private var prepareJob: Deferred<List<PlusPayPartnerLinkScreen>>? = null

    override suspend fun getLinkScreens(): List<PlusPayPartnerLinkScreen> {
        // The local copy pins the job that was current at call time.
        val prepareJob = requireNotNull(prepareJob) { "Need to call prepare() before getting link screens" }

        // Timeouts are reported as failures; any other cancellation is rethrown.
        val result: Result<List<PlusPayPartnerLinkScreen>> = try {
            // await rethrows any exception from the service call, so the catches below handle it.
            Result.success(prepareJob.await())
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a CancellationException subtype, so it has to be
            // caught before the rethrow branch.
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }

        // On failure the result is logged and becomes an empty list, so callers get the same value
        // for a failure as for zero screens.
        return result
            .onSuccess { logger.info(PayUILogTag.PAYMENT, "Link status got: count=${it.size}") }
            .onFailure { logger.error(PayUILogTag.PAYMENT, "Error get link screens: ex=$it") }
            .getOrNull()
            .orEmpty()
    }

    override fun prepare(offer: PlusPayCompositeOffers.Offer) {
        // Cancelling first means only the latest offer's fetch stays active.
        prepareJob?.cancel()
        prepareJob = scope.async {
            plusPayInternal
                .linkPartnerAccountsService
                .getLinkScreens(offer)
        }
    }

    override fun release() {
        prepareJob?.cancel()
        prepareJob = null
    }
}
