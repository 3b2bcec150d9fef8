/*
 * Serializable city record with an id, coordinates, a name and tags.
 */
package ru.elranor.android.sdk.navigator.data.local.map

import java.io.Serializable

data class CityEntity(
    val id: String,
    val lat: Double,
    val lon: Double,
    val name: String,
    val tags: List<String>,
): Serializable
