/*
 * Holds an optional tip title and amount, both defaulting to null.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class Tips(
    val title: String? = null,
    val value: Double? = null,
) : Serializable
