/*
 * Holds banner data in which only title is required, while action text, action URL, icon and color
 * scheme may be null.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class LayerScreenBanner(
    val title: String,
    val actionText: String?,
    val actionUrl: String?,
    val iconUrl: String?,
    val colorScheme: BannerColorsScheme?
): Serializable
