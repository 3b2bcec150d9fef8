package com.yandex.plus.home.api.location

/** A location the host gives: coordinates and their accuracy in metres. */
public data class GeoPoint(val latitude: Double, val longitude: Double, val accuracy: Double)
