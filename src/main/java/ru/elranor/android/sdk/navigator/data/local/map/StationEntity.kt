/*
 * Serializable station record holding an id, a name, coordinates, a payment radius, a polygon of
 * Point values, tags and a required layerType. Brand, object type, pin icon, colour, search
 * radius, travel direction, geohash and geo object URI may all be null.
 */
package ru.elranor.android.sdk.navigator.data.local.map

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.Point

data class StationEntity(
    val id: String,
    val name: String,
    val paymentRadius: Double,
    val lat: Double,
    val lon: Double,
    val tags: List<String>,
    val objectType: Int?,
    val layerType: Int,
    val pinIconType: String?,
    val polygon: List<Point>,
    val brand: String?,
    val geoObjectUri: String?,
    val searchPinRadius: Double?,
    val directionTravel: String?,
    val geoHash: String?,
    val pinColor: String?
) : Serializable
