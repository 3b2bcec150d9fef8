/*
 * Adapts a seven-argument SDK constructor into a function taking a Benchmark, capturing every
 * constructor argument up front.
 */
package com.yandex.plus.home

import benchmark.Benchmark
import com.yandex.plus.home.benchmark.PlusBenchmarker
import com.yandex.plus.core.dispatchers.DispatchersProvider
import metrica.MetricaIdsProvider
import metrica.MetricaReportersProvider
import metrica.MetricaSessionControllerProvider
import metrica.MetricaUserConsumerProvider
import sdk.PlusSdkDependencies

internal class PlusSdkInternalCompanionCreateSdk(
    private val constructor: (PlusSdkDependencies, MetricaIdsProvider, MetricaUserConsumerProvider, MetricaSessionControllerProvider, MetricaReportersProvider, PlusBenchmarker, DispatchersProvider) -> Any?,
    private val dependencies: PlusSdkDependencies,
    private val metricaIdsProvider: MetricaIdsProvider,
    private val metricaUserConsumerProvider: MetricaUserConsumerProvider,
    private val metricaSessionControllerProvider: MetricaSessionControllerProvider,
    private val metricaReporterProviders: MetricaReportersProvider,
    private val plusBenchmarker: PlusBenchmarker,
    private val dispatchersProvider: DispatchersProvider
) : (Benchmark) -> PlusSdkInternal<*> {
    /**
     * The Benchmark argument is ignored. Each call runs the constructor again with the captured
     * arguments, so repeated calls build separate instances, and a result that is not a
     * PlusSdkInternal throws ClassCastException.
     */
    override fun invoke(it: Benchmark): PlusSdkInternal<*> {
        return this.constructor.invoke(this.dependencies, this.metricaIdsProvider, this.metricaUserConsumerProvider, this.metricaSessionControllerProvider, this.metricaReporterProviders, this.plusBenchmarker, this.dispatchersProvider) as PlusSdkInternal<*>
    }
}
