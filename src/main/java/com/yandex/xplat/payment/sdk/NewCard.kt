package com.yandex.xplat.payment.sdk

/** Card data that the payer entered, to bind or pay with. */
data class NewCard(
    val cardNumber: String,
    val expirationMonth: String,
    val expirationYear: String,
    val cvn: String,
)
