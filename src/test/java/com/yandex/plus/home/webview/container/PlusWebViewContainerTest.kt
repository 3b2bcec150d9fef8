package com.yandex.plus.home.webview.container

import action.NavigationAction
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import com.google.gson.Gson
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.config.Environment
import com.yandex.plus.core.state.UpdateTargetNotifier
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.home.api.authorization.AuthorizationInteractor
import com.yandex.plus.home.api.config.PlusHomeBundle
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.featureflags.PlusSdkFlagsDefaults
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.navigation.uri.creators.StoriesWebViewUriCreatorFactory
import com.yandex.plus.home.settings.domain.ChangePlusSettingsInteractor
import com.yandex.plus.home.webview.WebViewMessageReceiver
import com.yandex.plus.home.webview.WebViewType
import com.yandex.plus.home.webview.bridge.InMessageLoggingRulesEvaluatorImpl
import com.yandex.plus.home.webview.bridge.PlusHomeJSInterface
import com.yandex.plus.home.webview.bridge.PlusWebMessagesAdapter
import com.yandex.plus.home.webview.container.factory.SimpleWebViewFactory
import com.yandex.plus.home.webview.container.factory.StoryViewFactory
import com.yandex.plus.home.webview.home.PlusHomeWebView
import com.yandex.plus.home.webview.smart.PlusSmartWebView
import com.yandex.plus.home.webview.smart.SmartWebViewUriCreatorFactory
import com.yandex.plus.home.webview.stories.WebStoriesView
import com.yandex.plus.ui.core.theme.PlusTheme
import displaymode.HomeViewComponent
import homeevent.HomeEvent
import homestate.PlusHomeState
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plusserver.PlusServer
import router.ActionRouter
import webfactory.PlusHomeWebViewFactory
import webfactory.PlusServiceInfoViewFactory
import webfactory.PlusSmartWebViewFactory

@RunWith(RobolectricTestRunner::class)
class PlusWebViewContainerTest {

    private data class Link(val url: String) : NavigationAction

    private val main = Dispatchers.Unconfined
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val lifecycle = ActivityLifecycle(activity)
    private val adapter = PlusWebMessagesAdapter(Gson())
    private val account = MutableStateFlow<UserState>(UserState.Authorized("token-7", 7L))
    private val events = mutableListOf<HomeEvent>()
    private val routed = mutableListOf<String>()
    private val locale = object : plusutils.PlusPurchaseState { override fun getLocale(): Locale = Locale("ru") }
    private val ids = object : metrica.PlusSdkConfig {
        override fun getAppName() = null
        override fun getAppInstanceId() = null
        override fun getDeviceId() = "device-1"
    }
    private val geo = object : geo.ProductInfoHolder { override fun getGeoLocation() = null }
    private val router = object : ActionRouter {
        override fun route(action: NavigationAction, reason: NavigationReason, scope: CoroutineScope) { routed += (action as? Link)?.url ?: "$action" }
    }
    private val settings = ChangePlusSettingsInteractor(object : gp0.SettingsRepository { override fun findSetting(key: String) = null }, main)
    private val signIn = AuthorizationInteractor(silent(), main)
    // Pages of the stand-in's host and of plus.example open; any other host fails the check.
    private val checker = object : security.PlusLoadingState {
        override fun check(url: String, navigationReason: NavigationReason, webViewType: WebViewType) =
            Uri.parse(url).host in setOf("plus.example", "127.0.0.1", "localhost")
    }

