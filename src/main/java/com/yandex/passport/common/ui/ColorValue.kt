package com.yandex.passport.common.ui

/** A colour as an ARGB int, kept apart from resource ids. */
@JvmInline
value class ColorValue(val value: Int)
