/*
 * Holds one account figure: current and type default to 0, limit defaults to null, and
 * currencySymbol must be given.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class TaximeterAccountInfo(
    var current: Double = 0.0,
    var limit: Double? = null,
    var type: Int = 0,
    val currencySymbol: String?
): Serializable
