package com.yandex.plus.home.webview.sender.bank

import com.google.gson.annotations.SerializedName

/**
 * Nests the geolocation data one level down, under a single field.
 */
data class BankRequestParams(
    @field:a_2("geo")
    val geolocationParams: GeolocationParams,
)
