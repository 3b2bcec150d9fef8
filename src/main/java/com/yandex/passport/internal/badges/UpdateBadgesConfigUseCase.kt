/*
 * Refreshes the cached badges configuration from the backend for the given environment. It skips
 * the request when storage reports the cache as up to date. On success the returned config is
 * cached and a ConfigUpdated event is reported. On failure only an error event is reported and the
 * cache is left as it was.
 */
package com.yandex.passport.internal.badges

import com.dorvivex.darkside.cookies.domain.UseCase
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.backend.requests.GetBadgesSpecificationRequest
import com.yandex.passport.internal.report.ErrorData
import com.yandex.passport.internal.report.ErrorParams
import com.yandex.passport.internal.report.ReportEvents
import com.yandex.passport.internal.report.reporters.BadgesReporter

/**
 * UseCase for updating cached badges-list
 */
class UpdateBadgesConfigUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val badgesStorage: BadgesStorage,
    private val request: GetBadgesSpecificationRequest,
    private val badgesReporter: BadgesReporter,
) : UseCase<Environment, Unit>(coroutineDispatchers.background()) {

    override suspend fun run(environment: Environment) {
        // update config if out of date
        val upToDate = badgesStorage.isBadgesConfigUpToDate()
        if (upToDate) return

        // The Result is folded instead of thrown, so run completes normally whether or not the
        // request succeeds.
        request.execute(
            GetBadgesSpecificationRequest.Request(environment)
        ).fold(
            onSuccess = {
                badgesStorage.cacheBadgesConfig(it.config)
                badgesReporter.report(ReportEvents.ConfigUpdated)
            },
            onFailure = {
                badgesReporter.reportError(ReportEvents.ConfigUpdateError, ErrorData(it), ErrorParams(it))
            }
        )
    }
}
