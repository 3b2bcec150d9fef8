/*
 * Maps login state and subscription status to an EvgenPlusState for analytics.
 */
package com.yandex.plus.home.analytics.evgen

import com.yandex.plus.core.user.SubscriptionStatus
import plusinfo.PlusInfo

internal class AnalyticsPlusStateValue(
    private val getPassportUid: () -> String?,
    private val getPlusInfo: () -> PlusInfo?
) : () -> Any {
    override fun invoke(): Any {
        // A null or blank uid means NotLoggedIn, whatever PlusInfo holds.
        return if (getPassportUid().isNullOrBlank()) {
            EvgenPlusState.NotLoggedIn
        } else {
            // Missing info counts as Unknown; every status other than UNKNOWN and NO_SUBSCRIPTION
            // counts as Active.
            when (getPlusInfo()?.status) {
                null,
                SubscriptionStatus.UNKNOWN -> EvgenPlusState.Unknown
                SubscriptionStatus.NO_SUBSCRIPTION -> EvgenPlusState.NoPlus
                else -> EvgenPlusState.Active
            }
        }
    }
}
