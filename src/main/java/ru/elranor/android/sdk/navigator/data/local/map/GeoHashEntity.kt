/*
 * Serializable wrapper that holds a single geoHash string.
 */
package ru.elranor.android.sdk.navigator.data.local.map

import java.io.Serializable

data class GeoHashEntity(
    val geoHash: String,
) : Serializable
