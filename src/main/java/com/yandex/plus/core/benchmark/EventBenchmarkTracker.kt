/*
 * Turns each finished benchmark into a reporter event carrying its duration in seconds, merged
 * with whatever the most recently installed global-params provider returns when the event is
 * reported.
 */
package com.yandex.plus.core.benchmark

import benchmarking.EventBenchmarkParams
import benchmarking.TypedBenchmarkTracker
import java.util.concurrent.TimeUnit
import reporting.EventReporter
import tracking.GlobalParamsTracker

internal class EventBenchmarkTracker(
    private val reporter: EventReporter
) : TypedBenchmarkTracker<EventBenchmarkParams>(EventBenchmarkParams::class.java), GlobalParamsTracker {

    /**
     * Volatile so that a provider installed on one thread is seen by threads that later report.
     */
    @Volatile
    private var globalParamsProvider: () -> Map<String, Any> = { emptyMap() }

    override fun report(benchmark: Benchmark, params: EventBenchmarkParams) {
        // For prefix "Home" and benchmark "Load" the event name is "Perf.Home.Load".
        val eventName = "Perf.${params.histogramPrefix}.${benchmark.name}"
        val globalParams = globalParamsProvider()

        // Duration is reported in seconds
        val eventParams = mapOf("duration" to (benchmark.elapsedNanos().toDouble() / NANOS_IN_SECOND))
            .let { metricParams ->
                metricParams + globalParams
            }

        reporter.reportEvent(eventName, eventParams)
    }

    override fun setGlobalParamsProvider(provider: () -> Map<String, Any>) {
        globalParamsProvider = provider
    }

    private companion object {
        val NANOS_IN_SECOND: Long by lazy { TimeUnit.SECONDS.toNanos(1) }
    }
}
