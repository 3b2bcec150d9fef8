/*
 * Turns each SdkData emission from the repository into the BadgeData for one place. Emissions
 * without loaded data are skipped, and distinctUntilChanged compares the data-class values, so an
 * emission equal to the last one is dropped.
 */
package com.yandex.plus.home.badge

import com.yandex.plus.core.badge.PlusBadgeInnerViewsPosition
import com.yandex.plus.core.data.badge.Badge
import com.yandex.plus.home.network.repository.PlusRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import sdkdata.SdkData

/** The badge of a place, as the repository's data changes. */
class BadgeDataInteractor internal constructor(internal val repository: PlusRepository) {

    /** Nothing is emitted before the data is loaded; a place without a badge gets a hidden one. */
    fun getBadgeDataFlow(place: String): Flow<BadgeData> =
        repository.sdkData.mapNotNull { it.toBadgeData(place) }.distinctUntilChanged()

    /**
     * Returns null while data is not loaded, which mapNotNull skips.
     */
    private fun SdkData.toBadgeData(place: String): BadgeData? {
        val content = data ?: return null
        val badge = content.badges[place]
        // A place missing from the badges map still yields data: visible is false and the badge
        // fields are null, but the amount (the first balance's, or null when there are no
        // balances) and the counter are still filled.
        return BadgeData(
            id = place,
            title = badge?.text,
            amount = content.balances.firstOrNull()?.amount,
            image = badge?.icon,
            counter = counter,
            glyphPosition = badge?.plusIconPosition?.toInnerViewsPosition(),
            notificationPosition = badge?.counterPosition?.toInnerViewsPosition(),
            color = badge?.backgroundColor,
            textColor = badge?.textColor,
            visible = badge != null,
            link = badge?.link,
        )
    }

    /**
     * The when covers both constants, so a new constant in Badge.InnerViewsPosition stops this
     * from compiling until it is mapped.
     */
    private fun Badge.InnerViewsPosition.toInnerViewsPosition() = when (this) {
        Badge.InnerViewsPosition.LEFT -> PlusBadgeInnerViewsPosition.LEFT
        Badge.InnerViewsPosition.RIGHT -> PlusBadgeInnerViewsPosition.RIGHT
    }
}
