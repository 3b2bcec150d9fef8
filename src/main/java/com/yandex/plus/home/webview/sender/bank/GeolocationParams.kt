package com.yandex.plus.home.webview.sender.bank

import ug.a_2

/**
 * Holds the location as a single nested field inside the geolocation parameters.
 */
data class GeolocationParams(
    @field:a_2("location")
    val location: Location,
)
