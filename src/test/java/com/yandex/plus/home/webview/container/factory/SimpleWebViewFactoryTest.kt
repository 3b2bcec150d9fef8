/*
 * Builds a simple web view through SimpleWebViewFactory inside a Robolectric activity and checks
 * the address it loads, which links stay in the view and which errors reach the error callback.
 * The collaborators these pages touch are small stubs that record into routed or errors, and the
 * others come from notCalled, so any call to them fails the test. The factory appends the version,
 * service name and billing values to the query and then, when sign-in is asked for, passes that
 * whole address to the authorization stub, whose result is what the view loads.
 */
package com.yandex.plus.home.webview.container.factory

import action.NavigationAction
import action.PlusAction
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import androidx.activity.ComponentActivity
import billing.GoogleBillingConfig
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.authorization.AuthorizationController
import com.yandex.plus.home.webview.simple.SimpleWebViewLayout
import com.yandex.plus.home.webview.toolbar.ToolbarOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.ActionRouter

@RunWith(RobolectricTestRunner::class)
class SimpleWebViewFactoryTest {

    private val routed = mutableListOf<String>()
    private val errors = mutableListOf<String>()

    /**
     * A new factory with new activities is built for each view opened, so views share only the
     * routed and errors lists.
     */
    private fun factory() = SimpleWebViewFactory(
        context = Robolectric.buildActivity(ComponentActivity::class.java).setup().get(),
        activityLifecycle = ActivityLifecycle(Robolectric.buildActivity(ComponentActivity::class.java).setup().get()),
        accessibilityFocusController = accessibility.AccessibilityFocusController(),
        webViewDiagnostic = notCalled(),
        benchmark = null,
        authorization = object : AuthorizationController {
            // Puts the encoded address into a retpath query, so the test can see exactly which
            // address was signed in.
            override suspend fun getAuthorizedUrl(url: String, typeName: String) = "https://passport.example/auth?retpath=" + Uri.encode(url)
        },
        configProvider = object : ActionRouter {
            override fun route(action: NavigationAction, reason: NavigationReason, scope: CoroutineScope) {
                // The cast holds because urlMapper below wraps every address in
                // PlusAction.Open.Url.
                routed += (action as PlusAction.Open.Url).url
            }
        },
        urlMapper = { PlusAction.Open.Url(it, "simple") },
        startForResultManager = object : webhost.StartForResultManager {},
        stringsResolver = notCalled(),
        timeoutMillis = 5_000,
        serviceName = "zapravki",
        versionName = "1.0",
        webViewStat = notCalled(),
        uriCreatorFactory = uricreator.UriCreatorFactoryImpl(),
        mainDispatcher = Dispatchers.Unconfined,
        sslErrorResolver = notCalled(),
        // Only the pages of plus.example open inside the view.
        urlSecurityChecker = object : security.PlusLoadingState {
            // Scheme and path are ignored; only the parsed host decides, and an address without a
            // host gives false.
            override fun check(url: String, navigationReason: NavigationReason, webViewType: com.yandex.plus.home.webview.WebViewType) = Uri.parse(url).host == "plus.example"
        },
        urlSecurityConfig = null,
        urlSecurityPolicy = null,
        viewVisibilityAnimator = object : animation.PlusHomeLogger {},
    )

    /**
     * The error callback appends the opened address rather than the failing one, so errors tells
     * which view failed; setting the view as an activity's content attaches it before the test
     * inspects it.
     */
    private fun open(url: String, needAuthorization: Boolean): SimpleWebViewLayout {
        val view = factory().newSimpleView(
            url, needAuthorization, "home", null, null, { errors += url }, null,
            ToolbarOptions(), WebViewOpenFormat.FULL, GoogleBillingConfig("RU", false)
        )
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContentView(view)
        return view
    }

    @Test
    fun aSimplePageOpensAtTheCreatorsAddressSignedInOnlyWhenAskedAndSendsForeignLinksToTheRouter() {
        val signedIn = open("https://plus.example/family", needAuthorization = true)
        // With versionName 1.0, service zapravki and GoogleBillingConfig("RU", false) the query is
        // ADDED, and the signed-in address carries the whole address with that query, encoded, in
        // its retpath.
        assertEquals(
            "https://passport.example/auth?retpath=" + Uri.encode("https://plus.example/family?$ADDED"),
            shadowOf(signedIn.webView).lastLoadedUrl
        )
        val plain = open("https://plus.example/faq", needAuthorization = false)
        val page = shadowOf(plain.webView)
        assertEquals("https://plus.example/faq?$ADDED", page.lastLoadedUrl)

        // A link on the same host makes the client return false so the view loads it itself;
        // another host returns true and its address goes to the router instead.
        assertFalse(page.webViewClient.shouldOverrideUrlLoading(plain.webView, request("https://plus.example/faq/2")))
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(plain.webView, request("https://shop.example/buy")))
        assertEquals(listOf("https://shop.example/buy"), routed)

        // Only the page itself failing to load is an error of the view, not one of its resources.
        val noConnection = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "no connection"
        }
        page.webViewClient.onReceivedError(plain.webView, request("https://plus.example/a.js", mainFrame = false), noConnection)
        page.webViewClient.onReceivedError(plain.webView, request("https://plus.example/faq"), noConnection)
        // The single entry is the view's own address, added once by the main-frame call.
        assertEquals(listOf("https://plus.example/faq"), errors)
    }

    private companion object {
        /**
         * The query the factory appends, in this order, built from versionName, serviceName and
         * the billing config given to newSimpleView.
         */
        const val ADDED = "client_app_version=1.0&service_name=zapravki&plus_sdk_is_native_payment_available=false&plus_sdk_inapp_country_code=RU"
    }

    /**
     * A GET request stub with a gesture and no redirect; mainFrame defaults to true, so only
     * subresource requests need to say otherwise.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** A part that these pages never call. */
    private inline fun <reified T : Any> notCalled(): T =
        java.lang.reflect.Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> error("${method.name} called") } as T
}
