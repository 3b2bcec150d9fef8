package com.yandex.plus.home.analytics.evgen

import experiments.Experiments

/**
 * В diagnostic trackEvent2 значение experiments.primaryValue передавать, если не null, иначе "no_value"
 */
internal class DiagnosticExperimentsPrimaryValue(
    private val getExperiments: () -> Experiments?
) : () -> Any {
    /**
     * A null experiments object or a null primaryValue both give "no_value".
     */
    override fun invoke(): Any = getExperiments()?.primaryValue ?: "no_value"
}
