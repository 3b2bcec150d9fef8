package com.yandex.plus.home.analytics.evgen

import experiments.Experiments

/**
 * В diagnostic trackEvent2 значение experiments.secondaryValue передавать, если не null, иначе "no_value"
 */
internal class DiagnosticExperimentsSecondaryValue(
    private val getExperiments: () -> Experiments?
) : () -> Any {
    /**
     * A null experiments object or a null secondaryValue both give "no_value".
     */
    override fun invoke(): Any = getExperiments()?.secondaryValue ?: "no_value"
}
