/*
 * Sends payment-SDK log calls to a list of analytics reporters and to a logging tree, then
 * notifies an optional listener. logInfo, logDebug and logError each go through log(), which
 * builds a log entry, passes its params to every reporter as an event or as a statbox report, and
 * writes one formatted line to the tree. The reporter list is built on the first getReporters()
 * call and reused after that. The listener is called after log() returns, even when no entry was
 * created.
 */
package com.yandex.plus.pay.common.api.log

import android.content.Context
import com.yandex.plus.core.analytics.logging.PlusLogLevel
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.config.Environment
import com.yandex.plus.pay.common.internal.analytics.MetricaPayReporter
import diagnostics.DiagnosticInteractor
import logger.PaymentInteractor
import logging.LogListener
import com.yandex.plus.core.analytics.logging.LogTag as PayLogTag
import reporting.AnalyticsReporter

internal class DefaultPayLogger(
    context: Context,
    environment: Environment,
    metricaLogsEnabled: Boolean,
    externalReporter: AnalyticsReporter,
    private val listener: LogListener?
) : PaymentInteractor {

    /**
     * Built once on first access, so the reflective construction runs at most once; listOfNotNull
     * drops the diagnostic reporter when it could not be created.
     */
    private val reporters: Lazy<List<AnalyticsReporter>> = lazy {
        listOfNotNull(
            MetricaPayReporter(context, environment, metricaLogsEnabled),
            getDiagnosticReporterOrNull(context, environment),
            externalReporter
        )
    }

    // Created reflectively; any failure leaves this reporter out.
    private fun getDiagnosticReporterOrNull(
        context: Context,
        environment: Environment
    ): AnalyticsReporter? {
        // runCatching turns any thrown exception, such as a missing constructor or a failing
        // instantiation, into null, and the safe cast also yields null for an instance that is not
        // an AnalyticsReporter.
        return runCatching {
            val constructor = DiagnosticInteractor::class.java.getConstructor(Context::class.java, Environment::class.java)
            constructor?.newInstance(context, environment)
        }.getOrNull() as? AnalyticsReporter
    }

    override fun getReporters(): List<AnalyticsReporter> = reporters.value

    override fun logInfo(tag: PayLogTag, message: String?, throwable: Throwable?) {
        log(PlusLogLevel.INFO, tag, message, throwable)
        // Runs even when log() returned early because no entry was created.
        listener?.onInfo()
    }

    override fun logDebug(tag: PayLogTag, message: String?, throwable: Throwable?) {
        log(PlusLogLevel.DEBUG, tag, message, throwable)
        listener?.onDebug()
    }

    override fun logError(tag: PayLogTag, message: String?, throwable: Throwable?) {
        log(PlusLogLevel.ERROR, tag, message, throwable)
        listener?.onError()
    }

    private fun log(level: PlusLogLevel, tag: PayLogTag, message: String?, throwable: Throwable?) {
        // A null entry stops here, so neither the reporters nor the tree receive anything.
        val logEntry = PlusSdkLogger.createLogEntry(level, tag.name, message, throwable) ?: return

        // Info logs of this tag go out as events, everything else as statbox reports
        if (level == PlusLogLevel.INFO && tag == PayLogTag.Common.ANALYTICS) {
            // For example, logInfo with Common.ANALYTICS sends the event "CommonLogger" to each
            // reporter, while logDebug with the same tag goes to reportStatbox.
            getReporters().forEach { it.reportEvent("CommonLogger", logEntry.params) }
        } else {
            getReporters().forEach { it.reportStatbox(logEntry.params) }
        }

        val tree = s41.a_2.a
        // Passes the group and tag names joined by a dot, for example group "Pay" and name
        // "ANALYTICS" give "Pay.ANALYTICS".
        tree.l(tag.groupName + "." + tag.name)
        // Each level calls its own tree method with the same format string, filled with the
        // message, the calling method name and the line number from the entry; other levels write
        // nothing.
        when (level) {
            PlusLogLevel.DEBUG -> tree.a("%s at %s():%s", message, logEntry.methodName, logEntry.lineNumber)
            PlusLogLevel.VERBOSE -> tree.f("%s at %s():%s", message, logEntry.methodName, logEntry.lineNumber)
            PlusLogLevel.INFO -> tree.e("%s at %s():%s", message, logEntry.methodName, logEntry.lineNumber)
            PlusLogLevel.WARNING -> tree.h("%s at %s():%s", message, logEntry.methodName, logEntry.lineNumber)
            PlusLogLevel.ERROR -> tree.b("%s at %s():%s", message, logEntry.methodName, logEntry.lineNumber)
            PlusLogLevel.ASSERT -> tree.k("%s at %s():%s", message, logEntry.methodName, logEntry.lineNumber)
            else -> Unit
        }
    }
}
