/*
 * Supplies the experiments' primary value for analytics, or "no_value" when it is missing.
 */
package com.yandex.plus.home.analytics.evgen

import experiments.Experiments

internal class AnalyticsExperimentsPrimaryValue(
    private val getExperiments: () -> Experiments?
) : () -> Any {
    override fun invoke(): Any = getExperiments()?.primaryValue ?: "no_value"
}
