package com.yandex.bank.feature.main.internal.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** The user's cards button of the products screen, with the notification it opens on start, if any. */
@JsonClass(generateAdapter = true)
internal data class CardsEntryPointDto(@Json(name = "notification") val notification: NotificationDto? = null) {

    @JsonClass(generateAdapter = true)
    internal data class NotificationDto(@Json(name = "id") val id: String, @Json(name = "action") val action: String)
}

@JsonClass(generateAdapter = true)
internal data class MarkEventRequest(@Json(name = "event_id") val eventId: String)
