package com.yandex.plus.home.badge.widget

/** The height in px of the SDK's badges: 0, so they take the small glyph. */
object BadgeSize {
    @JvmField
    val current: Int = 0
}
