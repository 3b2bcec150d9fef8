/*
 * Pairs a light-theme value with a dark-theme value, read from JSON keys "light" and "dark".
 */
package com.yandex.bank.core.common.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Themes<T>(
    @Json(name = "light") val light: T,
    @Json(name = "dark") val dark: T
)
