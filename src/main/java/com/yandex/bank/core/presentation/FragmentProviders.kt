package com.yandex.bank.core.presentation

import navigation.Router

/**
 * How a screen fragment is shown by its host: full screen by default.
 */
sealed interface FragmentConfig {
    object Default : FragmentConfig
    object BottomSheet : FragmentConfig
}

/** The colours a screen asks its host to paint around it. */
interface ColorsProvider {
    fun getPrimaryColorModel(): ColorState
    fun getSecondaryColorModel(): ColorState
    fun getOptionalColor(): Int?
}

interface DisplayProvider {
    fun getDisplayMode(): FragmentConfig
}

interface CornerProvider {
    fun getCornerRadius(): Int
}

interface EnabledProvider {
    fun isEnabled(): Boolean
}

/** A host told when a screen's optional colour or enabled state changes. */
interface OptionalColorHost {
    fun onOptionalColorChanged()
}

/** A fragment or activity that owns the router of the screens inside it. */
interface RouterProvider {
    val router: Router
}
