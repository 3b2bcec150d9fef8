/*
 * Base for screens that show web content. It builds a full-screen WebViewWrapper as the content
 * view and attaches a TankerChromeClient. The client's callbacks are wired to
 * startActivityForResult and requestPermissions, and activity results are passed back to it. Back
 * and up both step through the page history before leaving. These handlers are final, so
 * subclasses cannot change them.
 */
package ru.elranor.android.sdk.navigator.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import base.BaseActivity
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebView
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebViewWrapper
import ru.elranor.android.sdk.navigator.view.widgets.webview.client.TankerChromeClient
import ru.yandex.mobile.gasstations.R

abstract class WebActivity : BaseActivity() {

    /**
     * Created on first use in onCreate, where the client and its callbacks are set up.
     */
    private val chromeClient by lazy { TankerChromeClient(this) }
    internal val webViewWrapper by lazy {
        WebViewWrapper(this, null).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()

        setContentView(webViewWrapper)

        webViewWrapper.setWebChromeClient(chromeClient)

        // The client launches intents through this callback, and their results return to it
        // through onActivityResult below.
        chromeClient.activityResultCallback = { intent, requestCode ->
            startActivityForResult(intent, requestCode)
            true
        }

        chromeClient.permissionsCallback = { permissions, requestCode ->
            requestPermissions(permissions, requestCode)
            true
        }
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Routes up to the back logic, so it also steps back through web history first.
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    @Suppress("Deprecation")
    final override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        chromeClient.handleActivityResult(requestCode, resultCode, intent)
    }

    final override fun onBackPressed() {
        // goBack is called on the inner view with id tankerWebViewInternal rather than on the
        // wrapper. The activity closes only when there is no page to return to.
        if (webViewWrapper.getCanGoBack()) {
            webViewWrapper.findViewById<WebView>(R.id.tankerWebViewInternal).goBack()
            return
        }

        super.onBackPressed()
    }

}
