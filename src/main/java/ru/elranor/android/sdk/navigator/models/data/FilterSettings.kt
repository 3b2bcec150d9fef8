/*
 * Serializable snapshot of filter state: chosen fuel and car, available fuels, and fuel groups.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class FilterSettings(
    val selectFuel: Fuel?,
    val fuels: List<Fuel>?,
    val groups: List<FilterGroup>?,
    val selectCar: Car?,
) : Serializable
