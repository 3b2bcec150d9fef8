package com.yandex.bank.feature.transfer.version2.internal.domain

/** The fields of a request in the one order they are signed in, comma-separated; a missing one is empty. */
object RequestNormalizerHelper {
    fun combine(vararg fields: String?): String = fields.joinToString(",") { it.orEmpty() }
}
