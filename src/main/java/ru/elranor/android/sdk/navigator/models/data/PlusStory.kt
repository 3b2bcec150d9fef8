/*
 * Serializable story record with a required id and optional duration, text color, preview and page
 * list.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class PlusStory(
    val storyId: String,
    val duration: Double?,
    val textColor: String?,
    val preview: String?,
    val pages: List<String>?
) : Serializable
