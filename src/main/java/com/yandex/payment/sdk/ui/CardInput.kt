package com.yandex.payment.sdk.ui

/** A card entry form. */
interface CardInput {

    /** The number alone (not yet valid, valid), then the number with expiry and code (not yet valid, valid). */
    enum class State { CARD_NUMBER, CARD_NUMBER_VALID, CARD_DETAILS, CARD_DETAILS_VALID }
}
