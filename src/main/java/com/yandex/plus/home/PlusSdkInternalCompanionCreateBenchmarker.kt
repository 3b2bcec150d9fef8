/*
 * A zero-argument function bound to a MetricaReportersProvider that returns its getEventReporter()
 * result. A target of any other type fails the cast when invoked.
 */
package com.yandex.plus.home

import kotlin.jvm.internal.FunctionReferenceImpl
import metrica.MetricaReportersProvider

internal class PlusSdkInternalCompanionCreateBenchmarker(target: Any?) : FunctionReferenceImpl(0, target, MetricaReportersProvider::class.java, "getEventReporter", "getEventReporter()Lcom/yandex/plus/core/analytics/EventReporter;", 0), () -> Any? {
    override fun invoke(): Any? {
        return (this.receiver as MetricaReportersProvider).getEventReporter()
    }
}
