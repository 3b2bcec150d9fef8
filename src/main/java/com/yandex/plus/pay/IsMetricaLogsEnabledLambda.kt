/*
 * On each call, reads the Metrica logs config for the stored context and returns whether it is
 * enabled.
 */
package com.yandex.plus.pay

import android.content.Context
import kotlin.jvm.internal.Lambda
import settings.MetricaLogsSettings

internal class IsMetricaLogsEnabledLambda(
    private val appContext: Context,
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        return MetricaLogsSettings.getMetricaLogsConfig(appContext).isEnabled
    }
}
