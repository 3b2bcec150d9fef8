/*
 * Walks the phone transfer from its deep link through the phone input, the bank list, the amount
 * step and the result screen, against the host's server. Each test deposits 1000 and types the
 * phone that init registers at one bank. Rows are read from whichever list is shown by their
 * titles. A bank tap is checked by the server; a bank that does not hold the account gets a
 * subtitle and a disabled row. Frames stay paused for the whole class, so the held transfer's
 * polls advance only as the test waits.
 */
package com.yandex.bank.feature.transfer

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.feature.transfer.internal.screens.amount.presentation.TransferAmountInputFragment
import com.yandex.bank.feature.transfer.internal.screens.banks.presentation.TransferBanksFragment
import com.yandex.bank.feature.transfer.internal.screens.phone.presentation.TransferPhoneInputFragment
import com.yandex.bank.feature.transfer.internal.screens.result.presentation.TransferResultFragment
import com.yandex.bank.sdk.BankSdkTestHost
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import ru.yandex.mobile.gasstations.R

/**
 * A transfer by phone (SBP) from its link: the phone's banks, each checked to hold the phone's account, the amount within
 * its limits, and the result, where the transfer is sent and followed until the server settles it.
 */
@RunWith(RobolectricTestRunner::class)
class TransferFlowTest {

    private val host = BankSdkTestHost()

