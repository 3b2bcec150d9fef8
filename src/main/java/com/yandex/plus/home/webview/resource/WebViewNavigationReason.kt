package com.yandex.plus.home.webview.resource

/** Why a web view moved to another page, as the web view client sees it. */
enum class WebViewNavigationReason {
    USER_ACTION,
    REDIRECT,
    OTHER,
}
