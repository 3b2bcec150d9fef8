/*
 * Serializable holder of a single enable flag, which is false when not supplied.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class PlusStatus(
    val enable: Boolean = false
) : Serializable
