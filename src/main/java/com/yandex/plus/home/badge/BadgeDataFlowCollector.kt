/*
 * Maps each SDK data value to exactly one BadgeData and passes it downstream. It first updates the
 * converter's progress counter, then reads the badge for its key from user state and builds the
 * result, with badge fields null when user state or that badge is missing.
 */
package com.yandex.plus.home.badge

import badgedata.BadgeData
import com.yandex.plus.home.graphql.badge.mappers.BadgeMapper
import badgeprogress.BadgeProgress
import com.yandex.plus.core.user.SubscriptionStatus
import kotlinx.coroutines.flow.FlowCollector
import sdkdata.PlusSdkData

public class BadgeDataFlowCollector(
    private val collector: FlowCollector<BadgeData>,
    private val badgeMapper: BadgeMapper,
    private val badgeKey: String,
) : FlowCollector<PlusSdkData> {

    override suspend fun emit(value: PlusSdkData) {
        val converter = badgeMapper.converter
        val progressHolder = converter.progressHolder

        // Without a current value the progress counts as the maximum
        val counters = value.counters
        val maxProgress = counters.max
        val currentProgress = counters.current ?: maxProgress
        // The second argument is capped at the maximum; e.g. current 7, max 5 gives update(7, 5)
        // and a BadgeProgress of (true, 2).
        progressHolder.counter.update(currentProgress, minOf(currentProgress, maxProgress))

        val badge = value.userState?.badges?.get(badgeKey)

        // Subscription flag is true only for SUBSCRIPTION_PLUS; showBalance falls back to false.
        val emittedBadgeData = BadgeData(
            badge?.title,
            value.userState?.balance()?.amount,
            badge?.subtitle,
            badge?.icon,
            BadgeProgress(
                currentProgress > maxProgress,
                currentProgress - maxProgress
            ),
            value.userState?.subscriptionStatus == SubscriptionStatus.SUBSCRIPTION_PLUS,
            badge?.textColor,
            badge?.backgroundColor,
            badge?.caption,
            badge?.showBalance ?: false,
            badge?.titlePosition?.let { converter.toPosition(it) },
            badge?.iconPosition?.let { converter.toPosition(it) }
        )
        collector.emit(emittedBadgeData)
    }
}
