package com.yandex.bank.core.common.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A value for the light theme and, optionally, another for the dark one.
 */
@JsonClass(generateAdapter = true)
data class ThemedParameter<T>(
    @Json(name = "light") val light: T,
    @Json(name = "dark") val dark: T? = null
)
