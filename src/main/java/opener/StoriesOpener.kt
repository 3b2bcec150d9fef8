/*
 * Declares two calls: one opens a list of stories from their URLs, the other opens one story by
 * URL with optional data and id.
 */
package opener

import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.bridge.OutMessage

/** Opens stories over the home. */
interface StoriesOpener {
    fun openWebStoriesList(
        urls: List<OutMessage.OpenStoriesList.StoryUrl>,
        from: String,
        token: String?,
        navigationReason: NavigationReason
    )

    fun openWebStoriesView(
        url: String,
        data: String?,
        from: String,
        token: String?,
        storyId: String?,
        navigationReason: NavigationReason
    )
}
