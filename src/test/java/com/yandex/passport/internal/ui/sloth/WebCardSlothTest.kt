/*
 * Runs the account web card against the sign-in server from SignInServerRule. A card opened for an
 * account signed in with signInNew is sized by a setPopupSize message. A later
 * beginChangePasswordFlow message finishes the card and starts WebViewActivity, whose loaded URL
 * is then inspected. A card opened for an account the device lacks shows a dialog instead, and
 * stays open until the page closes it. The result contract is also fed hand-made codes to see
 * which read as Error.
 */
package com.yandex.passport.internal.ui.sloth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.FrameLayout
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.loadedWebView
import com.yandex.passport.internal.postToPage
import com.yandex.passport.internal.signInNew
import com.yandex.passport.internal.ui.sloth.webcard.WebCardSlothActivity
import com.yandex.passport.internal.ui.sloth.webcard.WebCardSlothResult
import com.yandex.passport.internal.ui.webview.WebViewActivity
import com.yandex.passport.internal.waitFor
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import com.yandex.passport.internal.SignInServerRule

/**
 * The web card of an account: its page sizes the card and begins a password change, which opens in the SDK's web view.
 * The app opens no such screen: the test opens it by its contract, under the app's own start.
 */
@RunWith(RobolectricTestRunner::class)
class WebCardSlothTest {

    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()
    private val contract = WebCardSlothActivity.ResultContract()

    @Test
    fun thePageSizesTheCardAndItsPasswordChangeOpensSignedIn() {
        // Signs an account in on the device through the server and answers its uid; the card needs
        // such an account to start a password change.
        val uid = signInNew(server, "driver")
        val card = open(uid)
        val webView = card.loadedWebView()
        // The ChangePassword variant makes the card load its page with mode=change_password.
        assertEquals("change_password", Uri.parse(shadowOf(webView).lastLoadedUrl).getQueryParameter("mode"))

        webView.postToPage("""{"version":1,"message":"setPopupSize","requestId":"1","data":{"position":"top","height":120}}""")
        val slab = webView.parent as FrameLayout
        // The height arrives in dp and lands in pixels: 120 times the density, truncated, so a
        // density of 2.0 gives 240. Each poll advances the main looper 300 ms, so delayed
        // main-thread work can run before the check.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); (slab.layoutParams as FrameLayout.LayoutParams).height == (120 * density()).toInt() }
        assertEquals((120 * density()).toInt(), slab.layoutParams.height)

        webView.postToPage("""{"version":1,"message":"beginChangePasswordFlow","requestId":"2","data":null}""")
        waitFor { card.isFinishing }
        // The card starts the web view plainly, not for a result, so it is taken with
        // nextStartedActivity.
        val started = shadowOf(card).nextStartedActivity
        val page = Robolectric.buildActivity(WebViewActivity::class.java, started).setup().get().loadedWebView()
        val url = Uri.parse(shadowOf(page).lastLoadedUrl)
        // The password change opens through the session path with a track id, and it returns to
        // the password profile page.
        assertEquals("/auth/session/", url.path)
        assertNotNull(url.getQueryParameter("track_id"))
        assertTrue(url.getQueryParameter("retpath")!!.contains("/profile/password"))
    }

    /** A close cancels; a change of an account not on the device fails with the fatal-error dialog; incomplete answers fail. */
    @Test
    fun aCloseCancelsAnUnknownAccountsChangeFailsAndIncompleteAnswersFail() {
        // Uid 404 is not an account on the device.
        val card = open(PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 404))
        val webView = card.loadedWebView()
        webView.postToPage("""{"version":1,"message":"beginChangePasswordFlow","requestId":"1","data":null}""")
        // The dialog opens while the card keeps running, as the next line asserts.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(!card.isFinishing)

        webView.postToPage("""{"version":1,"message":"close","requestId":"2","data":null}""")
        waitFor { card.isFinishing }
        // A close sent after the dialog still ends the card, and its result reads as Cancelled.
        assertEquals(WebCardSlothResult.Cancelled, contract.parseResult(shadowOf(card).resultCode, shadowOf(card).resultIntent))

        // A bare RESULT_CANCELED with no intent reads as Finished, so the Cancelled above depends
        // on what the close puts into its result.
        assertEquals(WebCardSlothResult.Finished, contract.parseResult(Activity.RESULT_CANCELED, null))
        // Code 392 with only a uid, code 42 with only a URL, and code 7 with no intent all read as
        // Error.
        assertTrue(contract.parseResult(392, Intent().putExtra("passport-result-uid", 42L)) is WebCardSlothResult.Error)
        assertTrue(contract.parseResult(42, Intent().putExtra("passport-result-url", "https://fuel.example")) is WebCardSlothResult.Error)
        assertTrue(contract.parseResult(7, null) is WebCardSlothResult.Error)
    }

    private fun open(uid: PassportUid): WebCardSlothActivity {
        val intent = contract.createIntent(context, SlothParams(SlothVariant.ChangePassword(uid)))
        return Robolectric.buildActivity(WebCardSlothActivity::class.java, intent).setup().get()
    }

    /**
     * The system display density turns the page's dp height into the pixel height expected above.
     */
    private fun density() = android.content.res.Resources.getSystem().displayMetrics.density
}
