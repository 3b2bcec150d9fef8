package com.yandex.bank.sdk.rconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 *  Контейнер для двух версий изображения, для двух тем: тёмная и светлая.
 *  dark - для тёмной, light - для светлой.
 */
@JsonClass(generateAdapter = true)
data class ThemedImage(
    @Json(name = "light") val light: String,
    @Json(name = "dark") val dark: String
)
