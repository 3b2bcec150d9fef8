/*
 * Drives the requisites step of the version-2 transfer form. setUp opens the self-transfer link,
 * taps the form's requisites button, and waits until the account field is shown. The requisites
 * form is a RecyclerView whose rows are recycled, so every lookup goes through row. row scrolls
 * each position into view and tests its item view. Fields are found by their hint, and the text
 * under a field is the field's check or lookup message. A filled form goes back to the transfer
 * form, whose send button names the receiver. The tests then check what the server recorded and
 * the balance.
 */
package com.yandex.bank.feature.transfer

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import bankserver.BankServer
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.TransferMainFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.TransferRequisiteFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.CircleButtonsListView
import com.yandex.bank.widgets.common.LoadableInput
import com.yandex.bank.widgets.common.chip.ChipListView
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/**
 * Version 2's transfer by requisites, opened by the form's requisites button: the typed BIC names its bank, the server
 * checks the account, and the receiver goes back to the form, which sends money to it past the second factor; the
 * server's reasons for an unknown bank or account, a missing field, and a receiver who does not hold the account show.
 */
@RunWith(RobolectricTestRunner::class)
class Transfer2RequisitesTest {

    private val host = BankSdkTestHost()

    @Before
    fun setUp() {
        host.server.deposit(host.uid, BigDecimal(1000))
        // Registers ACCOUNT at BIC 044525003 under a holder whose last name is the one the first
        // test types. A different last name therefore makes the check refuse the transfer.
        host.server.addRequisitesAccount(BankServer.RequisitesAccount(ACCOUNT, "044525003", "Петров Иван"))
        host.open("bank://screen.open/transfer?scenario=self")
        // More than one button must be present, since the requisites button is second from the
        // end.
        host.idleUntil { (formButtons()?.childCount ?: 0) > 1 }
        // The buttons: the requisites, then the phone.
        formButtons()!!.let { it.getChildAt(it.childCount - 2) }.performClick()
        // Waits for the account field as well as the fragment, since the form's rows are laid out
        // after the screen is shown.
        host.waitFor { host.screen() is TransferRequisiteFragment && field("Номер счёта") != null }
    }

    @After
    fun tearDown() = host.close()

    private fun formButtons() = (host.screen() as? TransferMainFragment)?.view?.findViewById<CircleButtonsListView?>(R.id.buttons)

