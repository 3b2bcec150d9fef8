package com.yandex.bank.sdk.screens

import android.net.Uri
import com.yandex.bank.feature.webview.internal.browser.LaunchBrowserActivity
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.navigation.NavigationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The host's way into the SDK: a link resolved by the facade, opened by the SDK's screen router in
 * the host's container.
 */
@RunWith(RobolectricTestRunner::class)
class YandexBankSdkScreenImplTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun fullscreenLinkOpensThePageInTheBrowser() {
        host.open("bank://screen.open/open_url_fullscreen?url=https%3A%2F%2Fexample.org%2Fcard")

        val started = shadowOf(host.activity).nextStartedActivity
        assertEquals(LaunchBrowserActivity::class.java.name, started.component?.className)
        assertEquals(Uri.parse("https://example.org/card"), started.data)
    }

    @Test
    fun linkWithoutScreenClosesTheSdk() {
        host.open("bank://screen.open/credit_limit")

        assertNull(host.activity.supportFragmentManager.findFragmentByTag(NavigationFragment.TAG))
        assertNull(shadowOf(host.activity).nextStartedActivity)
    }
}
