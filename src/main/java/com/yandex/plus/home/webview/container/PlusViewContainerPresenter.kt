/*
 * Opens web pages, story views, modal smart pages and home screens in a container view, on
 * requests that come from the opener and navigator interfaces or from deep links. Simple, smart
 * and story opens go through checkUrlAndOpen, and story lists are checked URL by URL against the
 * same checker. Each open then launches a coroutine on the presenter scope that fetches the Google
 * billing config before it calls the view. updateState writes the shared home state into a state
 * flow. Bridge-driven opens read its current value or the default, while deep-link and home opens
 * suspend until a non-null state has been set.
 */
package com.yandex.plus.home.webview.container

import androidx.core.net.toUri
import billing.GoogleBillingConfigInteractor
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.WebViewType
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.deeplink.DeeplinkWebViewType
import com.yandex.plus.home.webview.toolbar.ToolbarOptions
import homestate.PlusHomeState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import modal.ModalViewHeight
import modal.ModalViewOptions
import mvp.BasePresenter
import opener.SmartWebViewOpener
import opener.StoriesOpener
import opener.WebViewOpener
import router.StoriesNavigator
import security.PlusLoadingState
import security.PlusSubscriptionState
import uriparser.parseShadowAlpha
import uriparser.parseToolbarOptions
import util.checkUrlAndOpen
import util.parseOpenFormat
import webcontainer.WebViewContainerState
import webcontainer.WebViewContainerView
import webviewpaddings.WebViewPaddings
import webviewsource.PlusSource

/**
 * The presenter is handed to the view as webViewOpener for the home and smart pages it opens.
 */
