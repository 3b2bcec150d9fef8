package com.yandex.payment.sdk.model.data

import com.yandex.xplat.payment.sdk.NewCard

/**
 * Holds the currently selected (chosen by user) [PaymentOption] (if any) or newCard.
 */
class SelectedOption(
    val type: Type,
    val option: PaymentOption?,
    val newCard: NewCard?,
) {
    /**
     * Tells which of option or newCard applies; the constructor does not enforce that pairing.
     */
    enum class Type {
        OPTION,
        NEW_CARD,
    }
}
