/*
 * Fuel choices for price display, with optional currency symbol and selection.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class MapPricesFilter(
    val items: List<Fuel>,
    val currencySymbol: String?,
    val selected: String?
) : Serializable
