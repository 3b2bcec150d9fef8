package com.yandex.bank.feature.cashback

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yandex.bank.feature.cashback.impl.entities.CashbackSelectorCategoryEntity
import com.yandex.bank.feature.cashback.impl.entities.SelectedCodeStatus
import com.yandex.bank.feature.cashback.impl.entities.types.CashbackSelectionType
import com.yandex.bank.feature.cashback.impl.entities.types.CategoryID
import com.yandex.bank.feature.cashback.impl.network.CashbackApi
import com.yandex.bank.feature.cashback.impl.repositiories.CashbackRepository
import com.yandex.bank.feature.cashback.impl.screens.dashboard.CashbackDashboardFragment
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.api.YandexBankSdk
import kotlinx.coroutines.runBlocking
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

    /** Each promo button's title and description, as shown. */
    private fun buttons(): List<Pair<String, String>> = (host.view(R.id.items) as ViewGroup).let { items ->
        (0 until items.childCount).map { index ->
            val row = items.getChildAt(index)
            row.findViewById<TextView>(R.id.title).text.toString() to row.findViewById<TextView>(R.id.description).text.toString()
        }
    }

    private fun category(id: String) =
        CashbackSelectorCategoryEntity(CategoryID(id), Text.Constant(id), Text.Constant(""), ThemedImageUrlEntity(null, null),
            CashbackSelectionType.SELECTABLE, "5%", true)

    @Test
    fun cashbackLinkShowsTheAccountsPromos() {
        host.server.addCashbackPromo(host.uid, "promo-1", "Кешбэк в категориях", 2, mapOf("cafe" to "Кафе", "taxi" to "Такси"))
        host.open("bank://screen.open/cashback?agreement_id=agreement-${host.uid}")
        assertTrue(host.screen() is CashbackDashboardFragment)

        host.idleUntil { (host.view(R.id.title) as TextView).text.toString() == "Кешбэк" }
        assertEquals(listOf("Кешбэк в категориях" to "Выберите до 2 категорий"), buttons())
    }

    @Test
    fun chosenCategoriesLeaveTheRestToChooseAndAFullPromoShowsItsRates() {
        host.server.addCashbackPromo(host.uid, "promo-1", "Кешбэк в категориях", 2, mapOf("cafe" to "Кафе", "taxi" to "Такси"))
        host.server.addCashbackPromo(host.uid, "promo-2", "Кешбэк на АЗС", 1, mapOf("fuel" to "Топливо"))
        val repository = CashbackRepository(
            YandexBankSdk.daggerSdkComponent.retrofit.create(CashbackApi::class.java),
            YandexBankSdk.daggerSdkComponent.analyticsReporter
        )
        val agreementId = "agreement-${host.uid}"
        runBlocking {
            assertEquals(SelectedCodeStatus.OK,
                repository.submitCategories("promo-1", "CATEGORIES", listOf(category("cafe")), "token-1", agreementId).getOrThrow())
            assertEquals(SelectedCodeStatus.OK,
                repository.submitCategories("promo-2", "CATEGORIES", listOf(category("fuel")), "token-2", agreementId).getOrThrow())
            // More categories than the promo takes are refused, and the earlier choice stays.
            assertEquals(SelectedCodeStatus.DATA_OUTDATED,
                repository.submitCategories("promo-2", "CATEGORIES", listOf(category("fuel"), category("cafe")), "token-3", agreementId).getOrThrow())
        }
        assertEquals(setOf("fuel"), host.server.chosenCategories(host.uid, "promo-2"))

        host.open("bank://screen.open/cashback?agreement_id=$agreementId")
        host.idleUntil { buttons().isNotEmpty() }
        assertEquals(listOf("Кешбэк в категориях" to "Можно выбрать ещё 1 категорию", "Кешбэк на АЗС" to "5%"), buttons())
    }

    @Test
    fun unknownAgreementShowsTheError() {
        host.open("bank://screen.open/cashback?agreement_id=agreement-other")
        host.idleUntil { host.view(R.id.errorView).visibility == View.VISIBLE }
        assertEquals(View.GONE, host.view(R.id.content).visibility)
    }
}
