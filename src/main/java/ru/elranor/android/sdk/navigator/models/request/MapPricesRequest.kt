/*
 * Asks for prices of one fuel, given by its id, across a list of station ids.
 */
package ru.elranor.android.sdk.navigator.models.request

import java.io.Serializable

data class MapPricesRequest(
    val fuelId: String,
    val stationIds: List<String>
) : Serializable