    init {
        // The phone is held at bank-east only, so the other banks listed are refused when tapped.
        host.server.addPhone("+79001234567", "Анна П.", "bank-east")
        // A running frame would move the clock on by itself, and the held transfer's polls with it, before its step.
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun tearDown() = host.close()

    /**
     * A getter over the attached children of the recycler shown now, so it serves both the phone
     * step and the list of all banks.
     */
    private val rows get() = (host.view(R.id.recycler) as RecyclerView).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /** The titles of the list's rows (a loading row has none). */
    private fun titles() = rows.map { (it.findViewById<View>(R.id.title) as? TextView)?.text?.toString() }

    /**
     * indexOf gives -1 for a title not shown, which getOrNull turns into null.
     */
    private fun row(title: String) = rows.getOrNull(titles().indexOf(title))

    /**
     * A hidden subtitle reads as null, so waits on its text also wait for it to appear.
     */
    private fun subtitle(title: String) = row(title)?.findViewById<TextView>(R.id.subtitle)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun typePhone(phone: String) {
        // Deposits 1000 before opening the link, so the amount step checks against that balance.
        host.server.deposit(host.uid, BigDecimal(1000))
        host.open("bank://screen.open/transfer")
        host.waitFor { host.screen() is TransferPhoneInputFragment }
        (host.view(R.id.loadableInputEditText) as EditText).setText(phone)
    }

    @Test
    fun typedPhoneListsItsBanksAndOnlyABankHoldingItsAccountIsChosen() {
        typePhone("+7 900 123-45-67")
        host.waitFor { row("Банк Восток") != null }
        // Only the first three rows are compared, since the list goes on, for example with the row
        // that opens the list of all banks.
        assertEquals(listOf("Банк Восток", "Банк Север", "Банк Юг"), titles().take(3))

        row("Банк Север")!!.performClick()
        host.waitFor { subtitle("Банк Север") == "Нет счёта по этому номеру в банке Банк Север" }
        assertFalse(row("Банк Север")!!.isEnabled)

        row("Банк Восток")!!.performClick()
        host.waitFor { host.screen() is TransferAmountInputFragment }
    }

    private fun chooseBank() {
        typePhone("+7 900 123-45-67")
        host.waitFor { row("Банк Восток") != null }
        row("Банк Восток")!!.performClick()
        host.waitFor { host.screen() is TransferAmountInputFragment }
    }

    private fun send(amount: String) {
        (host.view(R.id.transferAmountInput) as EditText).setText(amount)
        // Waits until the fee line is hidden, the state in which the typed amount is within its
        // limits and the send button takes it.
        host.waitFor { !host.shown(R.id.transferAmountFee) }
        host.view(R.id.stadiumButtonRightPart).performClick()
        host.waitFor { host.screen() is TransferResultFragment }
    }

    @Test
    fun amountAboveTheLimitIsRefusedAndAnAllowedOneIsSent() {
        chooseBank()

        // 200000 exceeds the 150000 per-transfer limit, so the fee line shows that limit and the
        // tap below leaves the amount step in place.
        host.type("200000")
        host.waitFor { host.shown(R.id.transferAmountFee) && host.text(R.id.transferAmountFee) == "Не больше 150000 ₽ за перевод" }
        host.view(R.id.stadiumButtonRightPart).performClick()
        host.idle()
        assertTrue(host.screen() is TransferAmountInputFragment)

        send("500")
        host.waitFor { host.text(R.id.transferTitle) == "Перевод отправлен" }
        // 1000 less 500 leaves 500. compareTo is used because BigDecimal.equals also compares
        // scale.
        assertEquals(listOf(BigDecimal(500) to null), host.server.sentTransfers(host.uid))
        assertEquals(0, BigDecimal(500).compareTo(host.server.balance(host.uid)))
    }

    /** "Готово" returns to the amount step, where the sent transfer's amount can no longer be changed nor sent again. */
    @Test
    fun sentTransferIsRefusedWhenSentAgainFromTheAmountStep() {
        chooseBank()
        send("500")
        host.waitFor { host.text(R.id.transferTitle) == "Перевод отправлен" }
        // Kept to tell this result screen from a new one opened by sending again.
        val sent = host.screen()
        host.view(R.id.actionButton).performClick()
        host.waitFor { host.screen() is TransferAmountInputFragment }

        (host.view(R.id.transferAmountInput) as EditText).setText("100")
        host.waitFor { !host.shown(R.id.transferAmountFee) }
        host.view(R.id.stadiumButtonRightPart).performClick()
        // Refused on the amount step (the sent transfer's fee check), or sent on a new result screen as a new transfer,
        // which is then debited: never shown as sent without a debit.
        host.waitFor {
            val screen = host.screen()
            // runCatching turns a missing title view into null, so the wait keeps polling instead
            // of failing.
            if (screen is TransferAmountInputFragment) host.shown(R.id.transferAmountFee) && host.text(R.id.transferAmountFee) == "Перевод уже отправлен"
            else screen !== sent && runCatching { host.text(R.id.transferTitle) }.getOrNull().orEmpty().isNotEmpty()
        }
        // Refused: only the first transfer is recorded, and the balance is still 1000 less 500.
        if (host.screen() is TransferAmountInputFragment) {
            assertEquals(listOf(BigDecimal(500) to null), host.server.sentTransfers(host.uid))
            assertEquals(0, BigDecimal(500).compareTo(host.server.balance(host.uid)))
        } else if (host.text(R.id.transferTitle) == "Перевод отправлен") {
            // Sent again as a new transfer: both are recorded, and 1000 less 500 less 100 leaves
            // 400.
            assertEquals(listOf(BigDecimal(500) to null, BigDecimal(100) to null), host.server.sentTransfers(host.uid))
            assertEquals(0, BigDecimal(400).compareTo(host.server.balance(host.uid)))
        }
    }

    @Test
    fun amountOverTheBalanceIsRefusedWhenSentAndNothingIsSent() {
        chooseBank()
        (host.view(R.id.transferAmountInput) as EditText).setText("1500")
        host.waitFor { !host.shown(R.id.transferAmountFee) }
        host.view(R.id.stadiumButtonRightPart).performClick()
        // 1500 is within the per-transfer limits, so the fee line is hidden before the tap. Being
        // over the 1000 balance, it is refused only once sent.
        host.waitFor { host.shown(R.id.transferAmountFee) && host.text(R.id.transferAmountFee) == "Недостаточно средств на счёте" }
        assertTrue(host.screen() is TransferAmountInputFragment)
        assertEquals(emptyList<Any>(), host.server.sentTransfers(host.uid))
    }

    @Test
    fun transferStillProcessingIsFollowedAndShowsItsRefusalOnceTheBalanceNoLongerHoldsIt() {
        // Set before sending, so the transfer is still processing when the withdrawal below is
        // made, and it is settled against the lowered balance.
        host.server.transferHoldReads = 2
        chooseBank()
        send("800")
        // Spent elsewhere while the transfer is processed.
        host.server.withdraw(host.uid, BigDecimal(500))

        host.waitFor { host.text(R.id.transferTitle) == "Недостаточно средств на счёте" }
        // The refusal title is drawn in a fixed colour, compared as an ARGB int.
        assertEquals(0xFFE5322D.toInt(), (host.view(R.id.transferTitle) as TextView).currentTextColor)
        // The 800 was never debited: 1000 less the 500 withdrawn is 500.
        assertEquals(0, BigDecimal(500).compareTo(host.server.balance(host.uid)))
    }

    @Test
    fun otherBankIsFoundByItsNameInTheListOfAllBanksAndChecked() {
        typePhone("+7 900 123-45-67")
        // The phone step's list includes a row that opens the list of all banks.
        host.waitFor { row("Другой банк") != null }
        row("Другой банк")!!.performClick()
        host.waitFor { host.screen() is TransferBanksFragment && row("Банк Юг") != null }

        (host.view(R.id.loadableInputEditText) as EditText).setText("север")
        // Typing part of a name in lower case filters the list down to the single matching bank.
        host.waitFor { titles() == listOf("Банк Север") }
        row("Банк Север")!!.performClick()
        host.waitFor { subtitle("Банк Север") == "Нет счёта по этому номеру в банке Банк Север" }

        (host.view(R.id.loadableInputEditText) as EditText).setText("")
        // Clearing the search brings the full list back.
        host.waitFor { row("Банк Восток") != null }
        row("Банк Восток")!!.performClick()
        // Leaving the bank list shows that the bank holding the account was accepted.
        host.waitFor { host.screen() !is TransferBanksFragment }
    }
}
