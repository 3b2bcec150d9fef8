/*
 * Checks UrlActionNavigator on four links. Each link is passed to the loading-state check. A link
 * that passes is authorized by the AuthorizationController and, where a browser activity resolves
 * it, opened as a started activity. Robolectric's package manager is told which URLs a browser
 * activity handles, and the started activities are read back from the application.
 */
package com.yandex.plus.home.navigation.uri.navigators

import action.PlusAction
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.WebViewType
import com.yandex.plus.home.webview.authorization.AuthorizationController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import security.PlusLoadingState

@RunWith(RobolectricTestRunner::class)
class UrlActionNavigatorTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Registers a browser activity for an ACTION_VIEW intent on exactly this URL; URLs that are
     * not registered resolve to no activity.
     */
    private fun browserHandles(url: String) {
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), info)
    }

    @Test
    fun checkedLinksOpenInTheBrowserWithTheHostsAuthorization() {
        browserHandles("https://plus.example/a")
        browserHandles("https://plus.example/a?auth=1")
        browserHandles("https://plus.example/blank")
        browserHandles("https://elsewhere.example/a")
        val types = mutableListOf<WebViewType>()
        val navigator = UrlActionNavigator(
            app,
            object : AuthorizationController {
                // Appends ?auth=1, except that a link ending in blank authorizes to an empty
                // string.
                override suspend fun getAuthorizedUrl(url: String, typeName: String) = if (url.endsWith("blank")) "" else "$url?auth=1"
            },
            object : PlusLoadingState {
                override fun check(url: String, navigationReason: NavigationReason, webViewType: WebViewType): Boolean {
                    types += webViewType
                    return url.startsWith("https://plus.example/")
                }
            },
            Dispatchers.Unconfined,
        )
        // The Unconfined scope runs launched work on the calling thread until it suspends, so the
        // started activity is recorded before the checks below.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val open = { url: String -> navigator.handleUrlAction(PlusAction.Open.Url(url, "link"), NavigationReason.WEBVIEW_JS_MESSAGE, scope) }

        // Traced: the first link passes and opens, and the second fails the check. The third
        // passes, but no browser handles it. The fourth is reported handled although its
        // authorized form is empty.
        assertEquals(
            listOf(true, false, false, true),
            listOf(open("https://plus.example/a"), open("https://elsewhere.example/a"), open("https://plus.example/none"), open("https://plus.example/blank"))
        )
        val started = shadowOf(app).nextStartedActivity
        assertEquals("https://plus.example/a?auth=1", started.dataString)
        // Only one activity is started: the blank link, though reported handled, opens nothing.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertEquals(List(4) { WebViewType.SYSTEM }, types)
    }
}
