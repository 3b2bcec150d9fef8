/*
 * Covers paying a scanned SBP code through the qr_payment link, whose url parameter carries the
 * code's link, and confirming a subscription code. The init block funds the user with 500 and
 * registers CODE for a merchant on the server before each test. Tests type an amount and press the
 * pay button, then read the result screen, the popup message, or the server's widget shown in
 * place of the button. They check the server's balance, transactions and subscriptions.
 */
package com.yandex.bank.feature.qr

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation.QrPaymentsAmountFragment
import com.yandex.bank.feature.qr.payments.internal.screens.result.presentation.QrPaymentsResultFragment
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation.QrPaymentsSubscriptionFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.widgets.common.SnackBar
import java.math.BigDecimal
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.yandex.mobile.gasstations.R

/** A scanned SBP code paid from its amount screen (the amount checked first), and a merchant's subscription confirmed. */
@RunWith(RobolectricTestRunner::class)
class QrPaymentTest {

    private val host = BankSdkTestHost()

    /**
     * JUnit builds an instance per test, so this setup runs again before every test body.
     */
    init {
        host.server.deposit(host.uid, BigDecimal(500))
        host.server.addQrCode(CODE, "Кофейня")
    }

    @After
    fun tearDown() = host.close()

    /** Runs the screens on (their clock too, for the check's wait) until [done] holds. */
    private fun waitFor(done: () -> Boolean) = host.idleUntil {
        // Each poll moves the clock on by 20 ms, so a delayed check passes over several polls
        // instead of needing one long step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        done()
    }

    private fun text(id: Int) = (host.view(id) as TextView).text.toString()

    /** The message that last popped up over the SDK's screens, laid out (Robolectric lays out no popup window). */
    private fun snackBar() = (shadowOf(host.activity.application).latestPopupWindow?.contentView as? SnackBar)?.apply {
        // Width exactly 1080 and height at most 1920, then laid out at the measured size, so the
        // message's text views can be read.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        layout(0, 0, measuredWidth, measuredHeight)
    }

    /**
     * Uri.encode escapes the code's own ':' and '/' so the whole link stays inside the url
     * parameter.
     */
    private fun openCode(link: String) = host.open("bank://screen.open/qr_payment?url=${Uri.encode(link)}")

    private fun pay(amount: String) {
        openCode(CODE)
        // The merchant's name in the toolbar shows the code was resolved and the amount screen
        // loaded.
        waitFor { host.screen() is QrPaymentsAmountFragment && text(R.id.bank_sdk_toolbar_title) == "Кофейня" }
        (host.view(R.id.qrPaymentsAmountInput) as EditText).setText(amount)
        // The amount is set before the click, so the payment uses it.
        host.view(R.id.qrPaymentsStadiumButton).performClick()
    }

    @Test
    fun scannedCodeIsPaidFromItsAmountAndTheResultShown() {
        pay("300")

        waitFor { host.screen() is QrPaymentsResultFragment && text(R.id.qrPaymentsResultTitle) == "Оплачено" }
        // Paying 300 out of 500 leaves 200. The deposit and the payment make the two transactions.
        assertEquals("300 RUB", text(R.id.qrPaymentsResultAmount))
        assertEquals(BigDecimal(200), host.server.balance(host.uid))
        assertEquals(2, host.server.transactions(host.uid).size)
    }

    @Test
    fun amountOverTheQrLimitIsRefusedWithTheServersReason() {
        // 60000 is over the 50000 limit named in the message below.
        pay("60000")

        waitFor { snackBar()?.findViewById<TextView>(R.id.text)?.text?.toString() == "Сумма больше лимита" }
        assertEquals("Можно оплатить до 50000 ₽", snackBar()!!.findViewById<TextView>(R.id.description).text.toString())
        assertTrue(host.screen() is QrPaymentsAmountFragment)
        // Nothing was paid: the balance is still 500 and the amount screen stays.
        assertEquals(BigDecimal(500), host.server.balance(host.uid))
    }

    /** An amount over the balance is not paid: the server's widget takes the pay button's place, in the dark theme's colours. */
    @Test
    @Config(qualifiers = "night")
    fun amountOverTheBalanceShowsTheServersWidgetInTheDarkThemesColours() {
        // No button press here: entering 700 against a 500 balance is enough to bring up the
        // widget.
        openCode(CODE)
        waitFor { host.screen() is QrPaymentsAmountFragment && text(R.id.bank_sdk_toolbar_title) == "Кофейня" }
        (host.view(R.id.qrPaymentsAmountInput) as EditText).setText("700")

        val widget = host.view(R.id.qrPaymentsUnconditionalWidgetView) as TextView
        waitFor { widget.isShown && widget.text.toString() == "Не хватает денег на счёте" }
        // These colours come with the night qualifier set on this test.
        assertEquals(Color.parseColor("#3D2A14"), (widget.background as ColorDrawable).color)
        assertEquals(Color.parseColor("#FFCF99"), widget.currentTextColor)
    }

    @Test
    fun confirmedSubscriptionIsKeptAndListed() {
        // Registered only here, as a subscription code, so the link opens the subscription screen
        // instead of the amount screen.
        host.server.addQrCode(SUBSCRIPTION, "Каршеринг", subscription = true)
        openCode(SUBSCRIPTION)
        waitFor { host.screen() is QrPaymentsSubscriptionFragment }
        assertEquals("Каршеринг", text(R.id.qrPaymentsTitle))

        host.view(R.id.qrPaymentsSubscribeButton).performClick()
        waitFor { text(R.id.qrPaymentsSubscriptionMessage) == "Подписка подключена" }
        // The subscribe button is hidden once the subscription is confirmed, and the server holds
        // exactly one.
        assertEquals(View.GONE, host.view(R.id.qrPaymentsSubscribeButton).visibility)
        assertEquals(1, host.server.subscriptions(host.uid).size)

        host.open("bank://screen.open/qr_subscriptions")
        val list = host.view(R.id.subscriptionsList) as RecyclerView
        // Only laid-out children are scanned, so the poll holds once the merchant's row is drawn.
        host.idleUntil { (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.merchantName)?.text?.toString() == "Каршеринг" } }
    }

    private companion object {
        /**
         * The links are registered on the server under these exact strings and opened by the same
         * strings.
         */
        const val CODE = "https://qr.nspk.test/AD100"
        const val SUBSCRIPTION = "https://qr.nspk.test/SUB1"
    }
}
