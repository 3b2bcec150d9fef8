/*
 * A Serializable pair of optional icon and color strings for a station pin.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class StationPin(
    val icon: String?,
    val color: String?
): Serializable
