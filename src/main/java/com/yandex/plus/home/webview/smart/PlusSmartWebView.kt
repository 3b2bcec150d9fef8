package com.yandex.plus.home.webview.smart

import android.content.Context
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.webview.WebPageView
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.toolbar.ToolbarOptions
import com.yandex.plus.ui.core.gradient.ResourcesProvider
import com.yandex.plus.home.api.IconLoader
import serviceinfoclick.ServiceInfoClickHandler

/** A "smart" page over the home ([WebPageView]). */
internal class PlusSmartWebView(
    context: Context,
    onBackPressedCallback: () -> Boolean,
    closeCallback: () -> Unit,
    presenter: PlusSmartWebPresenter,
    activityLifecycle: ActivityLifecycle,
    imageLoader: IconLoader,
    showServiceInfo: () -> Unit,
    getLanguage: () -> String,
    getSdkFlags: () -> PlusSdkFlags,
    webCacheProvider: Any?,
    openFormat: WebViewOpenFormat,
    resourcesProvider: ResourcesProvider,
    toolbarOptions: ToolbarOptions,
    displaySettings: Any?,
    clickHandler: ServiceInfoClickHandler,
    sslErrorHandler: SslErrorResolver,
) : WebPageView(context, presenter, closeCallback, sslErrorHandler, getSdkFlags)
