/*
 * Supplies the Plus cashback balance for analytics, or 0.0 when the info or cashback is null.
 */
package com.yandex.plus.home.analytics.evgen

import plusinfo.PlusInfo

internal class AnalyticsPlusBalanceValue(
    private val getPlusInfo: () -> PlusInfo?
) : () -> Any {
    override fun invoke(): Any {
        return getPlusInfo()?.cashback ?: 0.0
    }
}
