/*
 * Holds display settings for a landing view, namely height, title, background color and several
 * URLs, and every field may be null.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class LandingResponse(
    val height: Int?,
    val title: String?,
    val contentUrl: String?,
    val shotcutUrl: String?,
    val iconUrl: String?,
    val backgroundColor: String?
): Serializable
