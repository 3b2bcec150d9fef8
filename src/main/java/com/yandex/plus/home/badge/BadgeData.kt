package com.yandex.plus.home.badge

import com.yandex.plus.core.badge.PlusBadgeInnerViewsPosition
import com.yandex.plus.core.data.common.PlusColor
import com.yandex.plus.core.data.common.PlusThemedColor
import com.yandex.plus.core.data.common.PlusThemedImage
import counter.Counter

/** What the badge of one place shows: the badge from the backend and the user's balance. */
data class BadgeData(
    val id: String,
    val title: String?,
    val amount: Double?,
    val image: PlusThemedImage?,
    val counter: Counter,
    val glyphPosition: PlusBadgeInnerViewsPosition?,
    val notificationPosition: PlusBadgeInnerViewsPosition?,
    val color: PlusThemedColor<PlusColor>?,
    val textColor: PlusThemedColor<PlusColor.Color>?,
    val visible: Boolean,
    val link: String?,
)
