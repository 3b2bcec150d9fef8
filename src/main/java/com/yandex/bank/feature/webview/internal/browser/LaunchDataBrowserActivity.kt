/*
 * Takes a redirect uri from its intent data and cancels LaunchBrowserActivity's pending fallback
 * through the shared companion reference. It then forwards the uri as the "uri" extra to
 * LaunchBrowserActivity and finishes.
 */
package com.yandex.bank.feature.webview.internal.browser

import android.app.Activity
import android.content.Intent
import android.os.Bundle

internal class LaunchDataBrowserActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        LaunchBrowserActivity.pendingRedirect?.get()?.let { LaunchBrowserActivity.mainHandler.removeCallbacks(it) }
        LaunchBrowserActivity.pendingRedirect = null

        super.onCreate(savedInstanceState)
        Intent(this, LaunchBrowserActivity::class.java).apply {
            putExtra("uri", intent.data)
            startActivity(this)
        }
        finish()
    }
}