    private fun container(homeUrl: String): Pair<PlusWebViewContainer, PlusViewContainerPresenter> {
        val flags = { PlusSdkFlagsDefaults() }
        val home = PlusHomeWebViewFactory(
            activity, homeUrl, launchparams.PlusHomeLaunchParams(PlusHomeBundle(), "target"), "zapravki", "5.0", false, false,
            locale, ids, geo, main, main, main, adapter, object : localsettings.LocalSettingCallback {}, settings, silent(),
            object : facade.PlusFacade {}, silent(), object : diagnostic.WebMessagesDiagnostic {}, object : diagnostic.AuthDiagnostic {},
            silent(), { null }, account, signIn, silent(), purchase.PurchaseController(), object : counter.PlusCounterInteractor {},
            object : reporter.WebHomeEventReporter {
                override val sessionId = "session"
                override fun report(event: homeevent.WebHomeEvent) = Unit
            },
            com.yandex.plus.home.analytics.PlusWebHomePurchaseReporter({ error("not reported") }, MutableStateFlow(UserState.Unauthorized)),
            WebViewMessageReceiver(main), silent(), purchase.PurchaseConfig.PayPlusSettings(), Environment.PRODUCTION, silent(), silent(),
            object : com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic {}, silent(), statesender.StateSenderFactory(main, main, null, null),
            router, { Link(it) }, { Link(it.url.toString()) }, { Link(it.url.orEmpty()) }, { Link(it.text) }, silent(), silent(),
            UpdateTargetNotifier(), silent(), silent(), silent(),
            object : homeconfig.HomeConfigurationInteractor {}, InMessageLoggingRulesEvaluatorImpl(), object : webpolicy.WebViewPolicy {}, silent(),
            object : urlsecurity.UrlSecurityChecker { override fun isSecure(url: String, currentHost: String) = false },
            lifecycle, silent(), { "token-7" }, MutableStateFlow(PlusTheme.LIGHT), { PlusSdkBrandType.YANDEX }, null, flags,
        )
        val stories = StoryViewFactory(
            storyurl.StoryUrlProvider(Uri.parse("https://plus.example/story")), null, signIn, main, main, main, silent(), settings,
            "zapravki", "5.0", null, geo, account, ids, silent(), silent(), object : diagnostic.WebMessagesDiagnostic {},
            object : diagnostic.AuthDiagnostic {}, silent(), { null }, silent(), WebViewMessageReceiver(main), activity, lifecycle,
            accessibility.AccessibilityFocusController(), null, { false }, silent(), silent(), silent(), silent(), silent(), silent(), silent(),
            locale, router, { Link(it) }, { Link(it.url.toString()) }, { Link(it.url.orEmpty()) }, lifecycle, silent(), silent(), silent(), silent(),
            MutableStateFlow(PlusTheme.LIGHT), null, false, null, "session", silent(), silent(), silent(), UpdateTargetNotifier(), silent(),
            StoriesWebViewUriCreatorFactory(), silent(), { PlusSdkBrandType.YANDEX }, false, InMessageLoggingRulesEvaluatorImpl(), silent(), checker,
            adapter, silent(), silent(), silent(), flags,
        )
        val smart = PlusSmartWebViewFactory(
            activity, emptyMap(), null, silent(), SmartWebViewUriCreatorFactory(), "zapravki", null, "5.0", false, geo, ids, locale, emptyMap(),
            false, "1.0", null, WebViewMessageReceiver(main), adapter, flags, null, signIn, silent(), main, main, silent(), settings, null,
            silent(), { Link(it) }, { Link(it.url.toString()) }, { Link(it.url.orEmpty()) }, { Link(it.text) }, flags, silent(), silent(), silent(),
            silent(), purchase.PurchaseConfig.PayPlusSettings(), object : diagnostic.WebMessagesDiagnostic {}, InMessageLoggingRulesEvaluatorImpl(),
            account, null, null, lifecycle, silent(), { "ru" }, null, null, silent(),
        )
        val simple = SimpleWebViewFactory(
            activity, lifecycle, accessibility.AccessibilityFocusController(), silent(), null, silent(), router, { action.PlusAction.Open.Url(it, "simple") }, silent(), silent(),
            5_000, "zapravki", "5.0", silent(), uricreator.UriCreatorFactoryImpl(), main, silent(), checker, null, null, silent(),
        )
        val presenter = PlusViewContainerPresenter(
            object : billing.GoogleBillingConfigInteractor { override suspend fun getConfig() = billing.GoogleBillingConfig("RU", false) },
            checker, silent(), flags, main,
        )
        val container = PlusWebViewContainer(
            activity, HomeViewComponent.Full, home, stories, simple, smart, presenter,
            PlusServiceInfoViewFactory(activity, account, ids, main, main, com.yandex.plus.home.utils.LogsFileManager(activity.cacheDir) { Locale("ru") }),
            object : homeevent.PlusHomeEventEmitterHolder { override fun emit(event: HomeEvent) { events += event } },
            object : homeevent.PlusHomeViewStateFlowHolder { override fun create() = emptyFlow<HomeEvent>() },
            object : purchaseresult.PlusPurchaseResultFlowHolder { override fun create() = emptyFlow<purchaseresult.PlusPurchaseResult>() },
            flags,
        )
        activity.setContentView(container)
        return container to presenter
    }

    private inline fun <reified T : View> PlusWebViewContainer.shown(): List<T> {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        return walk(this).filterIsInstance<T>()
    }

