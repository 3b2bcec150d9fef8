/*
 * Koin factory that bundles the optional event, diagnostic and Statbox reporters into one
 * PayReporters.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import com.yandex.plus.pay.common.internal.google.DiagnosticReporter
import reporting.EventReporter
import reporters.StatboxReporter
import reporting.PayReporters

internal object ReportersDefinition : Function2<Scope, ParametersHolder, PayReporters> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PayReporters {
        // Each reporter is looked up by its own named qualifier with getOrNull, so any of them may
        // be absent and is passed as null instead of failing resolution.
        return PayReporters(
            scope.getOrNull<EventReporter>(named("EVENT_REPORTER_KEY")),
            scope.getOrNull<DiagnosticReporter>(named("DIAGNOSTIC_REPORTER_KEY")),
            scope.getOrNull<StatboxReporter>(named("STATBOX_REPORTER_KEY")),
        )
    }
}