public class PlusViewContainerPresenter(
    private val googleBillingConfigInteractor: GoogleBillingConfigInteractor,
    private val urlSecurityChecker: PlusLoadingState,
    private val deeplinkSecurityChecker: PlusSubscriptionState,
    private val getSdkFlags: () -> PlusSdkFlags,
    mainDispatcher: CoroutineDispatcher
) : BasePresenter<WebViewContainerView>(
    WebViewContainerState(),
    mainDispatcher
), WebViewOpener, SmartWebViewOpener, StoriesOpener, StoriesNavigator {

    /**
     * Starts null, meaning no home state yet, and only updateState writes it. While it is null,
     * smart and story page opens fall back to PlusHomeState.DEFAULT, and deep-link and home opens
     * keep waiting.
     */
    private val homeStateFlow: MutableStateFlow<PlusHomeState?> = MutableStateFlow(null)

    /** Where the container's deep links are opened from: their own page, or the home when they fail the check. */
    val sourceResolver = PlusSource(urlSecurityChecker)

    /** The system bars' insets, in dp, that the pages opened from now on keep free. */
    var paddings: WebViewPaddings = WebViewPaddings.EMPTY
        private set

    /**
     * Replaces the insets wholesale. Because the setter is private, this is the only way to change
     * paddings.
     */
    fun updatePaddings(paddings: WebViewPaddings) {
        this.paddings = paddings
    }

    // The home page's stories requests, opened over the home like the ones from the other pages.
    override fun openStoriesList(
        story: List<OutMessage.OpenStoriesList.StoryUrl>,
        sessionId: String,
        targetId: String?,
        reason: NavigationReason
    ) = openWebStoriesList(story, "home", null, reason)

    /**
     * Like openStoriesList, this drops sessionId and targetId. It keeps storyId but opens the
     * story as from home, with no data and no token.
     */
    override fun openStories(storiesId: String, storyId: String?, sessionId: String, targetId: String?, reason: NavigationReason) =
        openWebStoriesView(storiesId, null, "home", null, storyId, reason)

    override fun openSimpleWebView(
        url: String,
        needAuthorization: Boolean,
        options: ToolbarOptions?,
        format: WebViewOpenFormat?,
        navigationReason: NavigationReason
    ) {
        // The block only schedules the open and returns true at once. The view is called later,
        // once the billing config arrives in the launched coroutine.
        checkUrlAndOpen(url, urlSecurityChecker, WebViewType.SIMPLE, navigationReason) {
            presenterScope().launch {
                val config = googleBillingConfigInteractor.getConfig()
                // The empty string is the from argument. Options and format are passed through
                // even when null.
                view.openSimpleWebView(url, needAuthorization, "", options, format, config)
            }
            true
        }
    }

    override fun openSmartWebView(
        url: String,
        format: WebViewOpenFormat?,
        screenId: String?,
        toolbarOptions: ToolbarOptions?,
        modalViewHeight: ModalViewHeight?,
        shadowAlpha: Int?,
        disableClose: Boolean?,
        navigationReason: NavigationReason
    ) {
        checkUrlAndOpen(url, urlSecurityChecker, WebViewType.SMART, navigationReason) {
            // Modal options are built from flags read now, before the coroutine starts, so a flag
            // change during getConfig does not affect this open.
            val modalViewOptions = createModalOptions(getSdkFlags(), modalViewHeight, shadowAlpha, disableClose)
            presenterScope().launch {
                val config = googleBillingConfigInteractor.getConfig()
                // Reads the state once without waiting, unlike openWebView. Before any
                // updateState, or after updateState(null), the page gets the default state.
                val plusHomeState = homeStateFlow.value ?: PlusHomeState.DEFAULT
                // Smart pages opened this way carry no deeplink, message or place, and they pass
                // this presenter on as their opener.
                view.openSmartWebView(
                    url = url,
                    from = "",
                    format = format,
                    screenId = screenId,
                    state = plusHomeState,
                    googleBillingParameters = config,
                    deeplink = null,
                    getMessage = null,
                    place = null,
                    webViewOpener = this@PlusViewContainerPresenter,
                    options = toolbarOptions,
                    modalViewOptions = modalViewOptions
                )
            }
            true
        }
    }

    /**
     * Divides the two flag radii and shadowAlpha by 100, so a corner radius of 24 becomes 0.24f
     * and a shadowAlpha of 50 becomes 0.5f. A null height, shadowAlpha or disableClose stays null
     * in the options.
     */
    fun createModalOptions(
        flags: PlusSdkFlags,
        modalViewHeight: ModalViewHeight?,
        shadowAlpha: Int?,
        disableClose: Boolean?
    ) = ModalViewOptions(
        flags.cornerRadius() / 100f,
        flags.shadowRadius() / 100f,
        modalViewHeight,
        shadowAlpha?.let { it.toFloat() / 100f },
        disableClose
    )

    override fun openWebStoriesList(
        urls: List<OutMessage.OpenStoriesList.StoryUrl>,
        from: String,
        token: String?,
        navigationReason: NavigationReason
    ) {
        // The list opens only when every story URL passes the security check
        val uncheckedUrls = urls.map { it.url }.filter {
            // filter runs the check on every URL rather than stopping at the first failure, so the
            // checker sees each one.
            !urlSecurityChecker.check(it, navigationReason, WebViewType.STORIES)
        }
        // An empty URL list has nothing to fail, so it still opens an empty list.
        if (uncheckedUrls.isNotEmpty()) {
            return
        } else {
            presenterScope().launch {
                val config = googleBillingConfigInteractor.getConfig()
                view.openStoriesList(urls, token, from, config)
            }
        }
    }

    override fun openWebStoriesView(
        url: String,
        data: String?,
        from: String,
        token: String?,
        storyId: String?,
        navigationReason: NavigationReason
    ) {
        checkUrlAndOpen(url, urlSecurityChecker, WebViewType.STORIES, navigationReason) {
            presenterScope().launch {
                val config = googleBillingConfigInteractor.getConfig()
                // The same non-waiting read as in openSmartWebView.
                val plusHomeState = homeStateFlow.value ?: PlusHomeState.DEFAULT
                view.openStoriesView(
                    url = url,
                    data = data,
                    token = token,
                    from = from,
                    storyId = storyId,
                    state = plusHomeState,
                    googleBillingParameters = config
                )
            }
            true
        }
    }

    /**
     * Closes the view directly, with no check and no coroutine.
     */
    override fun close() {
        view.close()
    }

    /**
     * A non-null state releases any openWebView or openPlusHomeWebView coroutines still waiting on
     * the flow, and null does not. The flow keeps only the latest value, and setting an equal
     * value emits nothing new.
     */
    public fun updateState(state: PlusHomeState?) {
        homeStateFlow.value = state
    }

    internal fun openWebView(
        deeplink: String,
        deeplinkWebViewType: DeeplinkWebViewType,
        from: String,
        place: String?
    ) {
        // The billing config is fetched before the wait on home state. A deep link that arrives
        // early therefore holds its config and stays suspended for as long as no non-null state
        // has been set.
        presenterScope().launch {
            val googleBillingParameters = googleBillingConfigInteractor.getConfig()
            val loadedState = homeStateFlow.filterNotNull().first()

            val uri = deeplink.toUri()
            // get_message is read once and passed to the home, story and smart branches. It is
            // null when the deep link lacks it.
            val getMessage = uri.getQueryParameter("get_message")

            when (deeplinkWebViewType) {
                DeeplinkWebViewType.HOME -> {
                    view.openHomeWebView(
                        getMessage = getMessage,
                        deeplink = deeplink,
                        from = from,
                        place = place,
                        state = loadedState,
                        googleBillingParameters = googleBillingParameters,
                        webViewOpener = this@PlusViewContainerPresenter
                    )
                }
                // The story id comes from the shortcut-id query parameter. No separate story URL
                // is passed, only the full deeplink.
                DeeplinkWebViewType.STORY -> {
                    val shortcutId = uri.getQueryParameter("shortcut-id")
                    view.openStoriesView(
                        storyId = shortcutId,
                        getMessage = getMessage,
                        from = from,
                        place = place,
                        deeplink = deeplink,
                        state = loadedState,
                        googleBillingParameters = googleBillingParameters
                    )
                }
                // Same as HOME except that forceBuyPlus is set.
                DeeplinkWebViewType.HOME_FORCE_BUY_PLUS -> {
                    view.openHomeWebView(
                        getMessage = getMessage,
                        deeplink = deeplink,
                        forceBuyPlus = true,
                        from = from,
                        place = place,
                        state = loadedState,
                        googleBillingParameters = googleBillingParameters,
                        webViewOpener = this@PlusViewContainerPresenter
                    )
                }
                DeeplinkWebViewType.SMART -> {
                    // The broadcast id becomes the smart page's screenId, and the whole uri string
                    // is passed as deeplink.
                    val storyId = uri.getQueryParameter("plus-smart-broadcast-id")
                    // disableClose falls back to false when the parameter is absent, whereas on
                    // the bridge path a null can pass through to the options.
                    val modalViewOptions = createModalOptions(
                        getSdkFlags(),
                        modalViewHeight = ModalViewHeight.parse(uri),
                        shadowAlpha = uri.parseShadowAlpha(),
                        disableClose = uri.getBooleanQueryParameter("disableClose", false)
                    )
                    // url is null here when the deep link has no url parameter and is passed on as
                    // is, while the SIMPLE branch turns a missing url into an empty string.
                    view.openSmartWebView(
                        url = uri.getQueryParameter("url"),
                        deeplink = uri.toString(),
                        screenId = storyId,
                        getMessage = getMessage,
                        format = uri.parseOpenFormat(),
                        place = place,
                        from = from,
                        state = loadedState,
                        googleBillingParameters = googleBillingParameters,
                        webViewOpener = this@PlusViewContainerPresenter,
                        options = uri.parseToolbarOptions(),
                        modalViewOptions = modalViewOptions
                    )
                }
                DeeplinkWebViewType.SIMPLE -> {
                    // needAuthorization is always true for deep-link simple pages, whereas bridge
                    // requests pass their own value.
                    view.openSimpleWebView(
                        url = uri.getQueryParameter("url").orEmpty(),
                        needAuthorization = true,
                        from = from,
                        options = uri.parseToolbarOptions(),
                        format = uri.parseOpenFormat(),
                        googleBillingParameters = googleBillingParameters
                    )
                }
                // Service info uses neither the uri nor the state, yet it still waits for both the
                // config and the state above.
                DeeplinkWebViewType.SERVICE_INFO -> {
                    view.openServiceInfo()
                }
                else -> {
                    // no-op
                }
            }
        }
    }

    /**
     * Opens the home page from the given values without parsing a deeplink. Like openWebView, it
     * waits for a non-null home state.
     */
    internal fun openPlusHomeWebView(from: String?, message: String?, place: String?, deeplink: String?) {
        presenterScope().launch {
            val googleBillingParameters = googleBillingConfigInteractor.getConfig()
            val state = homeStateFlow.filterNotNull().first()
            view.openHomeWebView(
                getMessage = message,
                deeplink = deeplink,
                from = from,
                place = place,
                state = state,
                googleBillingParameters = googleBillingParameters,
                webViewOpener = this@PlusViewContainerPresenter
            )
        }
    }
}
