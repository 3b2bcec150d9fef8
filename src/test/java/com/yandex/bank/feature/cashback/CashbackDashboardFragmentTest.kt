/*
 * Covers the cashback dashboard, opened by a deep link with an agreement id built from the host's
 * uid. Helpers read the list rows. Promo buttons are the OpenCashbackSelectorButtonView rows, read
 * as title and description, and active categories are the rows holding a percent view. Tests seed
 * promos and choices on the server, then compare the buttons and the active categories. They also
 * follow a button to the categories screen and back, and open an unknown agreement to get the
 * error.
 */
package com.yandex.bank.feature.cashback

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackCategoriesFragment
import com.yandex.bank.feature.cashback.impl.screens.dashboard.CashbackDashboardFragment
import com.yandex.bank.feature.cashback.impl.views.OpenCashbackSelectorButtonView
import com.yandex.bank.sdk.BankSdkTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class CashbackDashboardFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /** The shown rows of the list. */
    private fun rows() = host.rows(R.id.items)

    /**
     * Hidden labels read as "", so a missing description can fall back to another label. A row
     * without the id fails on the null view.
     */
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    /** Each promo button's title and description, or what its chosen categories give once nothing is left to choose. */
    private fun buttons(): List<Pair<String, String>> = rows().filter { it is OpenCashbackSelectorButtonView }
        .map { text(it, R.id.title) to text(it, R.id.description).ifEmpty { text(it, R.id.itemsText) } }

    /** Each active category's title and percent. */
    private fun activeCategories(): List<Pair<String, String>> = rows().filter { it.findViewById<View>(R.id.percent) != null }
        .map { text(it, R.id.title) to text(it, R.id.percent) }

    @Test
    fun cashbackLinkShowsTheAccountsPromos() {
        host.server.addCashbackPromo(host.uid, "promo-1", "Кешбэк в категориях", 2, mapOf("cafe" to "Кафе", "taxi" to "Такси"))
        host.open("bank://screen.open/cashback?agreement_id=agreement-${host.uid}")
        assertTrue(host.screen() is CashbackDashboardFragment)

        // Waits for the toolbar title, which shows once the screen has loaded.
        host.idleUntil { (host.view(R.id.title) as TextView).text.toString() == "Кешбэк" }
        // A limit of 2 with nothing chosen gives the "choose up to 2" description, and no category
        // is active yet.
        assertEquals(listOf("Кешбэк в категориях" to "Выберите до 2 категорий"), buttons())
        assertEquals(emptyList<Pair<String, String>>(), activeCategories())

        // The promo's button opens its categories to choose.
        rows().first { it is OpenCashbackSelectorButtonView }.performClick()
        host.idleUntil { host.screen() is CashbackCategoriesFragment }
    }

    @Test
    fun chosenCategoriesLeaveTheRestToChooseAndAFullPromoShowsItsRates() {
        host.server.addCashbackPromo(host.uid, "promo-1", "Кешбэк в категориях", 2, mapOf("cafe" to "Кафе", "taxi" to "Такси"))
        host.server.addCashbackPromo(host.uid, "promo-2", "Кешбэк на АЗС", 1, mapOf("fuel" to "Топливо"))
        // Choices are made on the server before the screen opens, so the first load already
        // reflects them.
        host.server.chooseCategories(host.uid, "promo-1", "cafe")
        host.server.chooseCategories(host.uid, "promo-2", "fuel")
        val agreementId = "agreement-${host.uid}"

        host.open("bank://screen.open/cashback?agreement_id=$agreementId")
        host.idleUntil { buttons().isNotEmpty() }
        // promo-1 has 1 of its 2 slots taken, so one more is offered. promo-2's only slot is
        // taken, so its description is hidden and itemsText gives "5%".
        assertEquals(listOf("Кешбэк в категориях" to "Можно выбрать ещё 1 категорию", "Кешбэк на АЗС" to "5%"), buttons())
        // The chosen categories of every promo are listed with what they give.
        assertEquals(listOf("Кафе" to "5%", "Топливо" to "5%"), activeCategories())
    }

    @Test
    fun categoriesChosenOnAPromosScreenAreListedBackOnTheDashboard() {
        // Three categories under a limit of 2, so picking two fills the promo.
        host.server.addCashbackPromo(host.uid, "promo-1", "Кешбэк в категориях", 2, mapOf("cinema" to "Кино", "fuel" to "Топливо", "cafe" to "Кафе"))
        host.open("bank://screen.open/cashback?agreement_id=agreement-${host.uid}")
        host.idleUntil { buttons().isNotEmpty() }
        rows().first { it is OpenCashbackSelectorButtonView }.performClick()

        // The promo's categories screen: two of its categories are checked and chosen.
        fun category(title: String) = host.rows(R.id.cashbackRecycler)
            .firstOrNull { it.findViewById<View>(R.id.checkbox) != null && text(it, R.id.title) == title }
        // Waits for both the screen change and the rows, since the !! below throws if a row is not
        // drawn yet.
        host.idleUntil { host.screen() is CashbackCategoriesFragment && category("Топливо") != null }
        category("Кино")!!.findViewById<CheckBox>(R.id.checkbox).performClick()
        category("Топливо")!!.findViewById<CheckBox>(R.id.checkbox).performClick()
        host.view(R.id.selectButton).performClick()

        // Once saved, the categories screen closes and the dashboard lists them.
        host.idleUntil { host.screen() is CashbackDashboardFragment && activeCategories() == listOf("Кино" to "5%", "Топливо" to "5%") }
    }

    @Test
    fun unknownAgreementShowsTheError() {
        // This agreement id is not in the host user's form, so the load fails.
        host.open("bank://screen.open/cashback?agreement_id=agreement-other")
        host.idleUntil { host.view(R.id.errorView).visibility == View.VISIBLE }
        // The content is hidden while the error shows.
        assertEquals(View.GONE, host.view(R.id.content).visibility)
    }
}
