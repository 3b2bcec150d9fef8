package urlopener

import action.NavigationAction
import converter.ActionConverter
import kotlinx.coroutines.CoroutineDispatcher
import router.ActionRouter

/** Opens the links of a page: each link becomes a navigation action that [actionRouter] runs on [mainDispatcher]. */
class UrlOpenHandler(
    private val stringUrlMapper: ActionConverter<String, NavigationAction>,
    private val actionRouter: ActionRouter,
    private val mainDispatcher: CoroutineDispatcher,
)
