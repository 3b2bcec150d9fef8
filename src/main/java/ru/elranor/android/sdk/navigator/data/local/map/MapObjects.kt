/*
 * Serializable bundle of station-with-discount entries and city entities.
 */
package ru.elranor.android.sdk.navigator.data.local.map

import java.io.Serializable

data class MapObjects(
    val stations: List<StationsWithLayers>,
    val cities: List<CityEntity>,
) : Serializable
