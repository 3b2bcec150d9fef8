/*
 * Serializable data holder pairing an optional title with optional fuels.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class FilterGroup(
    val title: String?,
    val fuels: List<Fuel>?,
) : Serializable
