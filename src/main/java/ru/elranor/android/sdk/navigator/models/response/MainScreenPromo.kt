/*
 * Holds one promo item; its icon and action URLs are nullable.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class MainScreenPromo(
    val id: String,
    val title: String,
    val iconUrl: String?,
    val actionUrl: String?
) : Serializable
