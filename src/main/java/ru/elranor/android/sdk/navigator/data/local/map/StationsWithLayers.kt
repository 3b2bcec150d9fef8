/*
 * Serializable pairing of one station with its nullable list of discounts.
 */
package ru.elranor.android.sdk.navigator.data.local.map

import java.io.Serializable

data class StationsWithLayers(
    val station: StationEntity,
    val discounts: List<DiscountEntity>?,
) : Serializable
