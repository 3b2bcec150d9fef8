/*
 * Reports each stage of a master-token sign-in under the Events.Auth names. Every stage report
 * carries the track id and the method, and a failure also carries its error message. The uid
 * report carries instead the uid and the fromValue of where the sign-in came from.
 */
package com.yandex.passport.internal.report.reporters

import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.report.ErrorParam
import com.yandex.passport.internal.report.Events
import com.yandex.passport.internal.report.ReportParams
import com.yandex.passport.internal.report.ValueParam

/** Reports sign-ins by master token: each [method]'s start and outcome on its track, and the uid it signed in. */
class AuthReporter(eventReporter: EventReporter) : ReporterBase(eventReporter) {
    /**
     * ReportParams reports a null track id as the text "null".
     */
    fun reportStart(trackId: String?, method: String) = report(Events.Auth.Start, ReportParams(trackId), ValueParam("method", method))

    fun reportSuccess(trackId: String?, method: String) = report(Events.Auth.Success, ReportParams(trackId), ValueParam("method", method))

    fun reportError(trackId: String?, method: String, message: String) =
        report(Events.Auth.Failure, ReportParams(trackId), ValueParam("method", method), ErrorParam(message))

    fun reportUid(uid: String, analyticsFromValue: AnalyticsFromValue) =
        report(Events.Auth.Uid, ValueParam("uid", uid), ValueParam("from", analyticsFromValue.fromValue))
}
