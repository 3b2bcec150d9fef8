/*
 * Card entry from the Mir Pay wallet: reference id, masked number, expiry and state.
 */
package com.yandex.bank.feature.card.internal.mirpay

internal data class MirPayCard(
    val referenceId: String,
    val maskedPan: String,
    val expiryDate: String,
    val state: State
) {

    enum class State {
        ACTIVE,
        PENDING,
        SUSPENDED,
        DISPOSED
    }

}
