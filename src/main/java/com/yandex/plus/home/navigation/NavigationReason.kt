package com.yandex.plus.home.navigation

import com.yandex.plus.home.webview.resource.WebViewNavigationReason

/**
 * Only the three WEBVIEW_ values in the other direction come from fromWebViewReason.
 */
enum class NavigationReason {

    /** Переход инициирует клиент путем взаимодействия с элементами страницы */
    WEBVIEW_USER_ACTION,

    /** Переход инициирует сервер, страница обрабатывает редирект */
    WEBVIEW_REDIRECT,

    /** Переход инициирует клиент через бридж */
    WEBVIEW_JS_MESSAGE,

    /** Переход произошел по клику на виджет */
    WIDGET_CLICK,

    /** Переход по диплинку */
    DEEPLINK,

    /** Любая другая причина */
    OTHER;

    companion object {

        /**
         * The exhaustive when stops compiling if WebViewNavigationReason gains a value, so each
         * new value needs a mapping here.
         */
        fun fromWebViewReason(webViewNavigationReason: WebViewNavigationReason): NavigationReason {
            return when (webViewNavigationReason) {
                WebViewNavigationReason.OTHER -> OTHER
                WebViewNavigationReason.REDIRECT -> WEBVIEW_REDIRECT
                WebViewNavigationReason.USER_ACTION -> WEBVIEW_USER_ACTION
            }
        }
    }
}
