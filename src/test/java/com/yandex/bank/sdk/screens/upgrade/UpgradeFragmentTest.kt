/*
 * Walks the simplified identification form. Each field is filled by tapping its row, typing on the
 * edit screen and pressing done; the form is then sent to the server and the screen closes. Tests
 * read back what the server stored, which shows the app's normalizing: names capitalized part by
 * part and the birthday reordered into year-month-day. A refused value keeps the edit screen open,
 * while the fields already filled go to the server as a draft that a reopened form shows. A
 * taxpayer number the server knows for the passport and surname is offered as a suggestion.
 */
package com.yandex.bank.sdk.screens.upgrade

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.screens.upgrade.domain.entities.SimpleIdFormFieldEntity
import com.yandex.bank.sdk.screens.upgrade.presentation.edit.UpgradeEditFragment
import com.yandex.bank.sdk.screens.upgrade.presentation.main.UpgradeFragment
import com.yandex.bank.widgets.common.LoadableInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/** The account upgrade: the simplified identification form, each field filled on its own screen, sent to the bank. */
@RunWith(RobolectricTestRunner::class)
class UpgradeFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /** Opens [field]'s screen from its row of the form and types [value] into it. */
    private fun fill(field: SimpleIdFormFieldEntity, value: String) {
        host.idleUntil { host.screen() is UpgradeFragment && host.shown(R.id.recyclerForm) }
        val form = host.view(R.id.recyclerForm) as RecyclerView
        // Rows are addressed by the field's enum ordinal, so the form must list its fields in enum
        // order. Scrolling first makes sure that row's view holder exists.
        form.scrollToPosition(field.ordinal)
        host.idle()
        form.findViewHolderForAdapterPosition(field.ordinal)!!.itemView.performClick()
        host.idleUntil { host.screen() is UpgradeEditFragment }
        (host.view(R.id.input) as LoadableInput).editText.setText(value)
        // Done either returns to the form or, when the value is refused, keeps the edit screen;
        // fill does not wait to find out which.
        host.view(R.id.buttonDone).performClick()
        host.idle()
    }

    @Test
    fun theFilledFormIsSentAndTheScreenClosesOnceTheBankIdentifiesTheUser() {
        host.open("bank://screen.open/upgrade")
        fill(SimpleIdFormFieldEntity.LAST_NAME, "иванов")
        fill(SimpleIdFormFieldEntity.FIRST_NAME, "Иван")
        fill(SimpleIdFormFieldEntity.BIRTHDAY, "17.05.1990")
        fill(SimpleIdFormFieldEntity.PASSPORT_NUMBER, "4510123456")
        fill(SimpleIdFormFieldEntity.INN_OR_SNILS, "11223344595")
        // The send button is awaited as enabled once all five fields are filled.
        host.idleUntil { host.screen() is UpgradeFragment && host.view(R.id.buttonSend).isEnabled }

        host.view(R.id.buttonSend).performClick()
        // The screen closing marks the form as accepted, and only then is the stored form read.
        host.waitFor { host.screen() == null }
        val sent = host.server.simplifiedIdForm(host.uid)!!
        // Typed as "иванов", stored capitalized.
        assertEquals("Иванов", sent.getString("last_name"))
        // Typed as day.month.year, stored as year-month-day.
        assertEquals("1990-05-17", sent.getString("birthday"))
        assertEquals("4510123456", sent.getString("passport_number"))
        assertEquals("11223344595", sent.getString("inn_or_snils"))
    }

    @Test
    fun eachPartOfANameOfThreePartsIsCapitalized() {
        host.open("bank://screen.open/upgrade")
        // Three parts joined by hyphens, each starting in lower case, are expected back with every
        // part capitalized.
        fill(SimpleIdFormFieldEntity.LAST_NAME, "римская-корсакова-петрова")
        host.idleUntil { host.screen() is UpgradeFragment && host.shown(R.id.recyclerForm) }
        val row = (host.view(R.id.recyclerForm) as RecyclerView).findViewHolderForAdapterPosition(SimpleIdFormFieldEntity.LAST_NAME.ordinal)!!.itemView as LoadableInput
        assertEquals("Римская-Корсакова-Петрова", row.editText.text.toString())
    }

    @Test
    fun aSnilsWithAWrongChecksumIsRefusedOnItsScreenAndTheDraftKeepsTheRest() {
        host.open("bank://screen.open/upgrade")
        fill(SimpleIdFormFieldEntity.LAST_NAME, "Петрова")
        // This number differs from the one accepted in the first test only in its last digit, 6
        // instead of 5, and is refused on its edit screen.
        fill(SimpleIdFormFieldEntity.INN_OR_SNILS, "11223344596")
        assertTrue(host.screen() is UpgradeEditFragment)
        assertEquals("Проверьте данные", host.text(R.id.errorText))

        // Back on the form the server has the draft, and a form opened again shows it.
        host.screen()!!.requireActivity().onBackPressedDispatcher.onBackPressed()
        host.idleUntil { host.server.simplifiedIdForm(host.uid)?.optString("last_name") == "Петрова" }
        host.open("bank://screen.open/upgrade")
        host.idleUntil { host.screen() is UpgradeFragment && host.shown(R.id.recyclerForm) }
        // Reads row 0 and expects the last name there.
        val row = (host.view(R.id.recyclerForm) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView as LoadableInput
        assertEquals("Петрова", row.editText.text.toString())
    }

    @Test
    fun theTaxpayerNumberScreenOffersTheNumberTheRegisterHasForThePassport() {
        // The register entry ties passport 4510123456 and the surname to the number the screen
        // should offer.
        host.server.addTaxpayer("4510123456", "Иванов", "500123456750")
        host.open("bank://screen.open/upgrade")
        fill(SimpleIdFormFieldEntity.LAST_NAME, "Иванов")
        fill(SimpleIdFormFieldEntity.PASSPORT_NUMBER, "4510123456")
        // The empty value leaves the edit screen open, where the list waits for its single match.
        fill(SimpleIdFormFieldEntity.INN_OR_SNILS, "")
        host.idleUntil { (host.view(R.id.suggests) as RecyclerView).childCount == 1 }
        assertEquals("Нашли ваш ИНН, выберите его", host.text(R.id.helperText))

        (host.view(R.id.suggests) as RecyclerView).getChildAt(0).performClick()
        host.view(R.id.buttonDone).performClick()
        host.idleUntil { host.screen() is UpgradeFragment && host.shown(R.id.recyclerForm) }
        val form = host.view(R.id.recyclerForm) as RecyclerView
        form.scrollToPosition(SimpleIdFormFieldEntity.INN_OR_SNILS.ordinal)
        host.idle()
        val row = form.findViewHolderForAdapterPosition(SimpleIdFormFieldEntity.INN_OR_SNILS.ordinal)!!.itemView as LoadableInput
        assertEquals("500123456750", row.editText.text.toString())
    }
}
