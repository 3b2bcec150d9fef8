/*
 * Covers the cashback categories screen, opened by a deep link with agreement and promo ids. The
 * server's promo carries a title, the most categories it allows, and code-to-title pairs, and the
 * screen shows one checkbox row per category. Tests check boxes by their titles, press select, and
 * poll the codes the server recorded. One test replaces the promo between checking and sending to
 * make the choice outdated. Another opens an unknown promo, then adds it and retries.
 */
package com.yandex.bank.feature.cashback

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackCategoriesFragment
import com.yandex.bank.sdk.BankSdkTestHost
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class CashbackCategoriesFragmentTest {

    private val host = BankSdkTestHost()

    /**
     * Built from the host's uid, in the same form the dashboard test's links use.
     */
    private val agreementId = "agreement-${host.uid}"

    @After
    fun tearDown() = host.close()

    /** The shown category rows by title. */
    private fun rows(): Map<String, View> = host.rows(R.id.cashbackRecycler).filter { it.findViewById<View>(R.id.checkbox) != null }
        .associateBy { it.findViewById<TextView>(R.id.title).text.toString() }

    /**
     * getValue throws when no row has that title, so call it only after idling until the rows are
     * loaded.
     */
    private fun checkbox(title: String) = rows().getValue(title).findViewById<CheckBox>(R.id.checkbox)

    @Test
    fun chosenCategoriesAreSentUpToThePromosCount() {
        // The 1 is the promo's limit, so only one of its two categories can be checked.
        host.server.addCashbackPromo(host.uid, "promo-1", "Кешбэк в категориях", 1, mapOf("cafe" to "Кафе", "taxi" to "Такси"))
        host.open("bank://screen.open/cashback_categories?agreement_id=$agreementId&promo_id=promo-1")
        assertTrue(host.screen() is CashbackCategoriesFragment)
        host.idleUntil { rows().size == 2 }

        checkbox("Такси").performClick()
        // Lets the checked state reach the screen before polling for the other box to turn
        // disabled.
        host.idle()
        // The promo takes one category: another one cannot be checked.
        host.idleUntil { !checkbox("Кафе").isEnabled }

        host.view(R.id.selectButton).performClick()
        // The server records codes, not titles: checking the taxi row sends "taxi".
        host.idleUntil { host.server.chosenCategories(host.uid, "promo-1") == setOf("taxi") }
    }

    @Test
    fun outdatedChoiceReloadsThePromoAndDropsThePicks() {
        host.server.addCashbackPromo(host.uid, "promo-1", "Кешбэк в категориях", 1, mapOf("cafe" to "Кафе", "taxi" to "Такси"))
        host.open("bank://screen.open/cashback_categories?agreement_id=$agreementId&promo_id=promo-1")
        host.idleUntil { rows().size == 2 }
        checkbox("Такси").performClick()

        // The promo changes on the server before the choice is sent: the choice is outdated.
        host.server.addCashbackPromo(host.uid, "promo-1", "Кешбэк в категориях", 1, mapOf("cafe" to "Кафе", "food" to "Еда"))
        host.view(R.id.selectButton).performClick()
        // The refused choice makes the screen reload, so its row titles turn into the new promo's
        // pair.
        host.idleUntil { rows().keys == setOf("Кафе", "Еда") }

        checkbox("Еда").performClick()
        host.view(R.id.selectButton).performClick()
        // The set equals only "food", so the stale taxi pick was not sent along with it.
        host.idleUntil { host.server.chosenCategories(host.uid, "promo-1") == setOf("food") }
    }

    @Test
    fun unknownPromoShowsTheErrorAndRetryLoadsIt() {
        // No promo exists yet, so the load fails and the error view shows.
        host.open("bank://screen.open/cashback_categories?agreement_id=$agreementId&promo_id=promo-1")
        host.idleUntil { host.view(R.id.error).visibility == View.VISIBLE }

        host.server.addCashbackPromo(host.uid, "promo-1", "Кешбэк в категориях", 2, mapOf("cafe" to "Кафе"))
        // Retry loads again from the server, which now has the promo added after the error.
        host.view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { rows().keys == setOf("Кафе") }
    }
}
