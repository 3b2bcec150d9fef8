/*
 * Supplier that asks the ExperimentsSource for experiments on every invocation and passes through
 * its nullable result.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.data.experiments.Experiments
import experiments.ExperimentsSource

internal class ExperimentsProvider(private val experimentsSource: ExperimentsSource) : () -> Experiments? {
    override fun invoke() = experimentsSource.getExperiments()
}
