/*
 * Checks that a top-up deep link with an amount and a currency opens the notice screen, that the
 * notice shows the server's title with that amount, and that its button carries the same amount
 * into the top-up screen. The server gets a balance and a card first, so the top-up screen has a
 * payment method to choose.
 */
package com.yandex.bank.sdk.screens.notice

import android.view.View
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.screens.notice.presentation.TopupNoticeFragment
import com.yandex.bank.sdk.screens.replenish.presentation.ReplenishFragment
import com.yandex.bank.widgets.common.MoneyInputView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class TopupNoticeFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun topupLinkShowsTheServersNoticeAndItsButtonOpensTheTopUpOfItsAmount() {
        host.server.deposit(host.uid, 100.toBigDecimal())
        host.server.addPaymentCard(host.uid, "card-1", "Карта •• 4242")
        host.open("bank://screen.open/topup?amount=500&currency=RUB")
        // Checked without waiting, so the link must put the notice on screen at once.
        assertTrue(host.screen() is TopupNoticeFragment)
        host.idleUntil { host.text(R.id.topupNoticeTitle) == "Пополните счёт" }
        assertEquals("К пополнению: 500 RUB", host.text(R.id.topupNoticeText))

        host.view(R.id.topupNoticeButton).performClick()
        host.idleUntil { host.screen() is ReplenishFragment && host.view(R.id.paymentMethod).visibility == View.VISIBLE }
        // The 500 from the link must reach the amount input as the amount to pay.
        assertEquals("500", (host.view(R.id.moneyInput) as MoneyInputView).textAsDecimal?.toPlainString())
    }
}
