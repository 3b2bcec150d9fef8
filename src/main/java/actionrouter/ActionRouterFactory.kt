package actionrouter

import action.NavigationAction
import action.PlusAction
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.authorization.AuthorizationController
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import router.ActionRouter

/**
 * Routers that open a link action in the browser, with the signed-in user's authorization added to
 * the link first; the browser hook hears each address opened. Other actions are logged and dropped.
 */
class ActionRouterFactory(
    private val context: Context,
    private val authorizationController: AuthorizationController,
    private val dispatcher: CoroutineDispatcher,
) : ActionRouterProvider {

    override fun create(
        purchaseFlowObserver: (() -> Unit)?,
        balanceHomeHostObserver: (() -> Unit)?,
        onShowWebBrowser: ((String) -> Unit)?,
    ): ActionRouter = object : ActionRouter {
        override fun route(action: NavigationAction, reason: NavigationReason, scope: CoroutineScope) {
            if (action !is PlusAction.Open.Url) {
                PlusSdkLogger.warn(PlusLogTag.SDK, "No route for $action ($reason)")
                return
            }
            // The link is authorized off the caller's dispatcher; the browser starts on the caller's.
            scope.launch {
                val url = withContext(dispatcher) { authorizationController.getAuthorizedUrl(action.url, action.typeName) }
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                onShowWebBrowser?.invoke(url)
            }
        }
    }
}
