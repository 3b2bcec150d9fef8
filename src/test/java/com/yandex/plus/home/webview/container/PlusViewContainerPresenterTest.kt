package com.yandex.plus.home.webview.container

import billing.GoogleBillingConfig
import billing.GoogleBillingConfigInteractor
import com.yandex.plus.home.featureflags.PlusSdkFlagsDefaults
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.WebViewType
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.deeplink.DeeplinkWebViewType
import com.yandex.plus.home.webview.toolbar.ToolbarNavigationType
import com.yandex.plus.home.webview.toolbar.ToolbarOptions
import homestate.PlusHomeState
import kotlinx.coroutines.Dispatchers
import modal.ModalViewHeight
import modal.ModalViewOptions
import opener.WebViewOpener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import security.PlusLoadingState
import webcontainer.WebViewContainerState
import webviewsource.PlusSource

@RunWith(RobolectricTestRunner::class)
class PlusViewContainerPresenterTest {

    private val billing = GoogleBillingConfig("RU", false)
    private val opened = mutableListOf<String>()
    private val checked = mutableListOf<WebViewType>()

    private val view = object : WebViewContainerState() {
        override fun openSmartWebView(
            url: String?, from: String, format: WebViewOpenFormat?, screenId: String?, state: PlusHomeState,
            googleBillingParameters: GoogleBillingConfig, deeplink: String?, getMessage: String?, place: String?,
            webViewOpener: WebViewOpener, options: ToolbarOptions?, modalViewOptions: ModalViewOptions
        ) {
            opened += "smart $url $format $screenId $state $options ${modalViewOptions.height} ${modalViewOptions.shadowAlpha} ${googleBillingParameters.countryCode}"
        }

        override fun openStoriesList(urls: List<OutMessage.OpenStoriesList.StoryUrl>, token: String?, from: String, googleBillingParameters: GoogleBillingConfig) {
            opened += "stories ${urls.size}"
        }

        override fun openHomeWebView(
            getMessage: String?, deeplink: String?, forceBuyPlus: Boolean, from: String?, place: String?,
            state: PlusHomeState, googleBillingParameters: GoogleBillingConfig, webViewOpener: WebViewOpener
        ) {
            opened += "home $getMessage force=$forceBuyPlus $from/$place"
        }

        override fun openStoriesView(
            url: String?, data: String?, token: String?, from: String, storyId: String?, getMessage: String?,
            place: String?, deeplink: String?, state: PlusHomeState, googleBillingParameters: GoogleBillingConfig
        ) {
            opened += "story $url $storyId $from"
        }
    }

    private fun presenter() = PlusViewContainerPresenter(
        googleBillingConfigInteractor = object : GoogleBillingConfigInteractor {
            override suspend fun getConfig() = billing
        },
        urlSecurityChecker = object : PlusLoadingState {
            override fun check(url: String, navigationReason: NavigationReason, webViewType: WebViewType): Boolean {
                checked += webViewType
                return url.startsWith("https://plus.example/")
            }
        },
        deeplinkSecurityChecker = object : security.PlusSubscriptionState {},
        getSdkFlags = { PlusSdkFlagsDefaults() },
        mainDispatcher = Dispatchers.Unconfined
    ).also { it.attachView(view) }

    @Test
    fun webViewsOpenOnlyForLinksThatPassTheCheck() {
        val presenter = presenter()
        presenter.openSmartWebView("https://plus.example/smart", null, "s1", null, null, 40, null, NavigationReason.WEBVIEW_JS_MESSAGE)
        presenter.openSmartWebView("https://elsewhere.example/smart", null, "s2", null, null, null, null, NavigationReason.WEBVIEW_JS_MESSAGE)
        val story = { url: String -> OutMessage.OpenStoriesList.StoryUrl(url, true, null, null) }
        presenter.openWebStoriesList(listOf(story("https://plus.example/1"), story("https://elsewhere.example/2")), "home", null, NavigationReason.WEBVIEW_JS_MESSAGE)
        presenter.openWebStoriesList(listOf(story("https://plus.example/1")), "home", null, NavigationReason.WEBVIEW_JS_MESSAGE)

        assertEquals(
            listOf("smart https://plus.example/smart null s1 ${PlusHomeState.DEFAULT} null null 0.4 RU", "stories 1"),
            opened
        )
        assertEquals(listOf(WebViewType.SMART, WebViewType.SMART, WebViewType.STORIES, WebViewType.STORIES, WebViewType.STORIES), checked)
    }

    @Test
    fun deeplinksWaitForTheHomeStateAndOpenWhatTheyName() {
        val presenter = presenter()
        presenter.openWebView(
            "plus://smart?url=https%3A%2F%2Fplus.example%2Foffer&plus-smart-broadcast-id=b7&openFormat=card&showDash=true" +
                "&navigationBarType=close&modalHeightType=percent&modalHeightValue=60",
            DeeplinkWebViewType.SMART, "deeplink", "menu"
        )
        presenter.openWebView("plus://home?get_message=hello", DeeplinkWebViewType.HOME_FORCE_BUY_PLUS, "deeplink", "menu")
        assertEquals(emptyList<String>(), opened)

        val loaded = PlusHomeState(loaded = true)
        presenter.updateState(loaded)
        assertEquals(
            listOf(
                "smart https://plus.example/offer CARD b7 $loaded ${ToolbarOptions(true, true, ToolbarNavigationType.CLOSE)} " +
                    "${ModalViewHeight.Percent(60)} null RU",
                "home hello force=true deeplink/menu"
            ),
            opened
        )
    }

    @Test
    fun theHomePagesStoriesAndDeeplinksOpenOnlyLinksThatPassTheCheck() {
        val presenter = presenter()
        presenter.openStories("https://plus.example/s", "7", "session", "target", NavigationReason.WEBVIEW_JS_MESSAGE)
        presenter.openStories("https://elsewhere.example/s", "8", "session", "target", NavigationReason.WEBVIEW_JS_MESSAGE)
        assertEquals(listOf("story https://plus.example/s 7 home"), opened)

        val resolve = { link: String -> presenter.sourceResolver.resolve(link, WebViewType.SMART) }
        assertTrue(resolve("plus://smart?url=https%3A%2F%2Fplus.example%2Foffer") is PlusSource.Result.Url)
        assertTrue(resolve("plus://smart?url=https%3A%2F%2Felsewhere.example%2Foffer") is PlusSource.Result.Handled)
        assertTrue(resolve("plus://home") is PlusSource.Result.Url)
    }
}
