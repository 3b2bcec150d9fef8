/*
 * Shows a 3DS confirmation page for its URL when one is requested, and hides it once on any later
 * state. A caller-owned flag records whether the page is open.
 */
package com.yandex.plus.pay.adapter.internal

import kotlin.jvm.internal.Ref
import payment.PaymentState

internal suspend fun handlePaymentState(
    state: PaymentState,
    show3dsRequest: (url: String) -> Unit,
    is3dsOpened: Ref.BooleanRef,
    hide3dsRequest: () -> Unit,
) {
    when (state) {
        is PaymentState.Confirmation3ds -> {
            show3dsRequest(state.url)
            // The flag lives in the caller, so it persists to the next call, where it decides
            // whether to hide.
            is3dsOpened.element = true
        }
        else -> {
            // Any other state closes a 3DS page that is still shown.
            if (is3dsOpened.element) {
                hide3dsRequest()
                is3dsOpened.element = false
            }
        }
    }
}
