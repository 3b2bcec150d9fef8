/*
 * Reads the metrica-logs flag from the debug preferences for the stored context on every
 * invocation.
 */
package com.yandex.plus.home

import android.content.Context
import util.DebugPreferencesProvider

internal class PlusSdkInternalCompanionCreateIsMetricaLogsEnabled(private val appContext: Context) : () -> Any? {
    override fun invoke(): Any? {
        return DebugPreferencesProvider.get(this.appContext).isMetricaLogsEnabled()
    }
}
