/*
 * Lists what the presenter can ask of the home's web view container: opening the home page, a
 * simple page, a smart page, a story list or one story, showing service information, and closing.
 * Every open call carries a Google Billing config, and every one except the home page takes a
 * non-null from.
 */
package webcontainer

import billing.GoogleBillingConfig
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.toolbar.ToolbarOptions
import homestate.PlusHomeState
import modal.ModalViewOptions
import opener.WebViewOpener

/** The container of the home's web views, as its presenter drives it. */
interface WebViewContainerView {
    /**
     * To leave forceBuyPlus at its default of false, the arguments after it must be passed by
     * name.
     */
    fun openHomeWebView(
        getMessage: String?,
        deeplink: String?,
        forceBuyPlus: Boolean = false,
        from: String?,
        place: String?,
        state: PlusHomeState,
        googleBillingParameters: GoogleBillingConfig,
        webViewOpener: WebViewOpener
    )

    fun openSimpleWebView(
        url: String,
        needAuthorization: Boolean,
        from: String,
        options: ToolbarOptions?,
        format: WebViewOpenFormat?,
        googleBillingParameters: GoogleBillingConfig
    )

    fun openSmartWebView(
        url: String?,
        from: String,
        format: WebViewOpenFormat?,
        screenId: String?,
        state: PlusHomeState,
        googleBillingParameters: GoogleBillingConfig,
        deeplink: String?,
        getMessage: String?,
        place: String?,
        webViewOpener: WebViewOpener,
        options: ToolbarOptions?,
        modalViewOptions: ModalViewOptions
    )

    fun openStoriesList(
        urls: List<OutMessage.OpenStoriesList.StoryUrl>,
        token: String?,
        from: String,
        googleBillingParameters: GoogleBillingConfig
    )

    /**
     * url, data, token, getMessage, place and deeplink may be left out; from, storyId, state and
     * the billing config may not.
     */
    fun openStoriesView(
        url: String? = null,
        data: String? = null,
        token: String? = null,
        from: String,
        storyId: String?,
        getMessage: String? = null,
        place: String? = null,
        deeplink: String? = null,
        state: PlusHomeState,
        googleBillingParameters: GoogleBillingConfig
    )

    fun openServiceInfo()

    fun close()
}
