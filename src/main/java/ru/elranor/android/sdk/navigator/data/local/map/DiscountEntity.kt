/*
 * Serializable discount linked to a station by stationId, where fuels may be null.
 */
package ru.elranor.android.sdk.navigator.data.local.map

import java.io.Serializable

data class DiscountEntity(
    val id: Long,
    val stationId: String,
    val fuels: List<String>?,
    val description: String,
): Serializable
