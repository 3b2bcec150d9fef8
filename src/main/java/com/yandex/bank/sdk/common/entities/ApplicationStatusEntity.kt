package com.yandex.bank.sdk.common.entities

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.deeplink.api.Deeplink

/** How an application stands, with what to show of it and the link to go on with. */
data class ApplicationStatusEntity(
    val status: Status,
    val title: Text,
    val description: Text,
    val supportUrl: String?,
    val deeplink: Deeplink?,
    val image: String?,
    val buttons: List<ApplicationButton> = emptyList()
) {
    enum class Status(val networkStatus: String) {
        UNKNOWN("UNKNOWN"),
        FAILED("FAILED"),
        PROCESSING("PROCESSING"),
        SUCCESS("SUCCESS")
    }
}
