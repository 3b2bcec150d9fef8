/*
 * Shows one web page of the SDK in a bare web view with JavaScript on. createIntent puts the web
 * case's own parameters, the environment, the theme and the case name into the intent's extras.
 * onCreate insists on those extras and url rebuilds the address from them, so both sides must use
 * the same keys. The environment picks the frontend base address, and the theme becomes a query
 * parameter of the page opened after sign-in.
 */
package com.yandex.passport.internal.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.BaseUrlDispatcher
import com.yandex.passport.internal.ui.util.ThemeUtils
import com.yandex.passport.internal.ui.webview.webcases.WebCaseFactory
import com.yandex.passport.internal.ui.webview.webcases.WebCaseType
import java.net.URLEncoder

/** A web page of the SDK in a web view of its own: the page of a [WebCaseType], in its theme. */
internal class WebViewActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = checkNotNull(intent.extras) { "no extras data" }
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps the pages the site navigates to inside this web view rather
        // than handing them to another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(url(extras))
    }

    private fun url(extras: Bundle): String {
        val frontend = BaseUrlDispatcher(this).frontendUrl(Environment.from(extras.getInt(KEY_ENVIRONMENT)), null).toString()
        // A missing theme or case name fails on !!, and an unknown one fails in valueOf.
        val theme = ThemeUtils.toQueryParameter(PassportTheme.valueOf(extras.getString(KEY_THEME)!!))
        // The return address is URL-encoded so that its own query, such as ?theme=dark, stays
        // inside retpath instead of becoming a parameter of the session address.
        return when (WebCaseType.valueOf(extras.getString(KEY_WEB_CASE)!!)) {
            // The track's web session signs in as the account, then the password page opens.
            WebCaseType.CHANGE_PASSWORD -> "$frontend/auth/session/?track_id=${extras.getString(WebCaseFactory.KEY_TRACK)}&retpath=" +
                URLEncoder.encode("$frontend/profile/password?theme=$theme", "UTF-8")
        }
    }

    companion object {
        private const val KEY_ENVIRONMENT = "environment"
        private const val KEY_THEME = "theme"
        private const val KEY_WEB_CASE = "web-case"

        /**
         * The web case parameters are added first, so the three keys added after them win if
         * webCaseParams holds the same keys.
         */
        fun createIntent(environment: Environment, context: Context, theme: PassportTheme, webCase: WebCaseType, webCaseParams: Bundle): Intent =
            Intent(context, WebViewActivity::class.java)
                .putExtras(webCaseParams)
                .putExtra(KEY_ENVIRONMENT, environment.integer)
                .putExtra(KEY_THEME, theme.name)
                .putExtra(KEY_WEB_CASE, webCase.name)
    }
}
