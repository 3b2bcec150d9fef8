/*
 * Lists the purchase methods the bridge recognises and parses them from strings.
 */
package com.yandex.plus.home.webview.bridge

public enum class PurchaseType {

    HOST,
    DEPRECATED_HOST,
    INAPP,
    NATIVE,
    WEB,
    UNKNOWN;

    companion object {

        /**
         * Uppercases the input before matching, so "web" and "Web" both give WEB. Any string that
         * matches no case gives UNKNOWN instead of throwing.
         */
        fun fromString(method: String): PurchaseType {
            return when (method.uppercase()) {
                "NATIVE" -> NATIVE
                "WEB" -> WEB
                "HOST" -> HOST
                "INAPP" -> INAPP
                "DEPRECATED_HOST" -> DEPRECATED_HOST
                else -> UNKNOWN
            }
        }
    }
}
