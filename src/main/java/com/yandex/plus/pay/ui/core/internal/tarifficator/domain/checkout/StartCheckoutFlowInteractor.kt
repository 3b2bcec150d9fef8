package com.yandex.plus.pay.ui.core.internal.tarifficator.domain.checkout

/** Runs the offer's checkout screens instead of paying silently. */
internal fun interface StartCheckoutFlowInteractor {
    suspend fun startCheckoutFlow()
}
