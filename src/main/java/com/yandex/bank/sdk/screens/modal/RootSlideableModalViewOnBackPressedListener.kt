/*
 * Handles back presses by doing nothing, whenever it is invoked.
 */
package com.yandex.bank.sdk.screens.modal

internal object RootSlideableModalViewOnBackPressedListener : () -> Unit {
    override fun invoke() = Unit
}
