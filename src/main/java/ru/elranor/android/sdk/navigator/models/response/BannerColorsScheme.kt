/*
 * Holds the banner's background and text colours as hex strings, with separate values for day and
 * night.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class BannerColorsScheme(
    val backgroundHexColorDay: String,
    val textHexColorDay: String,
    val backgroundHexColorNight: String,
    val textHexColorNight: String
) : Serializable
