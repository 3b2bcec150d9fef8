/*
 * Declares what the home container's host can ask of it beyond the web view container view its
 * presenter drives. That covers a flow of home events, closing a simple web view, and opening the
 * home, standalone, deeplink, stories list, smart web view and stories pages. The home, stories
 * list, smart web view and stories openings each carry a from source and the Google billing
 * config.
 */
package containerapi

import billing.GoogleBillingConfig
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.toolbar.ToolbarOptions
import homeevent.HomeEvent
import kotlinx.coroutines.flow.Flow
import modal.ModalViewOptions
import router.StoriesNavigator
import webcontainer.WebViewContainerView
import webviewpaddings.WebViewPaddings

/** The home container as its host opens pages in it; its presenter drives it as a [WebViewContainerView]. */
interface ViewContainerParams : WebViewContainerView {
    /**
     * A var, so the host can replace the home events flow.
     */
    var homeEvent: Flow<HomeEvent>

    fun closeSimpleWebView()

    fun openPlusHomeWebView(
        deeplink: String?,
        webStoriesRouter: StoriesNavigator,
        from: String,
        message: String?,
        place: String?,
        forceBuyPlus: Boolean,
        paddings: WebViewPaddings,
        googleBillingConfig: GoogleBillingConfig
    )

    /**
     * Unlike the home and stories openings, it takes no source, paddings or billing config, and
     * url may be null.
     */
    fun openStandalone(url: String?, message: String?)

    fun openDeeplink(url: String, message: String?)

    fun openWebStoriesList(
        urls: List<OutMessage.OpenStoriesList.StoryUrl>,
        token: String?,
        from: String,
        googleBillingConfig: GoogleBillingConfig
    )

    /**
     * The widest opening: it adds the requested format, screen id, toolbar options and modal
     * options to the common arguments. Both url and deeplink may be null.
     */
    fun openSmartWebView(
        url: String?,
        deeplink: String?,
        from: String,
        message: String?,
        webStoriesRouter: StoriesNavigator,
        requestedFormat: WebViewOpenFormat?,
        screenId: String?,
        place: String?,
        paddings: WebViewPaddings,
        toolbarOptions: ToolbarOptions,
        modalViewOptions: ModalViewOptions,
        googleBillingConfig: GoogleBillingConfig
    )

    fun openWebStoriesView(
        url: String?,
        data: String?,
        token: String?,
        deeplink: String?,
        from: String,
        storyId: String?,
        message: String?,
        place: String?,
        paddings: WebViewPaddings,
        googleBillingConfig: GoogleBillingConfig
    )
}
