package com.yandex.plus.home.api.location

/** A location: coordinates, and their accuracy in metres when known. */
public data class GeoPoint(val latitude: Double, val longitude: Double, val accuracy: Double? = null)
