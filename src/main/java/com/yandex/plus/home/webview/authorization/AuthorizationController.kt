package com.yandex.plus.home.webview.authorization

/** Gives a link with the signed-in user's authorization added, for opening outside the SDK's pages. */
public interface AuthorizationController {
    public suspend fun getAuthorizedUrl(url: String, typeName: String): String
}