    /** The form's first row that [match] takes, scrolled to. */
    private fun <T : Any> row(match: (View) -> T?): T? {
        val list = host.view(R.id.requisiteForm) as RecyclerView
        // Walks positions in order, scrolling to each and idling, because
        // findViewHolderForAdapterPosition gives null for a position with no bound view. The first
        // non-null match returns from the function. Null means no row matched, which is also the
        // result when the list has no adapter.
        for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(position)
            host.idle()
            list.findViewHolderForAdapterPosition(position)?.itemView?.let(match)?.let { return it }
        }
        return null
    }

    /**
     * Matches the EditText's hint exactly, so the label must equal the hint text.
     */
    private fun field(label: String) = row { (it as? LoadableInput)?.takeIf { input -> input.editText.hint?.toString() == label } }

    private fun type(label: String, text: String) {
        // The !! fails the test when no field carries the label. The idle that follows lets the
        // typed text reach the form before the next lookup.
        field(label)!!.editText.setText(text)
        host.idle()
    }

    /** The text under the field [label]. */
    private fun under(label: String) = field(label)?.children?.filterIsInstance<TextView>()
        ?.firstOrNull { it !is EditText && it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * Types the person's fields in order and waits for the BIC to resolve to its bank before the
     * name fields. It then taps the first row holding a radio button label and types the purpose
     * last.
     */
    private fun fillPerson(account: String, lastName: String) {
        type("Номер счёта", account)
        type("БИК банка", "044525003")
        host.waitFor { under("БИК банка") == "Банк Восток" }
        type("Фамилия", lastName)
        type("Имя", "Иван")
        row { it.takeIf { row -> row.findViewById<TextView?>(R.id.requisiteRadioButtonLabel) != null } }!!.performClick()
        type("Назначение платежа", "Долг")
    }

    /**
     * row returns the first match, so this taps the first BankButtonView in the form.
     */
    private fun proceed() = row { it as? BankButtonView }!!.performClick()

    /** The receiver the form's send button names. */
    private fun receiver() = host.view(R.id.transferMainPager).findViewById<View?>(R.id.stadiumButtonRightPart)
        ?.let { ((it.parent as ViewGroup).getChildAt(0) as TextView).text.toString() }

    /**
     * Waiting for the transfer form with a named receiver also confirms that the requisites screen
     * has closed.
     */
    private fun send(amount: String) {
        host.waitFor { host.screen() is TransferMainFragment && receiver() != null }
        (host.view(R.id.transferMainAmountInput) as EditText).setText(amount)
        host.idleUntil { host.view(R.id.transferMainPager).findViewById<TextView?>(R.id.stadiumButtonRightPart)?.isShown == true }
        host.view(R.id.stadiumButtonRightPart).performClick()
    }

    @Test
    fun personsRequisitesGoBackToTheFormWhichSendsToTheAccountPastTheSecondFactor() {
        // The last name matches the holder registered in setUp, so the check allows the transfer.
        fillPerson(ACCOUNT, "Петров")
        proceed()
        send("300")
        host.type(host.sentCode())
        host.idleUntil {
            host.screen() is TransferMainResultFragment && host.text(R.id.transferMainResultTitle) == "300 ₽" &&
                host.server.sentRequisitesTransfers(host.uid).isNotEmpty()
        }

        // Recorded as the account number paired with the amount; 1000 less 300 leaves 700.
        assertEquals(listOf(ACCOUNT to BigDecimal(300)), host.server.sentRequisitesTransfers(host.uid))
        assertEquals(BigDecimal(700), host.server.balance(host.uid))
        assertEquals("Петров Иван", host.text(R.id.transferMainResultDescription))
    }

    @Test
    fun missingFieldsAndTheServersReasonsForAnUnknownBankOrAccountShowAndKeepTheScreen() {
        // Proceeding on an empty form marks the empty fields, the last-name field among them.
        proceed()
        host.waitFor { under("Фамилия") == "Заполните поле" }

        // A BIC the server has no bank for shows the server's reason under the field.
        type("БИК банка", "044525999")
        host.waitFor { under("БИК банка") == "Банк с таким БИК не найден" }

        // An account number never registered on the server passes the form's own checks and is
        // refused only on proceeding.
        fillPerson("40817810000000000099", "Петров")
        proceed()
        host.waitFor { under("Номер счёта") == "Счёт не найден" }
        assertTrue(host.screen() is TransferRequisiteFragment)
    }

    @Test
    fun receiverWhoDoesNotHoldTheAccountIsRefusedByTheCheckAndNothingIsSent() {
        // A last name other than the registered holder's: the form accepts it, and the transfer
        // check refuses it on send.
        fillPerson(ACCOUNT, "Сидоров")
        proceed()
        send("300")
        host.idleUntil { host.view(R.id.transferMainSnackbar).findViewById<TextView?>(R.id.text)?.text?.isNotEmpty() == true }

        assertEquals("Получатель не совпадает с владельцем счёта", host.view(R.id.transferMainSnackbar).findViewById<TextView>(R.id.text).text.toString())
        // The refused transfer leaves the server's record empty.
        assertEquals(emptyList<Pair<String, BigDecimal>>(), host.server.sentRequisitesTransfers(host.uid))
    }

    @Test
    fun organisationsRequisitesWaitForTheVatChoiceThenGoBackToTheFormWhichSendsToTheAccount() {
        // An organisation's account, with its INN, at a different BIC from the person's account.
        host.server.addRequisitesAccount(BankServer.RequisitesAccount(LEGAL_ACCOUNT, "044525001", "ООО Ромашка", "7701234567"))
        (host.view(R.id.requisiteTabView) as ViewGroup).children.first { (it as TextView).text == "Организации" }.performClick()
        // Switching to the organisations tab changes the form's fields, so the INN field is
        // awaited before typing.
        host.waitFor { field("ИНН") != null }
        type("Номер счёта", LEGAL_ACCOUNT)
        type("БИК банка", "044525001")
        host.waitFor { under("БИК банка") == "Банк Север" }
        type("ИНН", "7701234567")
        type("Название организации", "ООО Ромашка")
        type("Назначение платежа", "Оплата")
        proceed()
        // The VAT row is the parent of the chips list; !! fails the test when no row has one.
        val vat = row { it.findViewById<ChipListView?>(R.id.requisiteChips)?.parent as? ViewGroup }!!
        val label = vat.findViewById<TextView>(R.id.requisiteChipsLabel)
        // Proceeding without a VAT choice keeps the screen and colours the chips label with the
        // theme's negative text colour, resolved from its attribute.
        host.waitFor { label.currentTextColor == ColorModel.Attr(R.attr.bankColor_textIcon_negative).resolveColor(label.context) }
        assertTrue(host.screen() is TransferRequisiteFragment)

        // Choosing the VAT chip completes the form, so the second proceed goes back to the
        // transfer form.
        vat.findViewById<ChipListView>(R.id.requisiteChips).children.first { (it as TextView).text == "С НДС" }.performClick()
        proceed()
        send("500")
        host.type(host.sentCode())
        host.idleUntil { host.server.sentRequisitesTransfers(host.uid).isNotEmpty() }
        // The server records the organisation's account paired with 500.
        assertEquals(listOf(LEGAL_ACCOUNT to BigDecimal(500)), host.server.sentRequisitesTransfers(host.uid))
    }

    private companion object {
        /**
         * Both account numbers are registered on the server, one in setUp and one in the
         * organisation test. The number typed in the error test is not registered.
         */
        const val ACCOUNT = "40817810000000000042"
        const val LEGAL_ACCOUNT = "40702810000000000007"
    }
}
