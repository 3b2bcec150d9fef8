package com.yandex.plus.home.webview.jsbridge

/** An object added to a web view's page under [name]. */
public interface JsInterface {
    public val name: String
}
