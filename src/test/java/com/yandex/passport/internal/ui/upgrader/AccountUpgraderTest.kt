/*
 * Starts the account upgrader through the SDK's screen intent and follows it into the completion
 * page it opens. open checks that the intent resolves to AccountUpgraderActivity, then starts it.
 * openPage waits for the upgrader to start StandaloneSlothActivity for a result, and starts that
 * page itself. finish waits for the page to end and hands its result back to the upgrader by hand,
 * then reads the upgrader's own result. For an account the device does not hold, the upgrader
 * finishes on its own with an error outcome.
 */
package com.yandex.passport.internal.ui.upgrader

import android.app.Activity
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.core.os.bundleOf
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.api.PassportUid
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.entities.toUid
import com.yandex.passport.internal.impl.IntentFactory
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.signInNew
import com.yandex.passport.internal.ui.AccountUpgraderActivity
import com.yandex.passport.internal.ui.UpgraderExtras
import com.yandex.passport.internal.ui.sloth.StandaloneSlothActivity
import com.yandex.passport.internal.waitFor
import com.yandex.passport.internal.loadedWebView
import com.yandex.passport.internal.postToPage
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.yandex.passport.internal.SignInServerRule

/**
 * The SDK's account-upgrade intent opens the account's completion page in a web session, whose end is the upgrade's result.
 * The app opens no such screen: the test opens it by its contract, under the app's own start.
 */
@RunWith(RobolectricTestRunner::class)
class AccountUpgraderTest {

    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theFinishedCompletionPageSignsTheAccountInAgainWithThePagesSession() {
        // is_complete=false signs in an account that still needs completing, which is what the
        // upgrader opens a page for.
        val uid = signInNew(server, "lite", mapOf("is_complete" to false))
        val upgrader = open(uid)
        val page = openPage(upgrader)
        // The params are decoded from the page's intent, so the URL checked is the one the
        // upgrader chose; the web view loads it unchanged.
        val url = (page.params.variant as SlothVariant.Account).url
        assertEquals("/profile/upgrade", Uri.parse(url).path)
        assertEquals(url, shadowOf(page.webView).lastLoadedUrl)

        // The page, having completed the account, leaves its web session signed in and finishes.
        CookieManager.getInstance().setCookie(url, "Session_id=${server.openSession("lite")}")
        // The page finishes with the same URL it was opened at, after the session cookie has been
        // set for it.
        page.webView.postToPage("""{"version":1,"message":"finishWithUrl","requestId":"1","data":{"url":"$url"}}""")
        val result = finish(upgrader, page)

        assertEquals(Activity.RESULT_OK, result.first)
        // The upgrader's result extras hold the same account, read back through Uid.fromBundle.
        assertEquals(uid.toUid(), Uid.fromBundle(result.second!!.extras!!))
    }

    /** A closed page refuses the upgrade; an account the device does not hold has no page to open. */
    @Test
    fun aClosedPageRefusesAndAnUnknownAccountFails() {
        val upgrader = open(signInNew(server, "lite", mapOf("is_complete" to false)))
        val page = openPage(upgrader)
        page.webView.postToPage("""{"version":1,"message":"close","requestId":"1","data":null}""")
        // Closing the page passes RESULT_CANCELED through the upgrader.
        assertEquals(Activity.RESULT_CANCELED, finish(upgrader, page).first)

        val unknown = open(PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 404))
        // No page is started here; the upgrader ends by itself.
        waitFor { unknown.isFinishing }
        val failure = PassportUiContracts.parseLoginOutcome(shadowOf(unknown).resultCode, shadowOf(unknown).resultIntent)
        // The outcome's text is the assertion message; the cast fails the test unless the outcome
        // is an Error.
        assertTrue(failure.toString(), (failure as com.yandex.passport.api.LoginOutcome.Error).exception is PassportAccountNotFoundException)
    }

    /**
     * Bundles the started page with the params it was given and its loaded web view.
     */
    private class Page(val activity: StandaloneSlothActivity, val params: SlothParams, val webView: WebView)

    private fun open(uid: PassportUid): AccountUpgraderActivity {
        /**
         * The upgrader is reached by the screen name "ACCOUNT_UPGRADE", with its extras stored
         * under key-upgrader-extras.
         */
        val intent = IntentFactory(context).createScreenIntent(
            context, "ACCOUNT_UPGRADE", bundleOf("key-upgrader-extras" to UpgraderExtras(uid.toUid(), PassportTheme.LIGHT)),
        )
        /**
         * This fails if the manifest does not route the screen intent to the upgrader.
         */
        assertEquals(AccountUpgraderActivity::class.java.name, context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(AccountUpgraderActivity::class.java, intent).setup().get()
    }

    private fun openPage(upgrader: AccountUpgraderActivity): Page {
        // Peeking leaves the started intent queued, so finish can still take it with
        // nextStartedActivityForResult.
        waitFor { shadowOf(upgrader).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(upgrader).peekNextStartedActivityForResult().intent
        val activity = Robolectric.buildActivity(StandaloneSlothActivity::class.java, intent).setup().get()
        // extras!! fails the test if the upgrader started the page without extras.
        return Page(activity, SlothParams.from(intent.extras!!), activity.loadedWebView())
    }

    /** Waits for the page to end, hands its answer to the upgrader, and answers the upgrader's result. */
    private fun finish(upgrader: AccountUpgraderActivity, page: Page): Pair<Int, android.content.Intent?> {
        waitFor { page.activity.isFinishing }
        val started = shadowOf(upgrader).nextStartedActivityForResult
        // Robolectric does not pass results between activities, so the page's code and intent are
        // delivered against the intent the upgrader started.
        shadowOf(upgrader).receiveResult(started.intent, shadowOf(page.activity).resultCode, shadowOf(page.activity).resultIntent)
        waitFor { upgrader.isFinishing }
        // Answers the upgrader's code and intent; the intent may be null.
        return shadowOf(upgrader).resultCode to shadowOf(upgrader).resultIntent
    }
}
