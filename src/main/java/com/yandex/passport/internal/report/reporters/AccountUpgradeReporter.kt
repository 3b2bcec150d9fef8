/*
 * Sends analytics events about account upgrade: status requests, relevance-check outcomes, upgrade
 * URL fetches and status actualization. Each public method takes a uid and a Result and passes
 * them as parameters to report from ReporterBase. The ValueParameter lambda turns a successful
 * value into a string. The enabled flag follows the account upgrade feature toggle.
 */
package com.yandex.passport.internal.report.reporters

import com.yandex.passport.api.PassportAccountUpgradeStatus
import com.yandex.passport.api.UpgradeStatusMapper
import com.yandex.passport.common.url.Url2
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.features.AccountUpgradeFeature
import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.network.backend.requests.CompleteStatusRequest
import com.yandex.passport.internal.report.ReportEvent2
import com.yandex.passport.internal.report.SourceParameter
import com.yandex.passport.internal.report.TypeParameter
import com.yandex.passport.internal.report.UidParameter
import com.yandex.passport.internal.report.ValueParameter
import com.yandex.passport.internal.upgrader.UpgradeStatusRequestSource
import com.yandex.passport.internal.upgrader.UpgradeStatusRequestType
import kotlinx.serialization.encodeToString

internal class AccountUpgradeReporter(
    private val eventReporter: EventReporter,
    private val feature: AccountUpgradeFeature
) : ReporterBase(eventReporter) {

    /**
     * Read on each access, so the toggle's current state is used rather than a value captured at
     * construction.
     */
    override val enabled: Boolean
        get() = feature.enabled

    /**
     * Always reports the request event, and a RELEVANCE_CHECK request also produces exactly one
     * relevance success or failure event.
     */
    fun reportStatusRequest(uid: Uid, type: UpgradeStatusRequestType, result: Result<PassportAccountUpgradeStatus>) {
        report(
            ReportEvent2.UpgradeStatusEvents.RequestEvents,
            UidParameter(uid),
            TypeParameter(type),
            ValueParameter(result) {
                // The when is an expression over all four statuses, so adding a status fails to
                // compile until it gets a label here.
                when (this) {
                    PassportAccountUpgradeStatus.NOT_NEEDED -> "not_needed"
                    PassportAccountUpgradeStatus.NEEDED -> "needed"
                    PassportAccountUpgradeStatus.SKIPPED -> "skipped"
                    PassportAccountUpgradeStatus.REQUIRED -> "required"
                }
            }
        )
        if (type == UpgradeStatusRequestType.RELEVANCE_CHECK) {
            // A failed request counts as a failed relevance check
            val isOk = result.fold(
                onSuccess = { UpgradeStatusMapper.isRelevant(it) },
                onFailure = { false }
            )
            if (isOk) {
                report(ReportEvent2.RelevanceResultEvent.RelevanceSuccess, UidParameter(uid))
            } else {
                report(ReportEvent2.RelevanceResultEvent.RelevanceFailure, UidParameter(uid))
            }
        }
    }

    fun reportUpgradeUrl(uid: Uid, result: Result<Url2>) {
        report(
            ReportEvent2.UpgradeEvents.UpgradeUrlEvent,
            UidParameter(uid),
            ValueParameter(result) {
                // Only the URL's string form is reported.
                urlString
            }
        )
    }

    fun reportStatusActualize(uid: Uid, source: UpgradeStatusRequestSource, result: Result<CompleteStatusRequest.Result>) {
        report(
            ReportEvent2.UpgradeStatusEvents.ActualizeEvents,
            UidParameter(uid),
            SourceParameter(source),
            ValueParameter(result) {
                // Serializes the whole completion result with the shared jsonFormat, so its type
                // must be serializable.
                jsonFormat.encodeToString(this)
            }
        )
    }
}
