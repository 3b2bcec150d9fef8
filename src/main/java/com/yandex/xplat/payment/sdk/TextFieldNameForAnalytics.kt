package com.yandex.xplat.payment.sdk

/** The card form's fields as analytics names them. */
enum class TextFieldNameForAnalytics(val value: String) {
    CARD_NUMBER("card_number"),
    EXPIRATION_DATE("expiration_date"),
    CVN("cvn"),
    EMAIL("email");

    override fun toString() = value
}
