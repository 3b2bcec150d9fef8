package com.yandex.bank.feature.qr

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.yandex.bank.feature.qr.payments.internal.screens.resolving.presentation.QrResolvingFragment
import com.yandex.bank.feature.webview.internal.browser.LaunchBrowserActivity
import com.yandex.bank.sdk.BankSdkTestHost
import java.math.BigDecimal
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class QrResolvingFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    private fun openCode(link: String) = host.open("bank://screen.open/qr_payment?url=${Uri.encode(link)}")

    /** The page the SDK opens next, once the code is read (the clock runs on, for the waits between reads). */
    private fun openedPage(): String {
        host.idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(host.activity).peekNextStartedActivity() != null
        }
        val browser = shadowOf(host.activity).nextStartedActivity
        assertEquals(LaunchBrowserActivity::class.java.name, browser.component?.className)
        return browser.data.toString()
    }

    private fun shownReason() = (host.view(R.id.errorDescription) as TextView).text.toString()

    @Test
    fun paymentCodeIsReadForTheAccountAndGoesOnToItsPayment() {
        host.server.deposit(host.uid, BigDecimal(500))
        host.server.addQrCode("https://qr.nspk.test/AD100", "Кофейня", BigDecimal(300))
        openCode("https://qr.nspk.test/AD100")
        assertTrue(host.screen() is QrResolvingFragment)

        assertEquals("https://qr.nspk.test/AD100", openedPage())
        assertEquals(View.GONE, host.view(R.id.errorDescription).visibility)
    }

    @Test
    fun codeStillBeingLookedUpIsReadAgainUntilTheServerKnowsIt() {
        host.server.deposit(host.uid, BigDecimal(500))
        host.server.addQrCode("https://qr.nspk.test/AD100", "Кофейня", BigDecimal(300), lookupReads = 2)
        openCode("https://qr.nspk.test/AD100")

        assertEquals("https://qr.nspk.test/AD100", openedPage())
        assertEquals(3, host.server.qrCodeReads)
    }

    @Test
    fun subscriptionCodeGoesOnToItsSubscription() {
        host.server.deposit(host.uid, BigDecimal(500))
        host.server.addQrCode("https://qr.nspk.test/SUB1", "Каршеринг", subscription = true)
        openCode("https://qr.nspk.test/SUB1")

        assertEquals("https://qr.nspk.test/SUB1", openedPage())
    }

    @Test
    fun codeTheServerRefusesShowsItsReason() {
        host.server.deposit(host.uid, BigDecimal(500))
        openCode("https://example.test/menu")

        host.idleUntil { host.view(R.id.errorDescription).visibility == View.VISIBLE }
        assertEquals("Этот QR-код не для оплаты через СБП", shownReason())
        assertEquals(View.GONE, host.view(R.id.progress).visibility)
    }

    @Test
    fun withoutAnAccountTheCodeIsNotReadAndTheDefaultReasonShows() {
        host.uidFlow.value = null
        host.server.addQrCode("https://qr.nspk.test/AD100", "Кофейня", BigDecimal(300))
        openCode("https://qr.nspk.test/AD100")

        host.idleUntil { host.view(R.id.errorDescription).visibility == View.VISIBLE }
        assertEquals("Попробуйте отсканировать его ещё раз", shownReason())
        assertEquals(null, shadowOf(host.activity).peekNextStartedActivity())
    }
}
