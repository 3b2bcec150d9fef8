/*
 * Immutable, serializable bundle of the allowed value range and optional currency symbol.
 */
package ru.elranor.android.sdk.navigator.view.views.valueinput

import java.io.Serializable

data class ValueInputArguments(
    val min: Double,
    val max: Double,
    val currencySymbol: String?,
) : Serializable
