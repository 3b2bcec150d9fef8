/*
 * Holds a URL and the request headers to send with it as a Serializable value, and treats two
 * configs as equal when both fields match.
 */
package ru.elranor.android.sdk.navigator.view.widgets.webview

import java.io.Serializable

class CoreWebViewConfig(val url: String, val headers: Map<String, String>): Serializable {

    override fun toString(): String {
        return "CoreWebViewConfig(url=$url, headers=$headers)"
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes instead of using is, so an instance of a subclass never
        // equals a base instance.
        if (javaClass != other?.javaClass) return false

        other as CoreWebViewConfig

        if (url != other.url) return false
        if (headers != other.headers) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + headers.hashCode()
        return result
    }


}
