package com.yandex.bank.feature.webview.internal.browser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.yandex.bank.sdk.BankSdkTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LaunchBrowserActivityTest {

    private val page = Uri.parse("https://example.org/pay")
    private val redirect = Uri.parse("banksdk://browser.return/done?status=ok")
    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /** An SDK page link opens the page in the browser, whose redirect comes back through the manifest's return link. */
    @Test
    fun webPageLinkOpensTheBrowserAndItsRedirectComesBackAsResult() {
        host.open("bank://screen.open/open_web?url=${Uri.encode(page.toString())}&auth=none")
        val started = shadowOf(host.activity).nextStartedActivity
        assertEquals(LaunchBrowserActivity::class.java.name, started.component?.className)
        val controller = Robolectric.buildActivity(LaunchBrowserActivity::class.java, started).create().start()
        val browser = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(page, browser.data)

        // The browser hands the redirect to the app: the manifest names the activity that takes it, which forwards it.
        val app = RuntimeEnvironment.getApplication()
        val returned = Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        val taker = app.packageManager.resolveActivity(returned, 0)!!.activityInfo
        assertEquals(LaunchDataBrowserActivity::class.java.name, taker.name)
        val forwarder = Robolectric.buildActivity(LaunchDataBrowserActivity::class.java, returned).create()
        val forwarded = shadowOf(forwarder.get()).nextStartedActivity
        controller.newIntent(forwarded)

        assertTrue(controller.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
        assertEquals(redirect, shadowOf(controller.get()).resultIntent.data)
    }

    /** Back from the browser with no redirect: the page's activity, resumed, finishes with no data. */
    @Test
    fun returningWithoutRedirectFinishesWithoutData() {
        host.open("bank://screen.open/open_web?url=${Uri.encode(page.toString())}&auth=none")
        val controller = Robolectric.buildActivity(LaunchBrowserActivity::class.java, shadowOf(host.activity).nextStartedActivity).setup()
        ShadowLooper.idleMainLooper()
        // The first resume comes before the browser is in front: the activity keeps waiting.
        assertFalse(controller.get().isFinishing)
        controller.pause().resume()
        ShadowLooper.idleMainLooper()

        assertTrue(controller.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
        assertEquals(null, shadowOf(controller.get()).resultIntent?.data)
    }
}
