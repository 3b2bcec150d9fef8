/*
 * Gson location with latitude, longitude and accuracy serialized as strings under "coordinates_*"
 * keys.
 */
package com.yandex.plus.home.webview.sender.bank

import com.yandex.plus.home.api.location.GeoPoint

import com.google.gson.annotations.SerializedName

data class Location(
    @field:SerializedName("coordinates_lat")
    val lat: String,
    @field:SerializedName("coordinates_lon")
    val lon: String,
    @field:SerializedName("coordinates_acc")
    val accuracy: String,
) {
    /**
     * Each value is converted with toString, so a latitude of 55.75 is sent as "55.75", not as a
     * JSON number.
     */
    constructor(point: GeoPoint) : this(
        lat = point.latitude.toString(),
        lon = point.longitude.toString(),
        accuracy = point.accuracy.toString(),
    )
}
