/*
 * Puts the slab back into a loading state, hiding the error layout and showing progress, before
 * reloading the web view.
 */
package com.yandex.passport.internal.ui.common.web

import android.view.View

/**
 * Reload on click functionality
 */
internal suspend fun WebViewSlab.reloadWebView(webViewClient: WebClient, webViewUi: WebViewUi) {
    webViewClient.isLoading = false
    with(state.ui) {
        errorLayout.visibility = View.GONE
        progressBar.setVisibility(View.VISIBLE)
        // The state flag decides whether the web view is shown during the reload.
        if (state.hideWebView) {
            webView.setVisibility(View.GONE)
        } else {
            webView.setVisibility(View.VISIBLE)
        }
    }
    webViewUi.webView.reload()
}
