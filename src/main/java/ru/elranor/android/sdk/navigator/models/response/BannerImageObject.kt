/*
 * Describes a banner image in which every field is nullable, so callers must handle a missing id,
 * URL, title or size.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class BannerImageObject(
    val id: String?,
    val imageUrl: String?,
    val storyId: String?,
    val title: String?,
    val imageWidth: Int?,
    val imageHeight: Int?
) : Serializable
