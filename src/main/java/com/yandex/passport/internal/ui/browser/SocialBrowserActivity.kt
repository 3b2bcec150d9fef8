package com.yandex.passport.internal.ui.browser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle

/**
 * Opens a sign-in page in the browser ([BrowserUtil.createSocialBrowserIntent]) and hands back the
 * address the page returns to: the app's social scheme ([BrowserUtil.getSocialBrowserScheme]) brings
 * it here. Coming back without it cancels.
 */
class SocialBrowserActivity : Activity() {

    private var browserOpened = false
    private var resumedBefore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        browserOpened = savedInstanceState?.getBoolean(KEY_OPENED) ?: false
        resumedBefore = browserOpened
        if (browserOpened) return
        val view = Intent(Intent.ACTION_VIEW, intent.data)
        val target = intent.getStringExtra("target-package-name")
        if (target != null && !intent.getBooleanExtra("skip-setting-target-package-name", false)) view.setPackage(target)
        try {
            startActivity(view)
            browserOpened = true
        } catch (e: ActivityNotFoundException) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setResult(Activity.RESULT_OK, Intent().setData(intent.data))
        finish()
    }

    /** The first resume follows the start; a later one without the page's address is the user coming back. */
    override fun onResume() {
        super.onResume()
        if (resumedBefore && !isFinishing) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        resumedBefore = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_OPENED, browserOpened)
    }

    private companion object {
        const val KEY_OPENED = "browser-opened"
    }
}
