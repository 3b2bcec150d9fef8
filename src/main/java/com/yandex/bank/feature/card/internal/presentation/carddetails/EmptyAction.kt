/*
 * Zero-argument action whose invoke does nothing, for callers that need a no-op callback.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

private object EmptyAction : () -> Unit {

    override fun invoke() {
    }
}
