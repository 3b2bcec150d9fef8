/*
 * Passes its presenter, hideWidgetCallback as the close callback, RefuseSslErrors as the SSL
 * resolver and backPressCallback to WebPageView. backPressCallback sits in the slot where
 * PlusSmartWebView passes its getSdkFlags. All other constructor arguments stay in the
 * constructor.
 */
package com.yandex.plus.home.webview.stories

import accessibility.AccessibilityFocusController
import android.content.Context
import animation.PlusHomeLogger
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.webview.WebPageView
import com.yandex.plus.ui.core.gradient.ResourcesProvider
import com.yandex.plus.ui.core.theme.PlusTheme
import serviceinfo.DeviceIds
import serviceinfodata.ServiceInfoProvider
import storyactions.StoriesActionHandlers
import storydialog.StoriesDialogParams

/** A story page over the home ([WebPageView]); a page with a certificate error is not loaded. */
internal class WebStoriesView(
    context: Context,
    presenter: WebStoriesPresenter,
    lifecycle: ActivityLifecycle,
    accessibilityFocusController: AccessibilityFocusController,
    hideWidgetCallback: () -> Unit,
    backPressCallback: () -> PlusSdkFlags,
    getSelectedCardId: () -> String?,
    onOpenServiceInfo: () -> Unit,
    startForResultManager: ActivityLifecycle,
    isFullScreenWidget: Boolean,
    theme: PlusTheme,
    actionHandlers: StoriesActionHandlers,
    stringsResolver: ResourcesProvider,
    storiesDialogParams: StoriesDialogParams,
    viewVisibilityAnimator: PlusHomeLogger,
    brandType: PlusSdkBrandType,
) : WebPageView(context, presenter, hideWidgetCallback, RefuseSslErrors, backPressCallback), ServiceInfoProvider {

    /**
     * Story pages give no device ids.
     */
    override fun getServiceInfo(): DeviceIds? = null

    /**
     * A single stateless object, so every story view shares the same resolver.
     */
    private object RefuseSslErrors : SslErrorResolver {
        /**
         * Cancelling the handler makes the WebView drop the request that hit the certificate
         * error; no user choice is offered.
         */
        override fun resolve(handler: android.webkit.SslErrorHandler, error: android.net.http.SslError): Boolean {
            handler.cancel()
            return false
        }
    }
}
