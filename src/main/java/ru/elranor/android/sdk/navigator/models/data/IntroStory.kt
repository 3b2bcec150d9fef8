/*
 * Holds an intro story as a tree of Java-serializable data classes: a story id with an optional
 * page list, each page nesting optional styling, text and button settings.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

/**
 * Every nested type also implements Serializable, since serializing a story fails on any
 * non-serializable part.
 */
data class IntroStory(
    val storyId: String,
    val pages: List<Page>?
): Serializable {
    data class Page(
        val backgroundColor: String?,
        val contentImageUrl: String?,
        val closeButtonParams: CloseButtonParams?,
        val progressBarParams: ProgressBarParams?,
        val title: Text?,
        val text: Text?,
        val button: Button?
    ): Serializable

    data class CloseButtonParams(
        val circleColor: String?,
        val crossColor: String?
    ): Serializable

    /**
     * A missing duration stays null instead of defaulting to zero.
     */
    data class ProgressBarParams(
        val seenPartColor: String?,
        val notSeenPartColor: String?,
        val pageDurationSeconds: Int?
    ): Serializable

    data class Text(
        val value: String?,
        val color: String?
    ): Serializable

    data class Button(
        val url: String?,
        val text: String?,
        val backgroundColor: String?,
        val textColor: String?
    ): Serializable
}
