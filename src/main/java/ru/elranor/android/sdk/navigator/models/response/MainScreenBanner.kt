/*
 * Holds the same banner fields as LayerScreenBanner but has no action text, and only title is
 * required.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class MainScreenBanner(
    val title: String,
    val actionUrl: String?,
    val iconUrl: String?,
    val colorScheme: BannerColorsScheme?
): Serializable
