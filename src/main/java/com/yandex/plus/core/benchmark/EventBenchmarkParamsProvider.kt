/*
 * Supplies one lazily built EventBenchmarkParams for every key, so all benchmarks share the same
 * histogram prefix.
 */
package com.yandex.plus.core.benchmark

import benchmarking.BenchmarkParams
import benchmarking.BenchmarkParamsProvider
import benchmarking.EventBenchmarkParams

public class EventBenchmarkParamsProvider(histogramPrefix: String) : BenchmarkParamsProvider {
    private val params by lazy {
        EventBenchmarkParams(histogramPrefix)
    }

    override fun getParams(key: String): BenchmarkParams = params
}
