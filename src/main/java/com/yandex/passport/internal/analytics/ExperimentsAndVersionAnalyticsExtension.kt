/*
 * Acts as a map-filling function that adds a fixed version string, the app signature and all
 * experiment entries under a prefix to the analytics data it receives.
 */
package com.yandex.passport.internal.analytics

import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.flags.experiments.ExperimentsHolder

internal class ExperimentsAndVersionAnalyticsExtension(
    private val experiments: ExperimentsHolder,
    private val contextUtils: ContextUtils,
) : (MutableMap<String, String>) -> Unit {

    /**
     * Read from contextUtils on the first invoke and reused on later calls.
     */
    private val signatureReportInfo by lazy { contextUtils.appSignature }

    override fun invoke(data: MutableMap<String, String>) {
        data["am_version"] = "7.39.0"
        data["app_signature"] = signatureReportInfo
        data.putAll(experiments.withPrefix("experiments_"))
    }
}
