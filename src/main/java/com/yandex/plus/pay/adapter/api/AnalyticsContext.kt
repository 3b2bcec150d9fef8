package com.yandex.plus.pay.adapter.api

/** Where on the host's screens an offer was shown or a payment started. */
public data class AnalyticsContext(
    val clientPlace: String?,
    val targetPlace: String?,
    val section: String?,
    val extras: Map<String, String>?,
)
