package com.yandex.bank.feature.webview.internal.browser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LaunchBrowserActivityTest {

    private val page = Uri.parse("https://example.org/pay")
    private val redirect = Uri.parse("banksdk://browser.return/done?status=ok")

    @Test
    fun browserRedirectComesBackAsResult() {
        val controller = Robolectric.buildActivity(
            LaunchBrowserActivity::class.java,
            Intent(Intent.ACTION_VIEW).setData(page)
        ).create().start()
        val browser = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(page, browser.data)

        // The browser hands the redirect to the app, which forwards it to the waiting activity.
        val forwarder = Robolectric.buildActivity(LaunchDataBrowserActivity::class.java, Intent(Intent.ACTION_VIEW, redirect)).create()
        val forwarded = shadowOf(forwarder.get()).nextStartedActivity
        controller.newIntent(forwarded)

        assertTrue(controller.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
        assertEquals(redirect, shadowOf(controller.get()).resultIntent.data)
    }

    @Test
    fun returningWithoutRedirectFinishesWithoutData() {
        val controller = Robolectric.buildActivity(
            LaunchBrowserActivity::class.java,
            Intent(Intent.ACTION_VIEW).setData(page)
        ).setup()
        ShadowLooper.idleMainLooper()

        assertTrue(controller.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
        assertEquals(null, shadowOf(controller.get()).resultIntent?.data)
    }
}
