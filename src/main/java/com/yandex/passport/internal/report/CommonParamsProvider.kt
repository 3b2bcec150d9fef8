/*
 * Exposes the signature report string from contextUtils, reading it on first access and returning
 * the cached value afterwards.
 */
package com.yandex.passport.internal.report

import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.flags.experiments.ExperimentsHolder

internal class CommonParamsProvider(
    private val experimentsHolder: ExperimentsHolder,
    private val contextUtils: ContextUtils
) {

    val signatureReportInfo: String by lazy {
        contextUtils.signatureReportInfo.value
    }
}
