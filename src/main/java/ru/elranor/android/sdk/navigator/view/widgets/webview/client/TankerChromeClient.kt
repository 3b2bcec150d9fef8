package ru.elranor.android.sdk.navigator.view.widgets.webview.client

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import web.DefaultWebChromeClient

/**
 * The web view's chrome client for a screen: a page's file input opens the system chooser through
 * activityResultCallback and gets the picked files back in handleActivityResult; a page's location
 * request asks the screen for the location permission through permissionsCallback.
 */
open class TankerChromeClient(context: Context) : DefaultWebChromeClient(context) {

    var activityResultCallback: (Intent, Int) -> Boolean = OnActivityResultIgnored
    var permissionsCallback: (Array<String>, Int) -> Boolean = OnPermissionsResultIgnored

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onShowFileChooser(
        webView: WebView,
        callback: ValueCallback<Array<Uri>>,
        params: FileChooserParams
    ): Boolean {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = callback
        val started = activityResultCallback(params.createIntent(), REQUEST_FILE_CHOOSER)
        if (!started) {
            filePathCallback = null
            callback.onReceiveValue(null)
        }
        return started
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        permissionsCallback(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != REQUEST_FILE_CHOOSER) return
        filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
        filePathCallback = null
    }

    private companion object {
        const val REQUEST_FILE_CHOOSER = 4001
        const val REQUEST_LOCATION = 4002
    }
}
