/*
 * Holds a fetching benchmark, a parsing benchmark and a callback that receives a Benchmark, and
 * tracks each benchmark's progress in its own atomic state, both starting at NOT_STARTED.
 */
package com.yandex.plus.home.benchmark

import benchmark.Benchmark
import benchmarking.BenchmarkTask
import java.util.concurrent.atomic.AtomicReference

internal class OneTimeDataFetchingBenchmark(
    private val dataFetchingBenchmark: Benchmark,
    private val dataParsingBenchmark: Benchmark,
    private val trackingCallback: (Benchmark) -> Unit
) : BenchmarkTask {
    enum class BenchmarkState {
        NOT_STARTED, STARTED, COMPLETED, ERROR
    }

    /**
     * Atomic references let the state be read and changed from different threads without extra
     * locking.
     */
    private val fetchingBenchmarkState = AtomicReference(BenchmarkState.NOT_STARTED)
    private val parsingBenchmarkState = AtomicReference(BenchmarkState.NOT_STARTED)
}
