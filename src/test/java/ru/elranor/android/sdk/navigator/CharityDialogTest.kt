/*
 * Checks web pages shown in bottom sheets. Each test uses a signed-in app whose station server can
 * offer a help-nearby landing. A test opens the map screen's side menu row, the wallet by link, or
 * the main activity by a landing link. It then waits for the matching dialog fragment's web view
 * and reads its last loaded URL through the Robolectric shadow. The charity page must also carry
 * the user's token as a bearer authorization header.
 */
package ru.elranor.android.sdk.navigator

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.HelpNearbyViewHolder
import ru.elranor.android.sdk.navigator.view.views.charity.CharityFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.web.TankerBottomWebDialogFragment
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebView as SdkWebView
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.elranor.android.sdk.navigator.view.views.wallet.WalletActivity
import ru.yandex.mobile.gasstations.openFromTheLink
import ru.yandex.mobile.gasstations.tapInTheMenu
import ru.yandex.mobile.gasstations.view.main.MainActivity

/**
 * Web pages in bottom sheets over the map screen: the side menu's charity row (and the wallet's charity link) opens its page
 * with the user's token; the app's landing link opens its page.
 */
@RunWith(RobolectricTestRunner::class)
class CharityDialogTest {

    /**
     * A new signed-in app for each test instance, closed after each test.
     */
    private val signedIn = SignedInApp()

    @After
    fun tearDown() = signedIn.close()

    /**
     * The landing is stored for the signed-in token and marked available.
     */
    private fun putHelpNearby() = signedIn.station.putHelpNearby(signedIn.token, JsonParser.parseString(
        """{"isAvailable": true, "landingUrl": "https://charity.example/help", "title": "Help nearby"}""").asJsonObject)

    @Test
    fun charityPageOpensWithTheUsersToken() {
        putHelpNearby()
        // Taps the side menu row whose view holder is the help-nearby one, and answers the main
        // activity.
        val main = tapInTheMenu { it is HelpNearbyViewHolder }

        // Null until the charity fragment exists and has its view.
        fun page() = main.supportFragmentManager.fragments.filterIsInstance<CharityFragmentDialog>().firstOrNull()?.view?.findViewById<WebView>(R.id.webView)
        waitFor { page() != null }
        val web = shadowOf(page())
        assertEquals("https://charity.example/help", web.lastLoadedUrl)
        // The header the page was loaded with carries the token as a bearer value.
        assertEquals("Bearer ${signedIn.token}", web.lastAdditionalHttpHeaders["X-YaTaxi-Authorization"])
    }

    @Test
    fun theWalletsCharityLinkOpensTheCharityPageOfTheUsersWallet() {
        putHelpNearby()
        // The wallet is opened from its charity link, which opens the same charity page.
        val link = openFromTheLink("yandexgasstations://wallet/charity", WalletActivity::class.java)
        val wallet = Robolectric.buildActivity(WalletActivity::class.java, link).setup().get()
        fun page() = wallet.supportFragmentManager.fragments.filterIsInstance<CharityFragmentDialog>().firstOrNull()?.view?.findViewById<WebView>(R.id.webView)
        waitFor { page() != null }
        assertEquals("https://charity.example/help", shadowOf(page()).lastLoadedUrl)
    }

    @Test
    fun theLandingLinkOpensItsPage() {
        // The url parameter is percent-encoded in the link and must be loaded decoded.
        val link = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .setData(Uri.parse("yandexgasstations://landing?url=https%3A%2F%2Ffuel.example%2Fpromo"))
        val main = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        // The landing sheet uses the SDK's own web view under its internal id.
        fun page() = main.supportFragmentManager.fragments.filterIsInstance<TankerBottomWebDialogFragment>().firstOrNull()?.view
            ?.findViewById<SdkWebView>(R.id.tankerWebViewInternal)
        waitFor { page() != null }
        assertEquals("https://fuel.example/promo", shadowOf(page()).lastLoadedUrl)
    }
}
