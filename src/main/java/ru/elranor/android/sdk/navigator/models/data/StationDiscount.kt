/*
 * Serializable discount text with an optional fuel list whose entries may themselves be null.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class StationDiscount(
    val fuels: List<String?>?,
    val description: String,
): Serializable
