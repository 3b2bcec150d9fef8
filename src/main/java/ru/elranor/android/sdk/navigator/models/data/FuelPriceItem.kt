/*
 * Serializable pairing of an optional fuel with an optional cost and column strings.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class FuelPriceItem(
    val fuel: Fuel?,
    val cost: Double?,
    val columns: List<String>?,
) : Serializable
