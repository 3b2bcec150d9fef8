package com.yandex.plus.core.data.common

/** A value for the light and the dark theme; either may be missing. */
public data class PlusThemedColor<out T>(val light: T?, val dark: T?) : java.io.Serializable
