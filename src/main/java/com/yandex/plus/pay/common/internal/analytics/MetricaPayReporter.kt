/*
 * Exposes three Metrica-backed reporters (event, statbox and diagnostic) through the
 * AnalyticsReporter interface. Each reporter is created lazily on first use from an API key chosen
 * by the environment, and each may end up null; calls meant for a null reporter do nothing. flush
 * and setUserId go to all three reporters, while each report method goes only to the reporter for
 * its kind.
 */
package com.yandex.plus.pay.common.internal.analytics

import android.content.Context
import com.yandex.plus.core.config.Environment
import metrica.ThemeMapper
import reporters.MetricaDiagnosticReporter
import reporters.MetricaEventReporter
import reporters.MetricaStatboxReporter
import reporting.AnalyticsReporter
import com.yandex.plus.pay.common.internal.google.DiagnosticReporter
import reporting.EventReporter
import reporting.StatboxReporter

internal class MetricaPayReporter(
    context: Context,
    environment: Environment,
    logsEnabled: Boolean
) : AnalyticsReporter {

    /**
     * The first access resolves the key and calls createOrNull. A null result is cached by Lazy,
     * so this reporter then stays null for the lifetime of the object.
     */
    private val eventReporter: Lazy<EventReporter?> = lazy {
        val metricaApiKey = environment.resolveApiKey()
        ThemeMapper.createOrNull(context, metricaApiKey, logsEnabled)?.let { MetricaEventReporter(it) }
    }

    private val statboxReporter: Lazy<StatboxReporter?> = lazy {
        val metricaApiKey = environment.resolveApiKey()
        // Uses createInternalOrNull rather than the createOrNull call made for events.
        ThemeMapper.createInternalOrNull(context, metricaApiKey, logsEnabled)?.let { MetricaStatboxReporter(it) }
    }

    private val diagnosticReporter: Lazy<DiagnosticReporter?> = lazy {
        val metricaApiKey = environment.resolveApiKey()
        // Makes its own createInternalOrNull call on first access, separate from the call made for
        // the statbox reporter.
        ThemeMapper.createInternalOrNull(context, metricaApiKey, logsEnabled)?.let { MetricaDiagnosticReporter(it) }
    }

    private fun getEventReporter(): EventReporter? = eventReporter.value

    private fun getStatboxReporter(): StatboxReporter? = statboxReporter.value

    private fun getDiagnosticReporter(): DiagnosticReporter? = diagnosticReporter.value

    /**
     * Calling each getter forces creation of any reporter that was not created yet, so flush can
     * be the call that first builds them.
     */
    override fun flush() {
        getEventReporter()?.flush()
        getStatboxReporter()?.flush()
        getDiagnosticReporter()?.flush()
    }

    override fun setUserId(userId: String) {
        getEventReporter()?.setUserId(userId)
        getStatboxReporter()?.setUserId(userId)
        getDiagnosticReporter()?.setUserId(userId)
    }

    /**
     * Both reportEvent overloads and reportError go only to the event reporter.
     */
    override fun reportEvent(eventName: String, clientErrorInfo: String?) {
        getEventReporter()?.reportEvent(eventName, clientErrorInfo)
    }

    override fun reportEvent(name: String?, attributes: Map<String, Any>?) {
        getEventReporter()?.reportEvent(name, attributes)
    }

    override fun reportError(message: String?, identifier: String?, error: Throwable?) {
        getEventReporter()?.reportError(message, identifier, error)
    }

    override fun reportDiagnosticEvent(eventName: String?, value: Map<String, Any>?) {
        getDiagnosticReporter()?.reportDiagnosticEvent(eventName, value)
    }

    override fun reportStatbox(value: Map<String, Any>?) {
        getStatboxReporter()?.report(value)
    }

    private fun Environment.resolveApiKey(): String {
        // The when has no else branch, so it must cover every Environment value; adding a new
        // value makes this fail to compile until a key is added.
        return when (this) {
            Environment.TESTING -> "<testing-metrica-api-key>"
            Environment.PRODUCTION -> "<production-metrica-api-key>"
        }
    }
}
