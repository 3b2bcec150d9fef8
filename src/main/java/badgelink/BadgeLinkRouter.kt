package badgelink

import action.NavigationAction
import action.PlusAction
import com.yandex.plus.home.navigation.NavigationReason
import kotlinx.coroutines.CoroutineScope
import links.ExternalLinkRouter
import router.ActionRouter

/** Routes the badge's actions: a link goes to the host first, and to the SDK's router when the host doesn't take it. */
class BadgeLinkRouter(
    private val linkRouter: ExternalLinkRouter,
    private val actionRouter: ActionRouter,
) : ActionRouter {

    override fun route(action: NavigationAction, reason: NavigationReason, scope: CoroutineScope) {
        if (action is PlusAction.Open.Url && linkRouter.open(action.url)) return
        actionRouter.route(action, reason, scope)
    }
}
