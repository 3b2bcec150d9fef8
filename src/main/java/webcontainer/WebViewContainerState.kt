/*
 * Implements every WebViewContainerView method with an empty body, so the presenter can keep
 * calling this object instead of checking for null while no container is attached. Being open, it
 * lets a subclass override just the calls it needs and leave the rest doing nothing.
 */
package webcontainer

import billing.GoogleBillingConfig
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.toolbar.ToolbarOptions
import homestate.PlusHomeState
import modal.ModalViewOptions
import opener.WebViewOpener

/** The container's presenter's view while no container is attached: every call is dropped. */
open class WebViewContainerState : WebViewContainerView {
    /**
     * Defaults declared in the interface, such as forceBuyPlus = false, still apply to callers,
     * since an override cannot declare its own.
     */
    override fun openHomeWebView(
        getMessage: String?, deeplink: String?, forceBuyPlus: Boolean, from: String?, place: String?,
        state: PlusHomeState, googleBillingParameters: GoogleBillingConfig, webViewOpener: WebViewOpener
    ) = Unit

    override fun openSimpleWebView(
        url: String, needAuthorization: Boolean, from: String, options: ToolbarOptions?,
        format: WebViewOpenFormat?, googleBillingParameters: GoogleBillingConfig
    ) = Unit

    override fun openSmartWebView(
        url: String?, from: String, format: WebViewOpenFormat?, screenId: String?, state: PlusHomeState,
        googleBillingParameters: GoogleBillingConfig, deeplink: String?, getMessage: String?, place: String?,
        webViewOpener: WebViewOpener, options: ToolbarOptions?, modalViewOptions: ModalViewOptions
    ) = Unit

    override fun openStoriesList(
        urls: List<OutMessage.OpenStoriesList.StoryUrl>, token: String?, from: String,
        googleBillingParameters: GoogleBillingConfig
    ) = Unit

    override fun openStoriesView(
        url: String?, data: String?, token: String?, from: String, storyId: String?, getMessage: String?,
        place: String?, deeplink: String?, state: PlusHomeState, googleBillingParameters: GoogleBillingConfig
    ) = Unit

    override fun openServiceInfo() = Unit

    /**
     * Close is dropped too, so closing with no container attached has no effect.
     */
    override fun close() = Unit
}
