/*
 * Supplies all four reporters of Reporters from one ReporterProviders object. A subclass only
 * supplies createProviders. The factory runs at most once per instance, on the first access to any
 * reporter.
 */
package com.yandex.plus.core.analytics

import com.yandex.plus.pay.common.internal.google.DiagnosticReporter
import reporters.ErrorReporter
import reporting.EventReporter
import reporters.ReporterProviders
import reporters.Reporters
import reporters.StatboxReporter

public abstract class BaseProvidedReporters : Reporters() {

    public abstract val createProviders: () -> ReporterProviders

    /**
     * The lazy delegate waits until first use, so it does not read createProviders while the base
     * class is still being built and the subclass value may not be set yet.
     */
    private val providers by lazy { createProviders.invoke() }

    final override val eventReporter: EventReporter by lazy { providers.eventReporter }
    final override val errorReporter: ErrorReporter by lazy { providers.errorReporter }
    final override val diagnosticReporter: DiagnosticReporter by lazy { providers.diagnosticReporter }
    final override val statboxReporter: StatboxReporter by lazy { providers.statboxReporter }
}
