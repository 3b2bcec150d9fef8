package com.yandex.bank.core.utils.dto.common

/**
 * The server's refusal, with what it gave to show: a title, a description, and a link where the
 * user can get help.
 */
class FailDataException(
    val title: String?,
    val description: String?,
    val supportUrl: String?,
    val traceId: String?
) : Exception(title ?: description) {

    /** The link that the error's support button opens, if the server gave one. */
    fun deeplink(): String? = supportUrl
}
