/*
 * Opens the user menu through the public UI contract and checks both ways of leaving it. open
 * first asserts that the package manager resolves the contract's intent to UserMenuActivity, then
 * starts it and waits for its web view. Tests post page messages into that web view. Replies to
 * the page show up as JavaScript the web view evaluates. The activity's result code and intent are
 * parsed back through the contract into a Result<Boolean>.
 */
package com.yandex.passport.internal.ui.sloth

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.impl.IntentFactory
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.ui.sloth.menu.UserMenuActivity
import com.yandex.passport.internal.waitFor
import com.yandex.passport.internal.loadedWebView
import com.yandex.passport.internal.postToPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import results.ResultMapper

/**
 * The UI API's user-menu contract opens the account's menu page; the item the page finishes with is the answer.
 * The app opens no such screen: the test opens it by its contract, under the app's own start.
 */
@RunWith(RobolectricTestRunner::class)
class UserMenuTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use builds a fresh contract over a fresh IntentFactory.
     */
    private val contract get() = PassportUiContracts(IntentFactory(context)).showUserMenuContract()
    private val uid = PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 42)

    @Test
    fun theChosenItemIsTheMenusAnswer() {
        val (menu, webView) = open()
        // The page URL carries the menu mode and the account's uid as the decimal text "42".
        val page = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("user_menu", page.getQueryParameter("mode"))
        assertEquals("42", page.getQueryParameter("uid"))

        // A message that is no command goes unanswered; an item without its name is refused on the page; the menu stays.
        webView.postToPage("not a command")
        // Idling the main looper gives any reply time to run; no evaluated script shows that
        // nothing was sent back.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(webView).lastEvaluatedJavascript)
        webView.postToPage("""{"version":1,"message":"finishWithItem","requestId":"1","data":{"target":"x"}}""")
        waitFor { shadowOf(webView).lastEvaluatedJavascript != null }
        // The script is also the assertion message, so a failure shows what was sent. The reply
        // carries requestId 1, matching the request it answers.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript, shadowOf(webView).lastEvaluatedJavascript.contains("\"requestId\":\"1\""))
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("error"))
        // A refused item leaves the menu open.
        assertFalse(menu.isFinishing)

        webView.postToPage("""{"version":1,"message":"finishWithItem","requestId":"2","data":{"item":"settings","target":"42"}}""")
        waitFor { menu.isFinishing }
        // A chosen item parses as success(true), while the item's name travels in the result
        // intent under ResultMapper.EXTRA_ACTION.
        assertEquals(Result.success(true), contract.parseResult(shadowOf(menu).resultCode, shadowOf(menu).resultIntent))
        assertEquals("settings", shadowOf(menu).resultIntent.getStringExtra(ResultMapper.EXTRA_ACTION))
    }

    /** Closing the page is no choice. */
    @Test
    fun aClosedMenuAnswersNoChoice() {
        val (menu, webView) = open()
        webView.postToPage("""{"version":1,"message":"close","requestId":"1","data":null}""")
        waitFor { menu.isFinishing }
        // Closing gives RESULT_CANCELED, which the contract reads as success(false) and not as a
        // failure.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).resultCode)
        assertEquals(Result.success(false), contract.parseResult(shadowOf(menu).resultCode, shadowOf(menu).resultIntent))
    }

    private fun open(): Pair<UserMenuActivity, WebView> {
        val intent = contract.createIntent(context, uid)
        // This check fails if the manifest does not route the contract's intent to this activity,
        // before any page is involved.
        assertEquals(UserMenuActivity::class.java.name, context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val menu = Robolectric.buildActivity(UserMenuActivity::class.java, intent).setup().get()
        return menu to menu.loadedWebView()
    }
}
