package com.yandex.bank.sdk.common.entities

import com.yandex.bank.core.utils.text.Text

/** How a phone change stands, with what to show of it. */
data class ChangePhoneApplicationStatusEntity(
    val status: Status,
    val title: Text,
    val description: Text,
    val supportUrl: String?
) {
    /** [status] is the server's name of it. */
    enum class Status(val status: String) {
        PROCESSING("PROCESSING"),
        SMS_VERIFIED("SMS_VERIFIED"),
        READY_FOR_CONFIRMATION("READY_FOR_CONFIRMATION"),
        SUCCESS("SUCCESS"),
        FAILED("FAILED"),
        UNKNOWN("UNKNOWN")
    }
}
