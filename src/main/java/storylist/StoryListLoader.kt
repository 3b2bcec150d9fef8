package storylist

import com.yandex.plus.home.webview.bridge.OutMessage
import kotlinx.coroutines.CoroutineDispatcher

/** The stories of a list, in the order they are shown. */
class StoryListLoader(val storyUrls: List<OutMessage.OpenStoriesList.StoryUrl>, val dispatcher: CoroutineDispatcher)
