package com.yandex.plus.core.badge

/** Side of the badge that holds its glyph or notification. */
public enum class PlusBadgeInnerViewsPosition { LEFT, RIGHT }
