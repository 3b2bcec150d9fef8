/*
 * Turns the SDK data stream into badge display models. It drops null snapshots, writes each
 * snapshot's counter back to storage, turns the counter into progress, and maps badge and user
 * fields into BadgeData. Equal consecutive results are suppressed before logging.
 */
package com.yandex.plus.home.badge

import badgedata.BadgeData
import badgedata.BadgeDataInteractor
import badgeprogress.BadgeProgress
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.user.SubscriptionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import mapper.BadgeDataMapper
import plusfacade.PlusSdkInfo

class BadgeDataInteractorImpl(
    private val plusFacade: PlusSdkInfo,
    private val badgeDataMapper: BadgeDataMapper,
) : BadgeDataInteractor {

    override fun getBadgeDataFlow(): Flow<BadgeData> = plusFacade.getSdkDataFlow()
        .filterNotNull()
        .map { sdkData ->
            // A missing count falls back to the already seen one; anything above it is new.
            val counter = sdkData.badgeCounter
            val seenCount = counter.seenCount
            val count = counter.count ?: seenCount
            // This runs on every snapshot, before deduplication, so storage is written even when
            // the emitted badge is unchanged; the seen value is capped at count, e.g. count 2,
            // seen 3 saves (2, 2).
            badgeDataMapper.counterInteractor.storage.save(count, minOf(count, seenCount))
            // Example: count 5, seen 3 gives (true, 2); count 2, seen 3 gives (false, -1).
            val progress = BadgeProgress(count > seenCount, count - seenCount)
            val isPlus = sdkData.userInfo?.status == SubscriptionStatus.SUBSCRIPTION_PLUS
            val badge = sdkData.badge
            val balance = sdkData.userInfo?.balance?.amount
            BadgeData(
                badge?.title,
                balance,
                badge?.subtitle,
                badge?.image,
                progress,
                isPlus,
                badge?.textColor,
                badge?.backgroundColor,
                badge?.description,
                badge != null && badge.isEnabled,
                badge?.primaryInnerViewsPosition?.let { badgeDataMapper.mapPosition(it) },
                badge?.secondaryInnerViewsPosition?.let { badgeDataMapper.mapPosition(it) },
            )
        }
        .distinctUntilChanged()
        .onEach { PlusSdkLogger.log(PlusLogTag.SDK, "Collect badgeData=$it") }

    /**
     * Delegates entirely to the facade's invalidate call.
     */
    override fun invalidateBadgeData() {
        plusFacade.invalidate()
    }
}
