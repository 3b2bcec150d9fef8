package com.yandex.bank.core.presentation

/**
 * A screen that handles the back press itself; the SDK's navigation asks the screen on top first.
 */
interface BackPressHandler {
    /** True when the press is handled here. */
    fun onBackPressed(): Boolean
}
