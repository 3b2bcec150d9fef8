/*
 * Sends a "mark event read" request for a deeplink notification in the background and reports the
 * outcome to analytics. Each call launches a coroutine on the app scope and registers its job
 * under the actionId in a shared map. A later call for the same actionId cancels the pending job.
 * The request runs with an idempotency token keyed by actionId. The outcome is then reported as OK
 * or ERROR, except when the failure is a cancellation.
 */
package com.yandex.bank.sdk.screens.initial.deeplink

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.IdempotencyTokenManager
import com.yandex.bank.feature.banners.api.interactors.MarkNotificationsRepository
import coroutinejobs.jobOf
import coroutinescopes.AppCoroutineScopes
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DeeplinkRemoteRequestsManager(
    private val scopes: AppCoroutineScopes,
    private val markNotificationsRepository: MarkNotificationsRepository,
    private val reporter: AppAnalyticsReporter,
) {

    /**
     * Holds at most one job per actionId. Entries are added when a request starts and removed when
     * it finishes.
     */
    private val pendingJobs = ConcurrentHashMap<String, Job>()

    private val idempotencyTokenManager = IdempotencyTokenManager()

    fun markEvent(eventId: String, actionId: String) {
        scopes.appScope.launch {
            // A newer request for the same action replaces the pending one
            // Registers this coroutine under actionId so a later markEvent for the same action can
            // cancel it.
            val job = jobOf(coroutineContext)
            pendingJobs.put(actionId, job)?.cancel()

            val result = idempotencyTokenManager.withIdempotencyToken(actionId) { token ->
                markNotificationsRepository.markEventRead(eventId, token)
            }
            result.onSuccess {
                // The two-argument remove only deletes the entry while it still maps to this job,
                // so a newer request's registration is kept.
                pendingJobs.remove(actionId, job)
                reporter.reportDeeplinkNetworkRequestMarkEventRead(
                    AppAnalyticsReporter.DeeplinkNetworkRequestMarkEventReadResult.OK,
                    actionId,
                    eventId
                )
            }.onFailure {
                pendingJobs.remove(actionId, job)
                // Cancelled requests leave the map but are not reported as errors.
                if (it is CancellationException) return@onFailure
                reporter.reportDeeplinkNetworkRequestMarkEventRead(
                    AppAnalyticsReporter.DeeplinkNetworkRequestMarkEventReadResult.ERROR,
                    actionId,
                    eventId
                )
            }
        }
    }
}
