/*
 * Sends events to AppMetrica. Reporters build a param list, and ReporterBase drops the whole
 * report when enabled is false. EventReporter then removes disabled params and turns the rest into
 * a name-to-value map. Every report method of ReporterBase ends in reportWithParamList.
 */
package com.yandex.passport.internal.report.reporters

import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.report.ReportEvent
import com.yandex.passport.internal.report.ReportParam
import io.appmetrica.analytics.AppMetrica

/** Hands the SDK's events with their enabled params to the application's metrics. */
class EventReporter {
    fun report(event: ReportEvent, params: List<ReportParam>) =
        AppMetrica.reportEvent(event.name, params.filter { it.isEnabled() }.associate { it.name to it.value })
}

open class ReporterBase(private val eventReporter: EventReporter) {
    /**
     * Subclasses may override this to silence all of their reports. It is read again on every
     * call.
     */
    open val enabled: Boolean get() = true

    fun report(event: ReportEvent, vararg params: ReportParam) = reportWithParamList(event, params.toList())

    fun reportWithParams(event: ReportEvent, vararg params: ReportParam) = reportWithParamList(event, params.toList())

    fun reportWithUid(event: ReportEvent, uid: com.yandex.passport.internal.entities.Uid) = report(event, com.yandex.passport.internal.report.UidParameter(uid))

    fun reportWithParamList(event: ReportEvent, params: List<ReportParam>) {
        if (enabled) eventReporter.report(event, params)
    }
}

/** Reports about the device's accounts; [accountsRetriever] tells which accounts a report leaves out. */
internal class MasterAccountReporter(eventReporter: EventReporter, val accountsRetriever: AccountsRetriever) : ReporterBase(eventReporter)

class BadgesReporter(eventReporter: EventReporter) : ReporterBase(eventReporter)
