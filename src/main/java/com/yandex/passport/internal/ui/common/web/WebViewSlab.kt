/*
 * Hosts a WebView whose client hands each navigation, page start and load error to a WebCaseNext,
 * so the case decides what the page does. Nothing shows until load runs, since load both turns on
 * JavaScript and installs the client before loading.
 */
package com.yandex.passport.internal.ui.common.web

import android.app.Activity
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorvivex.darkside.slab.Slab
import viewdsl.ViewRoot

/** A web page of a web case: the case's address loads, and the case decides where the page may go. */
internal class WebViewSlab(activity: Activity) : Slab<Unit>() {
    override val layout = object : ViewRoot<WebView> {
        override val ctx = activity
        override val root = WebView(activity)
    }

    fun load(case: WebCaseNext<*>) {
        val webView = layout.root
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String) = case.shouldOverrideUrl(url)

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = case.onPageStarted(url)

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) =
                case.onError(WebCaseNext.Error.NETWORK)
        }
        // A case with no address still gets its client installed, but no page loads.
        case.url?.let { webView.loadUrl(it) }
    }
}
