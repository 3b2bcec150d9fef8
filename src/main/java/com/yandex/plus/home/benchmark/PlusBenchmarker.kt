/*
 * Builds benchmark tasks on top of BaseBenchmarker, reusing its createBenchmark and
 * trackBenchmark. A data-fetching task pairs a benchmark named after the profile with one named
 * Panel.DataParsing and is given trackBenchmark as its callback. A view-loading task wraps a
 * single benchmark named after the view.
 */
package com.yandex.plus.home.benchmark

import benchmark.Benchmark
import com.yandex.plus.core.benchmark.BaseBenchmarker
import com.yandex.plus.core.dispatchers.DispatchersProvider
import benchmarking.BenchmarkTask
import benchmarking.Provider
import benchmarking.ProviderKey

public class PlusBenchmarker(
    isEnabled: () -> Boolean,
    providers: List<Pair<ProviderKey, Provider>>,
    dispatchersProvider: DispatchersProvider
) : BaseBenchmarker(isEnabled, providers, dispatchersProvider) {

    public fun createDataFetchingBenchmark(profileName: String): BenchmarkTask {
        return OneTimeDataFetchingBenchmark(
            dataFetchingBenchmark = createBenchmark(profileName),
            dataParsingBenchmark = createBenchmark(PANEL_DATA_PARSING),
            trackingCallback = ::trackBenchmark
        )
    }

    public fun createViewLoadingBenchmark(viewName: String): ViewLoadingBenchmark {
        val viewLoadingBenchmark = createBenchmark(viewName)
        // The benchmark is created once, and the returned object captures it, so every
        // onLoadingError call passes that same instance to trackBenchmark.
        val trackingCallback: (Benchmark) -> Unit = ::trackBenchmark
        return object : ViewLoadingBenchmark {
            override fun onLoadingError() = trackingCallback(viewLoadingBenchmark)
        }
    }

    private companion object {
        private const val PANEL_DATA_PARSING = "Panel.DataParsing"
    }
}
