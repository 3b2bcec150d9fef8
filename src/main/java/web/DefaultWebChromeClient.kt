package web

import android.content.Context
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient

/** The chrome client that the SDK's web view uses unless a screen sets its own: pages may read the location. */
open class DefaultWebChromeClient(protected val context: Context) : WebChromeClient() {
    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        callback.invoke(origin, true, false)
    }
}
