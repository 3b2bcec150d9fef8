/*
 * Runs the version-2 transfer form to its phone step and back. A test opens the self-transfer
 * link, taps the form's last button to reach the phone input, and types a number. It then reads
 * the bank rows from the input's RecyclerView by their titles. Tapping a bank asks the server
 * whether the phone's account is held there. A bank without it is disabled and given a subtitle,
 * while the bank that holds it returns the receiver to the form. The first test then sends money
 * from the form past the second factor and checks the server's transfers and balance.
 */
package com.yandex.bank.feature.transfer

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.TransferMainFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.TransferPhoneInputFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.widgets.common.CircleButtonsListView
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/**
 * Version 2's receiver screens as its transfer form opens them over the SDK's navigation: the phone step, opened by the
 * form's phone button, lists a typed phone's banks, and the one the server finds the phone's account at goes back to the
 * form as its receiver, which the form then sends money to past the second factor.
 */
@RunWith(RobolectricTestRunner::class)
class Transfer2ReceiverScreensTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    @Before
    fun setUp() {
        // The phone is registered at bank-east only, so only that bank's row returns to the form;
        // the other listed banks are refused when tapped.
        host.server.addPhone("+79001234567", "Анна П.", "bank-east")
        // 1000 is deposited, so sending 300 leaves 700.
        host.server.deposit(host.uid, BigDecimal(1000))
    }

    /**
     * Null until the form is the screen shown, so idleUntil can poll it while another screen is
     * still up.
     */
    private fun formButtons() = (host.screen() as? TransferMainFragment)?.view?.findViewById<CircleButtonsListView?>(R.id.buttons)

    /** The receiver the form's send button names. */
    private fun receiver() = host.view(R.id.transferMainPager).findViewById<View?>(R.id.stadiumButtonRightPart)
        ?.let { ((it.parent as ViewGroup).getChildAt(0) as TextView).text.toString() }

    /**
     * A getter, so each read rebuilds the list from the children attached now; rows scrolled away
     * are not included.
     */
    private val rows get() = (host.view(R.id.transferPhoneInputRecycler) as RecyclerView)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * A row with no title view gives null, which keeps the titles' indexes aligned with rows.
     */
    private fun titles() = rows.map { (it.findViewById<View>(R.id.title) as? TextView)?.text?.toString() }

    /**
     * indexOf gives -1 for a title not shown, and getOrNull turns that into null.
     */
    private fun row(title: String) = rows.getOrNull(titles().indexOf(title))

    /**
     * A hidden subtitle reads as null, so a wait on its text also waits for it to be shown.
     */
    private fun subtitle(title: String) = row(title)?.findViewById<TextView>(R.id.subtitle)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun typedPhoneListsItsBanksAndTheBankHoldingItsAccountGoesBackToTheFormWhichSendsToIt() {
        host.open("bank://screen.open/transfer?scenario=self")
        host.idleUntil { (formButtons()?.childCount ?: 0) > 0 }
        // The last of the form's buttons opens the phone step.
        formButtons()!!.let { it.getChildAt(it.childCount - 1) }.performClick()
        host.waitFor { host.screen() is TransferPhoneInputFragment }

        (host.view(R.id.loadableInputEditText) as EditText).setText("+7 900 123-45-67")
        host.waitFor { row("Банк Восток") != null }
        // All three banks are listed for the phone, not only the one holding its account.
        assertEquals(listOf("Банк Восток", "Банк Север", "Банк Юг"), titles())

        row("Банк Север")!!.performClick()
        host.waitFor { subtitle("Банк Север") == "Нет счёта по этому номеру в банке Банк Север" }
        // The refused bank's row is disabled, so it cannot be picked again.
        assertFalse(row("Банк Север")!!.isEnabled)

        row("Банк Восток")!!.performClick()
        host.waitFor { host.screen() is TransferMainFragment && receiver() != null }
        // The receiver line is the name and the unformatted phone, joined by a newline.
        assertEquals("Анна П.\n+79001234567", receiver())

        (host.view(R.id.transferMainAmountInput) as EditText).setText("300")
        host.idleUntil { host.view(R.id.transferMainPager).findViewById<TextView?>(R.id.stadiumButtonRightPart)?.isShown == true }
        host.view(R.id.stadiumButtonRightPart).performClick()
        host.type(host.sentCode())
        // The result title and the server's record are awaited together, since they need not
        // appear in the same idle pass.
        host.idleUntil {
            host.screen() is TransferMainResultFragment && host.text(R.id.transferMainResultTitle) == "300 ₽" &&
                host.server.sentTransfers(host.uid).isNotEmpty()
        }
        assertEquals(listOf(BigDecimal(300) to null), host.server.sentTransfers(host.uid))
        assertEquals(BigDecimal(700), host.server.balance(host.uid))
    }

    /** A valid number typed over the one whose banks are listed is looked up anew, and a bank tap checks it. */
    @Test
    fun anotherPhoneTypedOverTheListedOneListsItsBanksAndIsTheOneChecked() {
        // A second phone at bank-north, so its bank list differs from the first phone's.
        host.server.addPhone("+79007654321", "Борис Б.", "bank-north")
        host.open("bank://screen.open/transfer?scenario=self")
        host.idleUntil { (formButtons()?.childCount ?: 0) > 0 }
        formButtons()!!.let { it.getChildAt(it.childCount - 1) }.performClick()
        host.waitFor { host.screen() is TransferPhoneInputFragment }

        (host.view(R.id.loadableInputEditText) as EditText).setText("+7 900 123-45-67")
        // Waiting for the first phone's list before typing the second means the second number
        // replaces one whose banks are already listed.
        host.waitFor { titles().firstOrNull() == "Банк Восток" }
        (host.view(R.id.loadableInputEditText) as EditText).setText("+7 900 765-43-21")
        host.waitFor { titles().firstOrNull() == "Банк Север" }

        row("Банк Север")!!.performClick()
        host.waitFor { host.screen() is TransferMainFragment && receiver() != null }
        // The receiver is the second phone's owner, so the bank tap checked the number typed last.
        assertEquals("Борис Б.\n+79007654321", receiver())
    }
}
