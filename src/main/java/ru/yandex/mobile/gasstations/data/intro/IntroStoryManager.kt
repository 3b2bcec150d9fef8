package ru.yandex.mobile.gasstations.data.intro

import introstory.IntroStoryStorage
import network.ClientApi
import ru.elranor.android.sdk.navigator.models.data.IntroStory

internal class IntroStoryManager(
    private val clientApi: ClientApi,
    private val storage: IntroStoryStorage
) {

    suspend fun getIntroStory(): IntroStory? {
        // Returns null when the API has no story or when its id is already in storage.
        return clientApi.getIntroStory()?.takeIf { it.storyId !in storage.storyIds }
    }
}
