package com.yandex.bank.sdk.screens

import android.net.Uri
import android.view.View
import android.widget.TextView
import com.yandex.bank.feature.about.internal.presentation.AboutFragment
import com.yandex.bank.feature.webview.internal.browser.LaunchBrowserActivity
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.navigation.NavigationFragment
import com.yandex.bank.widgets.common.SnackBar
import deeplinks.DeeplinkParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

/**
 * The host's way into the SDK: a link resolved by the facade, opened by the SDK's screen router in
 * the host's container.
 */
@RunWith(RobolectricTestRunner::class)
class YandexBankSdkScreenImplTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /** A full-screen page and the support page (this host has no web view screen) open in the browser. */
    @Test
    fun fullscreenAndSupportLinksOpenThePageInTheBrowser() {
        for (link in listOf("open_url_fullscreen?url=https%3A%2F%2Fexample.org%2Fcard", "support?url=https%3A%2F%2Fexample.org%2Fcard")) {
            host.open("bank://screen.open/$link")

            val started = shadowOf(host.activity).nextStartedActivity
            assertEquals(LaunchBrowserActivity::class.java.name, started.component?.className)
            assertEquals(Uri.parse("https://example.org/card"), started.data)
        }
    }

    /** A snackbar link opened in the SDK pops its message up over the screen on top, which stays. */
    @Test
    fun snackbarLinkShowsItsMessageOverTheScreen() {
        host.open("bank://screen.open/about")
        val navigation = host.activity.supportFragmentManager.findFragmentByTag(NavigationFragment.TAG) as NavigationFragment
        navigation.open(DeeplinkParser().parse("bank://screen.open/snackbar?text=${Uri.encode("Готово")}&description=${Uri.encode("Счёт пополнен")}")!!)
        host.idle()

        val snackBar = shadowOf(host.activity.application).latestPopupWindow.contentView as SnackBar
        // Robolectric lays out no popup window: its pages are laid out here.
        snackBar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        snackBar.layout(0, 0, snackBar.measuredWidth, snackBar.measuredHeight)
        assertEquals("Готово", snackBar.findViewById<TextView>(R.id.text).text.toString())
        assertEquals("Счёт пополнен", snackBar.findViewById<TextView>(R.id.description).text.toString())
        assertTrue(host.screen() is AboutFragment)
    }

    /** A close_sdk link opened from a deeper screen closes the whole SDK, not just the screen on top. */
    @Test
    fun closeSdkLinkFromADeeperScreenFinishesTheActivity() {
        host.open("bank://screen.open/about")
        val navigation = host.activity.supportFragmentManager.findFragmentByTag(NavigationFragment.TAG) as NavigationFragment
        navigation.open(DeeplinkParser().parse("bank://screen.open/about")!!)
        host.idle()
        navigation.open(DeeplinkParser().parse("bank://screen.open/close_sdk")!!)
        host.idle()

        assertTrue(host.activity.isFinishing)
    }

    @Test
    fun linkWithoutScreenClosesTheSdk() {
        host.open("bank://screen.open/credit_limit")

        assertNull(host.activity.supportFragmentManager.findFragmentByTag(NavigationFragment.TAG))
        assertNull(shadowOf(host.activity).nextStartedActivity)
    }
}
