/*
 * Serializable record of one loyalty card's display data, in which only id is non-null.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class LoyaltyCardInfo(
    val id: String,
    val title: String?,
    val value: String?,
    val description: String?,
    val isRemoved: Boolean?,
    val logoUrl: String?,
    val textColor: String?
) : Serializable {

}
