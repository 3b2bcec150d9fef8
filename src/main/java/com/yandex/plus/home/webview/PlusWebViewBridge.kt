package com.yandex.plus.home.webview

import com.yandex.plus.home.webview.bridge.OutMessage

/** The host's side of the page's requests. */
public interface PlusWebViewBridge {
    public fun onLogout(outMessage: OutMessage.LogoutRequest, logoutWasProcessed: Boolean)
}
