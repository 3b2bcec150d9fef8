/*
 * Hands out named benchmarks, building the tracker and then the manager lazily on the first trace
 * call. If the tracker constructor throws, the failure is logged and a null tracker is kept, so
 * every later trace call returns the shared empty benchmark instead of a tracked one.
 */
package com.yandex.plus.home.api

import benchmark.Benchmark
import benchmark.BenchmarkDescriptor
import benchmark.BenchmarkManager
import benchmark.BenchmarkTracker
import benchmark.TrackedBenchmark
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.benchmark.PlusBenchmarker

/**
 * [PlusBenchmarkComponent] lazily creates the benchmark tracker and
 * the manager that hands out benchmarks
 */
internal class PlusBenchmarkComponent(internal val benchmarker: PlusBenchmarker) {

    private val benchmarkTracker by lazy {
        // A failure here is cached as null by lazy, so the tracker is never built again.
        try {
            BenchmarkTracker()
        } catch (e: Exception) {
            PlusSdkLogger.warn(PlusLogTag.SDK, "No pulse detected")
            null
        }
    }

    private val benchmarkManager by lazy {
        BenchmarkManager(benchmarkTracker)
    }

    // Without a tracker a benchmark that records nothing is returned.
    internal fun trace(name: String): Benchmark {
        val manager = benchmarkManager
        return if (manager.tracker != null) {
            // The name gets a prefix, so trace("load") is reported as "PlusSDK.load".
            TrackedBenchmark(
                BenchmarkDescriptor(
                    "PlusSDK.%s".format(name),
                    BenchmarkManager.DEFAULT_CATEGORY,
                    BenchmarkManager.DEFAULT_PARAMS
                ),
                manager.tracker
            )
        } else {
            BenchmarkManager.EMPTY_BENCHMARK
        }
    }
}
