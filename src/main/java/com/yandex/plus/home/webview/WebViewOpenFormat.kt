/*
 * Names how a web view is opened and parses that choice from text.
 */
package com.yandex.plus.home.webview

public enum class WebViewOpenFormat {
    FULL,
    CARD;

    public companion object {
        private const val WEB_VIEW_OPEN_FORMAT_FULL = "full"
        private const val WEB_VIEW_OPEN_FORMAT_CARD = "card"

        /**
         * Matching ignores case, so "Card" gives CARD. Null or any other string gives null.
         */
        public fun parse(value: String?): WebViewOpenFormat? {
            return when (value?.lowercase()) {
                WEB_VIEW_OPEN_FORMAT_FULL -> FULL
                WEB_VIEW_OPEN_FORMAT_CARD -> CARD
                else -> null
            }
        }
    }
}
