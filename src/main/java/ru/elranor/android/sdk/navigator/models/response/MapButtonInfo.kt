/*
 * Map button data in which both the label and the action URL may be null.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class MapButtonInfo(
    val label: String?,
    val actionUrl: String?
) : Serializable
