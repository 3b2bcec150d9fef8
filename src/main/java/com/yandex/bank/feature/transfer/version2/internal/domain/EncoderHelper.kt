package com.yandex.bank.feature.transfer.version2.internal.domain

/** The signed text of a payment checked first: the payment's fields, then the code, the check and the second factor's token. */
object EncoderHelper {
    fun completePayload(payload: StringBuilder, qrcLink: String, checkId: String, verificationToken: String): String =
        payload.append(qrcLink).append(checkId).append(verificationToken).toString()

    /** The signed text of a transfer: its request's fields, then what names its receiver, its check and the second factor's token. */
    fun combine(vararg parts: String?): String = parts.joinToString(",") { it.orEmpty() }
}