    private fun walk(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())

    private fun bridge(view: android.webkit.WebView) = shadowOf(view).getJavascriptInterface("__plusSDKMobileCompat") as PlusHomeJSInterface

    @Test
    fun theHomeOpensTheStandInsPageAndItsBridgeOpensAndClosesViewsOverIt() {
        PlusServer().use { server ->
            server.setUserStatus("token-7", 7L, "anna", emptyMap())
            server.setPlusState(7L, "PLUS", mapOf("RUB" to 120.0))
            val (container, presenter) = container(server.homeUrl)

            container.openStandalone(null, null)
            assertTrue("the home waits for the home state", container.shown<PlusHomeWebView>().isEmpty())
            presenter.updateState(PlusHomeState(loaded = true))
            val home = container.shown<PlusHomeWebView>().single()
            val page = shadowOf(home.webView)
            val html = (URL(page.lastLoadedUrl).openConnection() as HttpURLConnection).run {
                page.lastAdditionalHttpHeaders.forEach(::setRequestProperty)
                inputStream.reader().readText()
            }
            assertTrue(html, "Subscription: PLUS" in html && "Points: 120 RUB" in html)

            bridge(home.webView).onMessage("""{"type":"READY","trackId":"t0"}""")
            assertEquals(1f, container.shown<PlusHomeWebView>().single().webView.alpha)
            bridge(home.webView).onMessage("""{"type":"OPEN_STORIES","trackId":"t1","payload":{"url":"https://elsewhere.example/s","id":"1"}}""")
            assertTrue("a story of a foreign host does not open", container.shown<WebStoriesView>().isEmpty())
            bridge(home.webView).onMessage("""{"type":"OPEN_STORIES","trackId":"t2","payload":{"url":"https://plus.example/s","id":"7"}}""")
            val story = container.shown<WebStoriesView>().single()
            assertTrue(shadowOf(story.webView).lastLoadedUrl, shadowOf(story.webView).lastLoadedUrl.startsWith("https://plus.example/s?"))
            assertEquals(2, container.containers.size)

            bridge(story.webView).onMessage("""{"type":"OPEN_LINK","trackId":"t3","payload":{"url":"https://plus.example/offer","urlType":"DEEPLINK"}}""")
            assertEquals(listOf("https://plus.example/offer"), routed)
            assertTrue(container.onBackPressed())
            assertTrue("back closes the story first", container.shown<WebStoriesView>().isEmpty())
            assertEquals(1, container.containers.size)
            bridge(home.webView).onMessage("""{"type":"CLOSE_CURRENT_WEBVIEW","trackId":"t4"}""")
            assertTrue(container.shown<PlusHomeWebView>().isEmpty() && container.isStackEmpty())
            assertEquals(listOf<HomeEvent>(HomeEvent.Closed), events)
        }
    }

    @Test
    fun deeplinksOpenTheirPageOnlyWhenTheLinkTheyCarryPassesTheCheckElseTheHome() {
        val (container, presenter) = container("https://plus.example/home")
        presenter.updateState(PlusHomeState(loaded = true))

        container.openDeeplink("plus://smart?url=https%3A%2F%2Felsewhere.example%2Foffer", null)
        assertEquals(1, container.shown<PlusHomeWebView>().size)
        assertTrue(container.shown<PlusSmartWebView>().isEmpty())

        container.openDeeplink("plus://smart?url=https%3A%2F%2Fplus.example%2Foffer&openFormat=card", null)
        val smart = container.shown<PlusSmartWebView>().single()
        assertTrue(shadowOf(smart.webView).lastLoadedUrl, shadowOf(smart.webView).lastLoadedUrl.startsWith("https://plus.example/offer?"))
        bridge(smart.webView).onMessage("""{"type":"READY","trackId":"t0"}""")
        assertEquals(1f, container.shown<PlusSmartWebView>().single().webView.alpha)

        // The host's own link (the app's side menu) opens the home.
        container.openDeeplink("yandexgasstations://plus", null)
        assertEquals(2, container.shown<PlusHomeWebView>().size)
    }

    /** A part whose calls are all answered with nothing (a part of the same kind where one is asked for). */
    private inline fun <reified T : Any> silent(): T = silent(T::class.java) as T

    private fun silent(type: Class<*>): Any = java.lang.reflect.Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
        when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            java.lang.Long.TYPE -> 0L
            else -> if (method.returnType.isInterface) silent(method.returnType) else null
        }
    }
}
