package storiesmodel

import images.ImageModel

/** The pages of one stories set, in order. */
data class StoriesResponse(val stories: List<Story>?)

sealed interface Story {
    val id: String?

    /** A page over a picture; its buttons open their links. */
    data class ImageStory(
        override val id: String?,
        val imageModel: ImageModel?,
        val title: String,
        val text: String?,
        val buttons: Buttons
    ) : Story
}

data class Buttons(val primaryButton: Button?, val secondaryButton: Button?)

data class Button(val text: String, val url: String)
