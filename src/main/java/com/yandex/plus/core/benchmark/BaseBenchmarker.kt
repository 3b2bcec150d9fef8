package com.yandex.plus.core.benchmark

import benchmark.Benchmark
import benchmark.BenchmarkDescriptor
import benchmark.BenchmarkManager
import benchmark.BenchmarkTracker
import benchmark.TrackedBenchmark
import benchmarking.Provider
import benchmarking.ProviderKey
import com.yandex.plus.core.dispatchers.DispatchersProvider

/**
 * Hands out named benchmarks that record to the SDK's log with the providers' and the global params;
 * while [isEnabled] is false a tracked benchmark is not recorded.
 */
public abstract class BaseBenchmarker(
    private val isEnabled: () -> Boolean,
    private val providers: List<Pair<ProviderKey, Provider>>,
    dispatchersProvider: DispatchersProvider,
) {
    public var globalParamsProvider: () -> Map<String, Any> = { emptyMap() }

    private val tracker = BenchmarkTracker()

    protected fun createBenchmark(name: String): Benchmark {
        val params = providers.fold(globalParamsProvider()) { all, (_, provider) -> all + provider.provide() }
        return TrackedBenchmark(
            BenchmarkDescriptor(name, BenchmarkManager.DEFAULT_CATEGORY, BenchmarkManager.DEFAULT_PARAMS + params.mapValues { it.value.toString() }),
            tracker,
        )
    }

    protected fun trackBenchmark(benchmark: Benchmark) {
        if (isEnabled()) benchmark.finish()
    }
}
