package storyactions

import action.NavigationAction
import converter.ActionConverter
import kotlinx.coroutines.CoroutineDispatcher
import router.ActionRouter

/** How a story view turns the links it is asked to open into actions, and the router that opens them. */
class StoriesActionHandlers(
    val stringMessageHandler: ActionConverter<String, NavigationAction>,
    val actionRouter: ActionRouter,
    val mainDispatcher: CoroutineDispatcher,
)
