/*
 * Checks the redirect deep link. Signed in, it launches the browser activity on the sign-in
 * server's session link, with the target page as retpath. Signed out, it opens the link's fallback
 * screen instead. The browser launch is seen through Robolectric's record of started activities.
 */
package com.yandex.bank.feature.redirect

import android.net.Uri
import com.yandex.bank.feature.about.internal.presentation.AboutFragment
import com.yandex.bank.feature.webview.internal.browser.LaunchBrowserActivity
import com.yandex.bank.sdk.BankSdkTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RedirectUrlFragmentTest {

    private val host = BankSdkTestHost()

    /**
     * The page is URL-encoded into the redirect's url parameter. The test then checks that the
     * same page comes back as the retpath query value.
     */
    private val page = "https://acmefin.example/bonus"

    @After
    fun tearDown() = host.close()

    @Test
    fun signedInRedirectOpensThePageThroughTheAccountsSignInLink() {
        host.open("bank://screen.open/redirect?auth=yandex&url=" + Uri.encode(page))

        // Peeking leaves the intent in place. The next line then takes it, so each launch is read
        // once.
        host.idleUntil { shadowOf(host.activity).peekNextStartedActivity() != null }
        val browser = shadowOf(host.activity).nextStartedActivity
        assertEquals(LaunchBrowserActivity::class.java.name, browser.component?.className)
        // The launched URL must start with the sign-in server's session path and a track_id, so
        // the page is reached through a sign-in session and not opened directly.
        assertTrue(browser.data.toString().startsWith(host.signInServer.url + "auth/session/?track_id="))
        assertEquals(page, browser.data!!.getQueryParameter("retpath"))
    }

    @Test
    fun redirectWithoutAnAccountOpensItsFallback() {
        host.signOut()
        // The fallback is itself a deep link, encoded so that its own slashes and colon stay
        // inside the fallback parameter.
        host.open("bank://screen.open/redirect?auth=yandex&url=" + Uri.encode(page) +
            "&fallback=" + Uri.encode("bank://screen.open/about"))

        host.idleUntil { host.screen() is AboutFragment }
    }
}
