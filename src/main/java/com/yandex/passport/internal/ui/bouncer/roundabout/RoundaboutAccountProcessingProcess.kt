/*
 * Runs the roundabout account pipeline in three steps. The bouncer data is first turned into
 * display items on the default scope, then the items are reported to analytics, and finally the
 * call suspends until the mark-notifications repository finishes with a list copy of those items.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout

import callbacks.ContinuationCallback
import com.yandex.passport.internal.report.ReportData
import com.yandex.passport.internal.report.ReportEvent
import com.yandex.passport.internal.ui.bouncer.model.BouncerModel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal suspend fun RoundaboutAccountProcessing.process(data: BouncerModel.Data) {
    // Only the transformation runs on the default scope; reporting and submission continue on the
    // caller's context.
    val items = withContext(scopes.default) { transform(data) }
    analyticsReporter.report(ReportEvent.Bouncer.Roundabout.Items, ReportData(items))
    // Suspends until the callback resumes the continuation
    suspendCancellableCoroutine<Unit> {
        markNotificationsRepository.submit(
            items.toList(),
            ContinuationCallback(it)
        )
    }
}
