package router

import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.bridge.OutMessage

/** Opens the stories screens that the home page asks for. */
interface StoriesNavigator {
    fun openStoriesList(
        story: List<OutMessage.OpenStoriesList.StoryUrl>,
        sessionId: String,
        targetId: String?,
        reason: NavigationReason
    )

    fun openStories(storiesId: String, storyId: String?, sessionId: String, targetId: String?, reason: NavigationReason)
}
