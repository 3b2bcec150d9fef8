package com.yandex.payment.sdk.ui

/** A card entry form. */
interface CardInput {

    /** The number alone (not yet valid, valid), then the number with expiry and code (not yet valid, valid). */
    enum class State { CARD_NUMBER, CARD_NUMBER_VALID, CARD_DETAILS, CARD_DETAILS_VALID }

    val mode: CardInputMode

    fun setOnStateChangeListener(listener: (State) -> Unit)

    /** Shows expiry and code once the number is valid. */
    fun proceedToDetails()

    /** Sends the card once all of it is valid. */
    fun submit()
}
