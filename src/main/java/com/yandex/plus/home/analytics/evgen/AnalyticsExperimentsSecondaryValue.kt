/*
 * Supplies the experiments' secondary value for analytics, or "no_value" when either is null.
 */
package com.yandex.plus.home.analytics.evgen

import experiments.Experiments

internal class AnalyticsExperimentsSecondaryValue(
    private val getExperiments: () -> Experiments?
) : () -> Any {
    override fun invoke(): Any = getExperiments()?.secondaryValue ?: "no_value"
}
