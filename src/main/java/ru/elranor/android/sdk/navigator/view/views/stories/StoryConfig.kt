/*
 * Serializable viewer launch arguments: the tapped preview's screen rect, the tapped story and the
 * full list.
 */
package ru.elranor.android.sdk.navigator.view.views.stories

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.PlusStory

data class StoryConfig(
    val startX: Int,
    val startY: Int,
    val width: Int,
    val height: Int,
    val selected: PlusStory,
    val stories: List<PlusStory>
) : Serializable
