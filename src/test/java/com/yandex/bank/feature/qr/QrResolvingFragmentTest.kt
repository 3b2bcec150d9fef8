/*
 * Checks, under Robolectric, how a QR payment link resolves a scanned code through the test host
 * and its fake server. Each test seeds the server, opens the deep link with the code's URL encoded
 * into its url parameter, and then drives the screens until a view condition holds before it
 * asserts. There are three cases: a code that is still being looked up is read again until the
 * amount screen shows it, a code the server refuses shows its reason, and a signed-out user gets
 * the default reason with nothing launched.
 */
package com.yandex.bank.feature.qr

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation.QrPaymentsAmountFragment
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

    /**
     * JUnit builds a new test instance for each test, so each test gets its own host and server,
     * and tearDown closes them.
     */
    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /**
     * Uri.encode keeps the code's own slashes, colon and query inside the single url parameter, so
     * they are not read as parts of the outer link.
     */
    private fun openCode(link: String) = host.open("bank://screen.open/qr_payment?url=${Uri.encode(link)}")

    /** Runs the screens on (their clock too, for the waits between reads) until the code's amount screen has read it. */
    private fun amountShown() = host.idleUntil {
        // Each check moves the main looper clock forward 100 ms. Without this, reads scheduled
        // after a delay would never run and the condition would never turn true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Both parts must hold, because the amount fragment can already be on screen while its
        // toolbar title is still empty before the code has been read.
        host.screen() is QrPaymentsAmountFragment && (host.view(R.id.bank_sdk_toolbar_title) as TextView).text.isNotEmpty()
    }

    private fun shownReason() = (host.view(R.id.errorDescription) as TextView).text.toString()

    @Test
    fun codeStillBeingLookedUpIsReadAgainUntilTheServerKnowsIt() {
        host.server.deposit(host.uid, BigDecimal(500))
        // The server answers that the code is still being looked up for the given number of reads
        // before it returns the merchant and the 300 amount.
        host.server.addQrCode("https://qr.nspk.test/AD100", "Кофейня", BigDecimal(300), lookupReads = 2)
        openCode("https://qr.nspk.test/AD100")

        amountShown()
        // Three reads while the server looks the code up, and the amount screen's own.
        assertEquals(4, host.server.qrCodeReads)
        // The code's own amount is paid as it is.
        val amount = host.view(R.id.qrPaymentsAmountInput) as TextView
        // Text and editability are compared as one pair. A null keyListener means the input cannot
        // be typed into, so the amount fixed by the code cannot be changed.
        assertEquals("300" to false, amount.text.toString() to (amount.keyListener != null))
    }

    @Test
    fun codeTheServerRefusesShowsItsReason() {
        host.server.deposit(host.uid, BigDecimal(500))
        // The server has no code for this link, so it refuses it, and the screen must show the
        // server's reason instead of the amount screen.
        openCode("https://example.test/menu")

        host.idleUntil { host.view(R.id.errorDescription).visibility == View.VISIBLE }
        assertEquals("Этот QR-код не для оплаты через СБП", shownReason())
        // The progress indicator must be hidden once the reason is shown, so a spinner and an
        // error never appear together.
        assertEquals(View.GONE, host.view(R.id.progress).visibility)
    }

    @Test
    fun withoutAnAccountTheCodeIsNotReadAndTheDefaultReasonShows() {
        // Signed out, the code is never read and the screen falls back to its default reason text.
        host.signOut()
        host.server.addQrCode("https://qr.nspk.test/AD100", "Кофейня", BigDecimal(300))
        openCode("https://qr.nspk.test/AD100")

        host.idleUntil { host.view(R.id.errorDescription).visibility == View.VISIBLE }
        assertEquals("Попробуйте отсканировать его ещё раз", shownReason())
        // A null peek means no activity was started, so the error stays on this screen.
        assertEquals(null, shadowOf(host.activity).peekNextStartedActivity())
    }
}
