/*
 * Serializable promo content with an optional url, text and title.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class PromoCodeContent(
    val url: String?,
    val text: String?,
    val title: String?
) : Serializable
