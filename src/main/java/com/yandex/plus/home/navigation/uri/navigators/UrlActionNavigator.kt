/*
 * Opens an open-URL action in an external app through an ACTION_VIEW intent. handleUrlAction
 * passes the URL through processUrl with the security checker, the system web view type and the
 * navigation reason, and returns whatever processUrl yields. Its lambda only checks that the plain
 * URL resolves to some activity; if so it starts openInSystem in the caller's scope and answers
 * true at once. openInSystem later asks the authorization controller for an authorized URL on the
 * main dispatcher, rebuilds the intent, checks it again and starts the activity. Failures after
 * that point are only logged, never reported back.
 */
package com.yandex.plus.home.navigation.uri.navigators

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.WebViewType
import com.yandex.plus.home.webview.authorization.AuthorizationController
import security.PlusLoadingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import urls.processUrl
import activities.openActivity
import kotlinx.coroutines.CoroutineDispatcher
import intents.isResolved
import action.PlusAction

internal class UrlActionNavigator(
    context: Context,
    private val createAuthorizedUrlUseCase: AuthorizationController,
    private val urlSecurityChecker: PlusLoadingState,
    private val mainDispatcher: CoroutineDispatcher,
) {

    /**
     * Every resolution check and activity start goes through the application context, so the
     * navigator keeps no reference to the context passed in.
     */
    private val appContext = context.applicationContext

    fun handleUrlAction(
        openAction: PlusAction.Open.Url,
        navigationReason: NavigationReason,
        coroutineScope: CoroutineScope,
    ): Boolean {
        PlusSdkLogger.info(PlusLogTag.SDK, "Handle url action; Action: $openAction")

        return processUrl(openAction.url, urlSecurityChecker, WebViewType.SYSTEM, navigationReason) { url ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (intent.isResolved(appContext)) {
                PlusSdkLogger.info(PlusLogTag.SDK, "Route action to system; Action: $openAction")
                coroutineScope.openInSystem(openAction)
                // True here only means the plain URL resolved; the authorized URL is checked later
                // and can still fail without the caller knowing.
                true
            } else {
                PlusSdkLogger.error(PlusLogTag.SDK, "Intent can not be resolved by any system Activity; Intent: $intent", null)
                false
            }
        }
    }

    private fun CoroutineScope.openInSystem(action: PlusAction.Open.Url) {
        launch {
            withContext(mainDispatcher) {
                // The coroutine runs on mainDispatcher whatever dispatcher the caller's scope
                // uses.
                val authorizedUrl = createAuthorizedUrlUseCase.getAuthorizedUrl(action.url, action.typeName)
                // A blank authorized URL opens nothing; the error is logged and the coroutine
                // ends.
                if (authorizedUrl.isBlank()) {
                    PlusSdkLogger.error(
                        PlusLogTag.SDK,
                        "Application must implement getAuthorizedUrl(url) lambda correctly!",
                        null,
                    )
                    return@withContext
                }

                val enrichedIntent = Intent(Intent.ACTION_VIEW, Uri.parse(authorizedUrl))
                PlusSdkLogger.info(PlusLogTag.SDK, "Try to open maybe enriched intent=$enrichedIntent")
                // Resolution is checked again because the authorized URL can differ from the one
                // checked in handleUrlAction.
                if (enrichedIntent.isResolved(appContext)) {
                    PlusSdkLogger.info(PlusLogTag.SDK, "Open in system maybe enriched intent=$enrichedIntent")
                    try {
                        appContext.openActivity(enrichedIntent)
                    } catch (e: ActivityNotFoundException) {
                        PlusSdkLogger.error(PlusLogTag.SDK, "Failed open activity for intent: $enrichedIntent", e)
                    }
                } else {
                    PlusSdkLogger.error(PlusLogTag.SDK, "Can't open in system maybe enriched intent=$enrichedIntent", null)
                }
            }
        }
    }
}
