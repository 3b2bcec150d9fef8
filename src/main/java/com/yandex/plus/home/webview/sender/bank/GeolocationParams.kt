/*
 * Gson wrapper that places a location under the "location" key.
 */
package com.yandex.plus.home.webview.sender.bank

import com.google.gson.annotations.SerializedName

data class GeolocationParams(
    @field:SerializedName("location")
    val location: Location,
)
