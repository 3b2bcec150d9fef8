/*
 * Holds the title, text, image and button settings for an intro screen; every field is nullable,
 * so any one may be absent.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class IntroScreenConfig(
    val id: String?,
    val title: String?,
    val description: String?,
    val imageUrl: String?,
    val primaryButtonText: String?,
    val primaryButtonAction: String?,
    val secondaryButtonText: String?,
): Serializable
