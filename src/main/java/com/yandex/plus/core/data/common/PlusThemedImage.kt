package com.yandex.plus.core.data.common

/** Image URLs for the light and the dark theme. */
public data class PlusThemedImage(val light: String?, val dark: String?)
