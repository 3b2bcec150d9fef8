package com.yandex.bank.feature.card

import android.view.View
import android.widget.TextView
import com.yandex.bank.feature.accountdetails.internal.screens.accountdetails.AccountDetailsFragment
import com.yandex.bank.feature.card.internal.presentation.carddetails.CardDetailsFragment
import com.yandex.bank.sdk.BankSdkTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class CardDetailsFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    private fun value(field: Int) = host.view(field).findViewById<TextView>(R.id.textValue).text.toString()

    private fun title(button: Int) = host.view(button).findViewById<TextView>(R.id.bank_sdk_list_item_title).text.toString()

    /** The card's settings rows titled [title]. */
    private fun rows(title: String) = ArrayList<View>().also {
        host.view(R.id.settingsView).findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT)
    }

    private fun open() {
        host.server.addCard(host.uid, "card-1")
        host.open("bank://screen.open/card_details?agreement_id=agreement-${host.uid}")
        assertTrue(host.screen() is CardDetailsFragment)
        host.idleUntil { host.view(R.id.layoutContent).visibility == View.VISIBLE }
    }

    /** The requisites come from the server when asked, hidden until then; the card is frozen there and unfrozen. */
    @Test
    fun requisitesAreShownWhenAskedAndTheCardFreezesAndUnfreezes() {
        open()
        assertTrue(value(R.id.requisiteCardNumber).matches(Regex("•••• \\d{4}")))
        assertEquals("••••", value(R.id.requisiteCardCvv))

        host.view(R.id.buttonShowHideRequisites).performClick()
        host.idleUntil { value(R.id.requisiteCardNumber).startsWith("2200 ") }
        assertTrue(value(R.id.requisiteCardNumber).matches(Regex("2200( \\d{4}){3}")))
        assertTrue(value(R.id.requisiteCardCvv).matches(Regex("\\d{3}")))
        assertTrue(value(R.id.requisiteCardExpire).matches(Regex("\\d{2}/\\d{2}")))

        assertEquals("Заморозить карту", title(R.id.buttonFreezeCard))
        host.view(R.id.buttonFreezeCard).performClick()
        host.idleUntil { title(R.id.buttonFreezeCard) == "Разморозить карту" }
        host.view(R.id.buttonFreezeCard).performClick()
        host.idleUntil { title(R.id.buttonFreezeCard) == "Заморозить карту" }
    }

    /** The card's settings rows come from the server's carousel in place of the PIN button; a row opens its link. */
    @Test
    fun settingsRowsShowAndTheRequisitesRowOpensTheAccountsDetails() {
        open()
        host.idleUntil { rows("Установить PIN-код").isNotEmpty() }
        assertEquals(View.GONE, host.view(R.id.buttonPinCode).visibility)

        rows("Реквизиты счёта").single().performClick()
        host.idle()
        assertTrue(host.screen() is AccountDetailsFragment)
    }

    @Test
    fun aFrozenCardsPinIsNotOpened() {
        open()
        host.view(R.id.buttonFreezeCard).performClick()
        host.idleUntil { title(R.id.buttonFreezeCard) == "Разморозить карту" }

        rows("Установить PIN-код").single().performClick()
        host.idle()
        assertEquals("Карта заморожена: PIN-код можно сменить после разморозки", host.view(R.id.snackbar).findViewById<TextView>(R.id.text).text.toString())
        assertTrue(host.screen() is CardDetailsFragment)
    }
}
