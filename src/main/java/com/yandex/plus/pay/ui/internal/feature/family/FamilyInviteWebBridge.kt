package com.yandex.plus.pay.ui.internal.feature.family

import com.yandex.plus.home.webview.WebViewErrorListener

/** The family page that fails to load is passed over: the screen goes on as its skip does. */
internal class FamilyInviteWebBridge(private val fragment: FamilyInviteFragment) : WebViewErrorListener {

    override fun onReceivedError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String) = onFailed(isMainFrame)

    override fun onReceivedSslError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) = onFailed(isMainFrame)

    override fun onReceivedHttpError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) = onFailed(isMainFrame)

    private fun onFailed(isMainFrame: Boolean) {
        if (isMainFrame) fragment.inviteViewModel.onSkip()
    }
}
