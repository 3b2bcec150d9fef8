package com.yandex.plus.home.badge.widget

import badgeview.BadgeDisplayData
import com.yandex.plus.core.badge.PlusBadgeInnerViewsPosition

/** Where the glyph goes when the backend does not say: before an amount, after a text. */
class BadgeViewPositionResolver {
    fun resolve(data: BadgeDisplayData): PlusBadgeInnerViewsPosition = when (data) {
        is BadgeDisplayData.Amount -> PlusBadgeInnerViewsPosition.LEFT
        is BadgeDisplayData.Text -> PlusBadgeInnerViewsPosition.RIGHT
    }
}
