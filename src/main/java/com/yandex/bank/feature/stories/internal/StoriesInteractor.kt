/*
 * Fetches a stories set by id and source through the shared apiCall wrapper and maps each returned
 * item into an image story with up to two buttons.
 */
package com.yandex.bank.feature.stories.internal

import com.yandex.bank.core.stories.dto.StoryItem
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import images.ImageModel
import com.yandex.bank.core.common.utils.theme.ThemedImagePair
import storiesmodel.Button
import storiesmodel.Buttons
import storiesmodel.StoriesResponse
import storiesmodel.Story

/** Loads a stories set from the server and turns its pages into stories. */
internal class StoriesInteractor(private val api: Api) {

    /**
     * A failure stays inside the Result; a response with no items gives a StoriesResponse with a
     * null list rather than an empty one.
     */
    suspend fun loadStories(storiesId: String, source: String?): Result<StoriesResponse> =
        apiCall { api.getStories(mapOf("stories_id" to storiesId, "source" to source)) }
            .map { response -> StoriesResponse(response.storyItemsList?.map(::toStory)) }

    /**
     * A background without a themed image gives a story with no image, and a missing primary or
     * secondary button becomes null.
     */
    private fun toStory(item: StoryItem): Story = with(item.content) {
        Story.ImageStory(
            id = item.id,
            imageModel = background?.image?.image?.let { ImageModel.Themed(ThemedImagePair(ImageModel.Url(it.light), ImageModel.Url(it.dark))) },
            title = title.text,
            text = subtitle?.text,
            buttons = Buttons(
                buttonGroup?.primary?.let { Button(it.text, it.action) },
                buttonGroup?.secondary?.let { Button(it.text, it.action) }
            )
        )
    }
}
