/*
 * Shows the user agreement in a web view with DOM storage, JavaScript and automatic window opening
 * enabled, and loads a URL from string resources. The up arrow closes the screen.
 */
package ru.elranor.android.sdk.navigator.view.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import base.BaseActivity
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebViewWrapper
import ru.yandex.mobile.gasstations.R

/**
 * Экран с пользовательским соглашением.
 */
internal class TermsActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.tanker_activity_terms)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()

        // The settings are applied before loadUrl, so the page loads with JavaScript and DOM
        // storage already on.
        findViewById<WebViewWrapper>(R.id.webview).getSettings().apply {
            setDomStorageEnabled(true)
            setJavaScriptEnabled(true)
            setJavaScriptCanOpenWindowsAutomatically(true)
        }

        findViewById<WebViewWrapper>(R.id.webview).loadUrl(getString(R.string.url_tems))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
