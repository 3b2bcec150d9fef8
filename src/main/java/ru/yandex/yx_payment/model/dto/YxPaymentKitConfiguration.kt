package ru.yandex.yx_payment.model.dto

/** The payment kit's setup as the Dart side sends it (JSON): who pays, to whom, on which backend. */
data class YxPaymentKitConfiguration(
    val environment: String,
    val oauthToken: String?,
    val uid: String?,
    val email: String?,
    val phone: String?,
    val serviceToken: String?,
    val isSbpNewTokenEnabled: Boolean,
)
