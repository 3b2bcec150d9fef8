/*
 * Creates a new EventBenchmarkTracker on each call, all sharing one reporter fetched lazily once;
 * a null reporter is cached too, making every call return null.
 */
package com.yandex.plus.core.benchmark

import benchmarking.BenchmarkTracker
import benchmarking.BenchmarkTrackerProvider
import reporting.EventReporter

public class EventBenchmarkTrackerProvider(getReporter: () -> EventReporter?) : BenchmarkTrackerProvider {

    private val reporter by lazy { getReporter() }

    override fun createTracker(): BenchmarkTracker? = reporter?.let {
        EventBenchmarkTracker(reporter = it)
    }
}
