/*
 * Handles a manual dismiss by doing nothing, whenever it is invoked.
 */
package com.yandex.bank.sdk.screens.modal

internal object RootSlideableModalViewOnDismissManuallyListener : () -> Unit {
    override fun invoke() = Unit
}
