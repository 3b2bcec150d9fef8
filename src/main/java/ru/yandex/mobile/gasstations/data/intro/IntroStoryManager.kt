/*
 * Fetches the intro story from the client API and returns it only when its storyId is not among
 * the ids held in storage, otherwise null.
 */
package ru.yandex.mobile.gasstations.data.intro

import introstory.IntroStoryStorage
import ru.elranor.android.sdk.navigator.models.data.IntroStory
import ru.elranor.android.sdk.navigator.services.client.ClientApi

class IntroStoryManager(
    private val clientApi: ClientApi,
    val storage: IntroStoryStorage
) {

    suspend fun getIntroStory(): IntroStory? {
        return clientApi.getIntroStory()?.takeIf { it.storyId !in storage.getIds() }
    }
}
