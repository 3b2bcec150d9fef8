/*
 * Builds the cashback screens from the SDK's shared component. One interactor, over a repository
 * on the SDK's Retrofit instance and analytics reporter, serves both view-model factories, and
 * both view models navigate with the same router. The dashboard view model gets a screen factory
 * whose categories screen creates a CashbackCategoriesFragment with the categories factory. That
 * fragment carries the agreement and promo ids in its arguments bundle, and its view model reads
 * them back as CashbackCategoriesScreenParams.
 */
package com.yandex.bank.sdk.di

import com.yandex.bank.feature.cashback.impl.domain.CashbackInteractor
import com.yandex.bank.feature.cashback.impl.network.CashbackApi
import com.yandex.bank.feature.cashback.impl.repositiories.CashbackRepository
import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackCategoriesScreenParams
import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackCategoriesViewModel
import com.yandex.bank.feature.cashback.impl.screens.dashboard.CashbackDashboardScreenParams
import com.yandex.bank.feature.cashback.impl.screens.dashboard.CashbackDashboardViewModel
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackCategoriesFragment
import navigation.Router
import screens.CashbackScreenFactory
import support.SupportScreenProvider

/** The cashback dashboard's graph: the account's promos through the SDK's network; the screen goes on with [router]. */
internal class CashbackComponent(sdkComponent: SdkComponent, router: Router) {

    /**
     * Created once for each component, so every dashboard and categories view model built from
     * this component shares this one interactor and its repository.
     */
    private val interactor = CashbackInteractor(
        CashbackRepository(sdkComponent.retrofit.create(CashbackApi::class.java), sdkComponent.analyticsReporter)
    )

    val categoriesViewModelFactory = object : CashbackCategoriesViewModel.Factory {
        override fun create(params: CashbackCategoriesScreenParams) =
            CashbackCategoriesViewModel(params, interactor, router, sdkComponent.analytics())
    }

    val viewModelFactory = object : CashbackDashboardViewModel.CashbackDashboardViewModelFactory {
        override fun create(screenParams: CashbackDashboardScreenParams) = CashbackDashboardViewModel(
            screenParams,
            sdkComponent.context,
            interactor,
            router,
            object : CashbackScreenFactory {
                // Cicerone runs this lambda only when the router shows the screen, so a new
                // fragment is made for each navigation; "CashbackCategories" is the screen key.
                override fun categoriesScreen(agreementId: String, promoId: String) = FragmentScreen("CashbackCategories") {
                    CashbackCategoriesFragment(categoriesViewModelFactory).apply {
                        // The ids travel as a bundle so they outlive fragment recreation; toBundle
                        // is the same route the categories view model's params come back by.
                        arguments = CashbackCategoriesScreenParams(agreementId, promoId).toBundle()
                    }
                }
            },
            object : SupportScreenProvider {},
            sdkComponent.analyticsReporter
        )
    }
}
