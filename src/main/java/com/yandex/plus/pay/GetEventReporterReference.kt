/*
 * Wraps a MetricaReporterProviders instance as a no-argument function. Each call casts the bound
 * receiver back to that type and returns its event reporter.
 */
package com.yandex.plus.pay

import kotlin.jvm.internal.FunctionReferenceImpl
import reporting.MetricaReporterProviders

// Bound reference to MetricaReporterProviders::getEventReporter.
internal class GetEventReporterReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0, receiver, MetricaReporterProviders::class.java, "getEventReporter", "getEventReporter()Lcom/yandex/plus/core/analytics/EventReporter;", 0
), Function0<Any?> {
    override fun invoke(): Any? {
        return (this.receiver as MetricaReporterProviders).getEventReporter()
    }
}
