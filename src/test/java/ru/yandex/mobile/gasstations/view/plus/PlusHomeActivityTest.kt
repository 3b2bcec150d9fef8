package ru.yandex.mobile.gasstations.view.plus

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.yandex.payment.sdk.ui.preselect.PreselectActivity
import com.yandex.plus.core.account.UserState
import com.yandex.plus.home.common.PlusContentProvider
import com.yandex.plus.home.webview.bridge.PlusHomeJSInterface
import com.yandex.plus.home.webview.home.PlusHomeWebView
import com.yandex.plus.home.webview.smart.PlusSmartWebView
import com.yandex.plus.home.webview.stories.WebStoriesView
import io.appmetrica.analytics.ReportLog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import ru.yandex.mobile.gasstations.AppWithPlusServer
import ru.yandex.mobile.gasstations.R
import ru.elranor.android.sdk.navigator.waitFor
import screens.PlusBadgeScreen

@RunWith(RobolectricTestRunner::class)
class PlusHomeActivityTest {

    @get:Rule
    val app = AppWithPlusServer()
    private val plusServer = app.plusServer
    private val component = app.component

    private fun walk(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())

    /** Leaves the payment SDK's method list that the card choice opened over [activity]. */
    private fun leaveTheCardChoice(activity: Activity) {
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val list = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PreselectActivity::class.java.name, list.component?.className)
        shadowOf(activity).receiveResult(list, Activity.RESULT_CANCELED, null)
    }

    /** Signs in, gives the stand-in the user's Plus state and opens the screen as the badge's screen does. */
    private fun open(link: String): PlusHomeActivity {
        val uid = app.signInToPlus()
        plusServer.setPlusState(uid, "PLUS", mapOf("RUB" to 1250.0))

        // The system starts the SDK's provider with the process; it follows the open activity.
        Robolectric.setupContentProvider(PlusContentProvider::class.java)
        val intent = PlusBadgeScreen(link).createIntent(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(PlusHomeActivity::class.java, intent).setup().get()
    }

    /** The screen opened on the home page once its page shows: the screen, its home view (looked up anew), the page and its bridge. */
    private data class Home(val activity: PlusHomeActivity, val home: () -> PlusHomeWebView?, val page: ShadowWebView, val bridge: PlusHomeJSInterface)

    private fun openHome(): Home {
        val activity = open("https://plus.example/home")
        val home = { walk(activity.window.decorView).filterIsInstance<PlusHomeWebView>().singleOrNull() }
        waitFor { home() != null }
        val page = shadowOf(home()!!.webView)
        return Home(activity, home, page, page.getJavascriptInterface("__plusSDKMobileCompat") as PlusHomeJSInterface)
    }

    @Test
    fun theBadgesScreenShowsTheSignedInUsersHomePageWithItsOwnHostsStoriesAndItsCloseMessageFinishesIt() {
        val (activity, home, page, bridge) = openHome()
        val html = (URL(page.lastLoadedUrl).openConnection() as HttpURLConnection).run {
            page.lastAdditionalHttpHeaders.forEach(::setRequestProperty)
            inputStream.reader().readText()
        }
        assertTrue(html, "Subscription: PLUS" in html && "Points: 1250 RUB" in html)
        assertEquals("BROADCASTING,UPD_TARGETS,SERVICE_INFORMATION,SMART_WEBVIEW", Uri.parse(page.lastLoadedUrl).getQueryParameters("available_features").joinToString(","))

        bridge.onMessage("""{"type":"READY","trackId":"t0"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1f, home()!!.webView.alpha)

        // Stories open over the home only from the home's own host; back closes the story, not the screen.
        fun stories() = walk(activity.window.decorView).filterIsInstance<WebStoriesView>()
        bridge.onMessage("""{"type":"OPEN_STORIES","trackId":"t1","payload":{"url":"https://elsewhere.example/s","id":"1"}}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(stories().isEmpty())
        bridge.onMessage("""{"type":"OPEN_STORIES","trackId":"t2","payload":{"url":"${plusServer.homeUrl}/story","id":"2"}}""")
        waitFor { stories().size == 1 }
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(stories().isEmpty())
        assertFalse(activity.isFinishing)
        bridge.onMessage("""{"type":"CLOSE_CURRENT_WEBVIEW","trackId":"t3"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    /** An event the home page broadcasts to an open story's id reaches that story's page, and no other. */
    @Test
    fun theHomePagesBroadcastEventReachesTheStoryItIsSentTo() {
        val (activity, _, _, bridge) = openHome()
        bridge.onMessage("""{"type":"READY","trackId":"t0"}""")
        bridge.onMessage("""{"type":"OPEN_STORIES","trackId":"t1","payload":{"url":"${plusServer.homeUrl}/story","id":"7"}}""")
        waitFor { walk(activity.window.decorView).any { it is WebStoriesView } }
        val story = shadowOf(walk(activity.window.decorView).filterIsInstance<WebStoriesView>().single().webView)

        bridge.onMessage("""{"type":"SEND_BROADCAST_EVENT","trackId":"t2","payload":{"id":"7","event":"liked","params":"1"}}""")
        waitFor { story.lastEvaluatedJavascript.orEmpty().contains("BROADCAST_EVENT") }
        val delivered = story.lastEvaluatedJavascript
        assertTrue(delivered, "\"trackId\":\"t2\"" in delivered && "\"event\":\"liked\"" in delivered)
        bridge.onMessage("""{"type":"SEND_BROADCAST_EVENT","trackId":"t3","payload":{"id":"8","event":"other","params":"1"}}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(delivered, story.lastEvaluatedJavascript)
    }

    /** The page's service information message opens the service info screen; its save-and-send shares the user's logs as a file. */
    @Test
    fun thePagesServiceInformationScreenSharesTheUsersLogsAsAFile() {
        val (activity, _, _, bridge) = openHome()
        bridge.onMessage("""{"type":"SHOW_SERVICE_INFORMATION","trackId":"t1","payload":{"message":"info"}}""")
        waitFor { activity.findViewById<View>(R.id.plus_sdk_text_save_and_send_logs) != null }
        activity.findViewById<View>(R.id.plus_sdk_text_save_and_send_logs).performClick()

        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val file = File(activity.cacheDir, "plus_sdk_logs").listFiles()!!.single()
        assertEquals(file.readText(), shared.getStringExtra(Intent.EXTRA_TEXT))
        val uid = (component.plusAccountProvider.accountState.value as UserState.Authorized).userId
        assertTrue(file.readText(), "uuid=$uid" in file.readText() && "handleShowServiceInfo()" in file.readText())
    }

    /** The service information screen's delete forgets the logs at once: its save button shows again, its progress goes. */
    @Test
    fun theServiceInformationScreensDeleteLeavesItsSaveButtonShown() {
        val (activity, _, _, bridge) = openHome()
        bridge.onMessage("""{"type":"SHOW_SERVICE_INFORMATION","trackId":"t1","payload":{"message":"info"}}""")
        waitFor { activity.findViewById<View>(R.id.plus_sdk_text_delete_logs) != null }
        activity.findViewById<View>(R.id.plus_sdk_text_delete_logs).performClick()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.plus_sdk_text_save_and_send_logs).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.plus_sdk_progress_service).visibility)
    }

    /**
     * The page's requests are answered: the app keeps no options, so one is not shown and a change fails; its cards
     * request is answered; the wallet's and the bank's state requests get none, the plus home having neither. A link it
     * opens goes to the app through the user's sign-in session; its metrics reach the host's reporter; its critical error shows the error screen even after READY.
     */
    @Test
    fun thePagesRequestsAreAnsweredItsLinkOpensThroughTheSessionAndItsCriticalErrorShowsTheErrorScreen() {
        val (activity, home, page, bridge) = openHome()
        bridge.onMessage("""{"type":"OPTION_STATUS_REQUEST","trackId":"t1","payload":{"optionId":"notifications"}}""")
        waitFor { page.lastEvaluatedJavascript.orEmpty().contains("\"t1\"") }
        assertTrue(page.lastEvaluatedJavascript, "\"optionId\":\"notifications\",\"disabled\":true,\"show\":false" in page.lastEvaluatedJavascript)
        bridge.onMessage("""{"type":"CHANGE_OPTION_STATUS_REQUEST","trackId":"t2","payload":{"optionId":"notifications","newStatus":true}}""")
        waitFor { page.lastEvaluatedJavascript.orEmpty().contains("\"t2\"") }
        assertTrue(page.lastEvaluatedJavascript, "\"show\":false,\"errorMessage\":\"UnSupportedSettingError" in page.lastEvaluatedJavascript)
        bridge.onMessage("""{"type":"USER_CARDS_REQUEST","trackId":"t3"}""")
        waitFor { page.lastEvaluatedJavascript.orEmpty().contains("\"t3\"") }
        val answered = page.lastEvaluatedJavascript
        assertTrue(answered, "USER_CARDS_RESPONSE" in answered)
        bridge.onMessage("""{"type":"WALLET_STATE_REQUEST","trackId":"t4"}""")
        bridge.onMessage("""{"type":"BANK_STATE_REQUEST","trackId":"t5"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(answered, page.lastEvaluatedJavascript)

        bridge.onMessage("""{"type":"OPEN_LINK","trackId":"t6","payload":{"url":"https://plus.example/offer","urlType":"DEEPLINK"}}""")
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("https://plus.example/offer", shadowOf(activity).nextStartedActivity.data!!.getQueryParameter("retpath"))

        // The page's metrics go to the host's AppMetrica reporter.
        bridge.onMessage("""{"type":"SEND_METRICS","trackId":"t9","payload":{"EventName":"PlusHomeActivityTest.Shown","EventValue":"{}"}}""")
        waitFor { ReportLog.entries.any { it.kind == "event" && it.name == "PlusHomeActivityTest.Shown" } }

        bridge.onMessage("""{"type":"READY","trackId":"t7"}""")
        assertEquals(View.GONE, home()!!.errorView.visibility)
        bridge.onMessage("""{"type":"CRITICAL_ERROR","trackId":"t8","payload":{"message":"broken"}}""")
        waitFor { home()!!.errorView.visibility == View.VISIBLE }
        assertEquals("broken", home()!!.errorView.titleView.text.toString())
    }

    /**
     * The page asks for the native pay button: it shows the home target's card offer, and a tap buys it through the pay
     * SDK; the card choice (the payment SDK's method list, opened over the screen) is left, and the page is told so.
     */
    @Test
    fun thePagesNativePayButtonShowsTheHomesOfferAndATapTellsThePageHowItsPurchaseEnded() {
        plusServer.putOffer("plus_home", "plus-month", "Plus", "YANDEX", "299", "RUB")
        val (activity, home, page, bridge) = openHome()
        bridge.onMessage("""{"type":"READY","trackId":"t0"}""")
        assertEquals(View.GONE, home()!!.payButton.visibility)

        bridge.onMessage("""{"type":"SHOW_PURCHASE_BUTTON","trackId":"t1"}""")
        waitFor { home()!!.payButton.visibility == View.VISIBLE }
        assertEquals("299 RUB", home()!!.payButton.text.toString())
        home()!!.payButton.performClick()
        leaveTheCardChoice(activity)
        waitFor { page.lastEvaluatedJavascript.orEmpty().contains("PURCHASE_PRODUCT_RESULT") }
        assertTrue(page.lastEvaluatedJavascript, "\"purchaseType\":\"native\",\"status\":\"cancel\"" in page.lastEvaluatedJavascript)
        assertTrue(home()!!.payButton.isEnabled)
    }

    /**
     * The page's own buy button: the page gets the target's options; a card option with the asked id is bought by card
     * whatever type the page names (its card choice is left); an id or a type the target has no option for, or a
     * type the SDK does not buy, fails.
     */
    @Test
    fun thePagesOwnPurchaseRequestBuysTheTargetsOptionOrTellsThePageWhyNot() {
        plusServer.putOffer("plus_home", "plus-month", "Plus", "YANDEX", "299", "RUB")
        val (activity, _, page, bridge) = openHome()
        bridge.onMessage("""{"type":"READY","trackId":"t0"}""")
        bridge.onMessage("""{"type":"GET_PRODUCTS_REQUEST","trackId":"t-products"}""")
        waitFor { page.lastEvaluatedJavascript.orEmpty().contains("\"t-products\"") }
        val product = "\"id\":\"plus-month\",\"commonPeriod\":{\"duration\":\"P1M\",\"prices\":[{\"amount\":299,\"currency\":\"RUB\"}]}"
        assertTrue(page.lastEvaluatedJavascript, product in page.lastEvaluatedJavascript)
        fun answer(trackId: String, type: String, productId: String, choosesCard: Boolean = false): String {
            bridge.onMessage("""{"type":"PURCHASE_PRODUCT_REQUEST","trackId":"$trackId","payload":{"purchaseType":"$type","productId":"$productId"}}""")
            if (choosesCard) leaveTheCardChoice(activity)
            waitFor { page.lastEvaluatedJavascript.orEmpty().contains("\"$trackId\"") }
            return page.lastEvaluatedJavascript
        }
        assertTrue(answer("t1", "inapp", "plus-month", choosesCard = true).contains("\"purchaseType\":\"inapp\",\"status\":\"cancel\""))
        assertTrue(answer("t2", "native", "plus-year").contains("\"status\":\"failure\",\"errorType\":\"no_product_by_id\""))
        assertTrue(answer("t3", "inapp", "plus-year").contains("\"status\":\"failure\",\"errorType\":\"no_products_by_target\""))
        assertTrue(answer("t4", "web", "plus-year").contains("\"status\":\"failure\",\"errorType\":\"unknown_purchase_type\""))
    }

    /** A smart link opens its page only when the link it carries is of the home's own host; else the home opens. */
    @Test
    fun aSmartLinkOpensItsPageOnlyForTheHomesOwnHostElseTheHome() {
        fun smart(url: String) = "plus://smart?url=" + URLEncoder.encode(url, "UTF-8") + "&openFormat=card"
        val foreign = open(smart("https://elsewhere.example/offer"))
        waitFor { walk(foreign.window.decorView).any { it is PlusHomeWebView } }
        assertTrue(walk(foreign.window.decorView).none { it is PlusSmartWebView })

        val own = open(smart("${plusServer.homeUrl}/offer"))
        waitFor { walk(own.window.decorView).any { it is PlusSmartWebView } }
        val page = walk(own.window.decorView).filterIsInstance<PlusSmartWebView>().single().webView
        assertTrue(shadowOf(page).lastLoadedUrl, shadowOf(page).lastLoadedUrl.startsWith("${plusServer.homeUrl}/offer"))
    }

    /** The home page is where the plus backend's SDK configuration puts it, once the map screen's SDK has loaded it. */
    @Test
    fun theHomePageIsWhereTheBackendsSdkConfigurationPutsIt() {
        plusServer.setSdkConfiguration("zapravki", mapOf("plusHomeBaseUrl" to "${plusServer.homeUrl}/configured"))
        val main = Robolectric.buildActivity(ru.yandex.mobile.gasstations.view.main.MainActivity::class.java).setup().get()
        val sdk = component.plusSdk(main)
        waitFor { sdk.getHomeComponent().getSdkConfigurationManager().getSdkConfiguration() != null }

        val page = openHome().page
        assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.startsWith("${plusServer.homeUrl}/configured"))
    }

    /** The experiments that the plus backend puts the signed-in user in turn the SDK's flags on and are the test ids it reports. */
    @Test
    fun theExperimentsTheBackendPutsTheSignedInUserInTurnTheSdksFlagsOnAndNameItsTestIds() {
        val uid = app.signInToPlus()
        plusServer.putExperiment("zapravki", 101, listOf("""{"mobile_prefetch_cache_enabled":true}"""), uids = setOf(uid))
        plusServer.putExperiment("zapravki", 102, listOf("""{"mobile_prefetch_cache_enabled":false}"""), uids = setOf(uid + 1))
        plusServer.putExperiment("other", 103, listOf("""{"mobile_prefetch_cache_enabled":false}"""))
        val main = Robolectric.buildActivity(ru.yandex.mobile.gasstations.view.main.MainActivity::class.java).setup().get()
        val experiments = component.plusSdk(main).getHomeComponent().getExperimentsManager()
        waitFor { experiments.getExperiments() != null }

        assertEquals("101", experiments.currentTestIds()?.testIds)
        val bottom = walk(main.window.decorView).filterIsInstance<ru.yandex.mobile.gasstations.view.main.BottomView>().single()
        assertEquals(true, bottom.plusSdkComponent.getSdkFlags().prefetchCacheEnabled.value)
    }
}
