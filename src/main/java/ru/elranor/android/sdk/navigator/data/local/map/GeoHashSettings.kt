/*
 * Serializable pair of a url string and a numberOfChars count.
 */
package ru.elranor.android.sdk.navigator.data.local.map

import java.io.Serializable

data class GeoHashSettings(
    val url: String,
    val numberOfChars: Int,
) : Serializable
