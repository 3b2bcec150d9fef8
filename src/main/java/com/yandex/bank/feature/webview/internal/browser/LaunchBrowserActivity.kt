/*
 * Opens the intent's URI in a Custom Tab and reports the outcome to the caller as the activity
 * result. A redirect arriving through onNewIntent returns RESULT_OK with that uri. Having no
 * browser returns RESULT_CANCELED, as does a new intent without a uri. Otherwise a plain RESULT_OK
 * comes from fallbackTask, which a later resume posts on the shared main handler. The companion's
 * pendingRedirect lets LaunchDataBrowserActivity cancel that task before forwarding a redirect.
 */
package com.yandex.bank.feature.webview.internal.browser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import java.lang.ref.WeakReference
import tracing.Tracer

internal class LaunchBrowserActivity : AppCompatActivity() {

    // Posted on resume; removed again by onPause, onNewIntent and LaunchDataBrowserActivity.
    private val fallbackTask = Runnable {
        setResult(Activity.RESULT_OK)
        pendingRedirect = null
        finish()
    }

    /**
     * Set only after a successful launch, so the resume that directly follows onCreate is skipped
     * instead of posting the fallback.
     */
    private var browserJustLaunched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation with saved state nothing is relaunched and browserJustLaunched stays
        // false.
        if (savedInstanceState == null) {
            val uri = intent.data
            if (uri == null) {
                finish()
                return
            }
            Tracer.log("LaunchBrowserActivity launch uri $uri")
            val builder = CustomTabsIntent.Builder()
            try {
                builder.build()
                    .launchUrl(this, uri)
                browserJustLaunched = true
            } catch (e: ActivityNotFoundException) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Cancels the fallback so it cannot overwrite this result with a uri-less RESULT_OK.
        mainHandler.removeCallbacks(fallbackTask)
        // The "uri" key matches the extra written by LaunchDataBrowserActivity.
        intent.getParcelableExtra<Uri>("uri")
            ?.let { uri ->
                setResult(Activity.RESULT_OK, Intent().apply { data = uri })
            } ?: run {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    override fun onPause() {
        pendingRedirect = null
        mainHandler.removeCallbacks(fallbackTask)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (browserJustLaunched) {
            browserJustLaunched = false
            return
        }
        // Only a weak reference is shared through the companion, so another activity can remove
        // this task from the handler.
        pendingRedirect = WeakReference(fallbackTask)
        mainHandler.post(fallbackTask)
    }

    companion object {

        val mainHandler = Handler(Looper.getMainLooper())
        var pendingRedirect: WeakReference<Runnable>? = null
    }
}
