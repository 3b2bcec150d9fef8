package com.yandex.bank.feature.transfer

import android.widget.EditText
import android.widget.TextView
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.TransferMainFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.widgets.common.CircleButtonsListView
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R
import bankserver.BankServer

/**
 * Version 2's transfer form, opened by the link of a transfer between the user's own accounts: the server's page offers the
 * other account, the amount typed is checked, and a transfer the check allows is sent past the second factor to its result;
 * one the check refuses is not sent and the send button shows the server's reason.
 */
@RunWith(RobolectricTestRunner::class)
class Transfer2FormTest {

    private val host = BankSdkTestHost()

    @Before
    fun setUp() {
        host.server.deposit(host.uid, BigDecimal(1000))
        host.server.addSavingsAccount(host.uid, "savings-1", "Копилка")
        host.open("bank://screen.open/transfer?scenario=self")
        host.idleUntil { (buttons()?.childCount ?: 0) > 0 }
        buttons()!!.getChildAt(0).performClick()
    }

    @After
    fun tearDown() = host.close()

    private fun buttons() = (host.screen() as? TransferMainFragment)?.view?.findViewById<CircleButtonsListView?>(R.id.buttons)

    private fun send(amount: String) {
        (host.view(R.id.transferMainAmountInput) as EditText).setText(amount)
        host.idleUntil { host.view(R.id.transferMainPager).findViewById<TextView?>(R.id.stadiumButtonRightPart)?.isShown == true }
        host.view(R.id.stadiumButtonRightPart).performClick()
    }

    @Test
    fun transferToTheOtherAccountIsSentPastTheSecondFactorToItsResult() {
        send("300")
        host.type(host.sentCode())
        // The result screen confirms the transfer itself: it shows the check's page while the confirmation is on its way.
        host.idleUntil {
            host.screen() is TransferMainResultFragment && host.text(R.id.transferMainResultTitle) == "300 ₽" &&
                host.server.sentSelfTransfers(host.uid).isNotEmpty()
        }

        assertEquals(listOf(BankServer.SelfMove("agreement-${host.uid}", "savings-1", BigDecimal(300))), host.server.sentSelfTransfers(host.uid))
        assertEquals(BigDecimal(700), host.server.balance(host.uid))
        assertEquals("Копилка", host.text(R.id.transferMainResultDescription))
    }

    @Test
    fun amountOverTheBalanceIsNotSentAndShowsTheServersReason() {
        send("5000")
        host.idleUntil { host.view(R.id.transferMainSnackbar).findViewById<TextView?>(R.id.text)?.text?.isNotEmpty() == true }

        assertEquals("Недостаточно средств на счёте", host.view(R.id.transferMainSnackbar).findViewById<TextView>(R.id.text).text.toString())
        assertTrue(host.screen() is TransferMainFragment)
        assertEquals(emptyList<BankServer.SelfMove>(), host.server.sentSelfTransfers(host.uid))
    }
}
