/*
 * Pairs a description and action URL with an optional banner item, serializable.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class Insurance(
    val description: String?,
    val actionUrl: String?,
    val iconItem: BannerItem?
) : Serializable
