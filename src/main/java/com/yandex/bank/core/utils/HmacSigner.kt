package com.yandex.bank.core.utils

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Signs a request's fields with the session's key (HMAC-SHA256, lowercase hex). */
object HmacSigner {
    fun sign(key: String, message: String): String =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }
            .doFinal(message.toByteArray()).joinToString("") { "%02x".format(it) }
}
