/*
 * Builds the me2me debit flow. confirmFragment creates the confirmation fragment, whose view model
 * gets a Me2MeDebitRepository and resultScreen, the function it uses to route to the result
 * fragment. The result view model asks interactorFactory for its interactor, passing an
 * idempotency token provider and its screen params. The api, the second-factor screens and
 * authProvider live as long as the component, so every screen opened from one component shares
 * them.
 */
package com.yandex.bank.sdk.di

import com.github.terrakok.cicerone.Screen
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.feature.transfer.version2.internal.network.Transfer2Api
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.TransferMe2MeConfirmFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.TransferMe2MeConfirmScreenParams
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.TransferMe2MeConfirmViewModel
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.data.Me2MeDebitRepository
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.Me2MeDebitResultFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.Me2MeDebitResultScreenParams
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.Me2MeDebitResultViewModel
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.data.Me2meDebitResultRepository
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.domain.Me2MeDebitResultInteractor
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import debitresult.Me2MeDebitResultAnalyticsInteractor
import com.yandex.bank.feature.transfer.version2.api.NavigationHelper
import java.util.UUID
import navigation.Router
import providers.AuthProvider

/**
 * The me2me debit's graph, opened by the link of a pull that another bank of the user's asks for: its confirmation
 * through the SDK's network, then its result screen, which sends the debit signed with this graph's session key past a
 * second factor the server asks for, checked by [secondFactorScreen].
 */
internal class Me2MeDebitComponent(
    private val sdkComponent: SdkComponent,
    private val router: Router,
    secondFactorScreen: (CodeConfirmationParams.SecondFactor) -> Screen,
) {

    /**
     * One Transfer2Api instance serves both the confirmation repository and every result
     * repository.
     */
    private val api = sdkComponent.retrofit.create(Transfer2Api::class.java)

    /**
     * Shared by the result fragment and its view model, so both open and read the same
     * second-factor screens.
     */
    private val twoFactorScreenProvider = SecondFactorTransferScreens(secondFactorScreen)

    /**
     * The UUID is drawn once, when the component is built, so every debit interactor from this
     * component reports the same session id; a new component draws a new one.
     */
    private val authProvider = object : AuthProvider {
        private val sessionUuid = UUID.randomUUID().toString()
        override fun getSessionUuid() = sessionUuid
    }

    /**
     * Each create call makes a new interactor and repository. The token provider is not held here:
     * whoever calls create supplies it.
     */
    private val interactorFactory = object : Me2MeDebitResultInteractor.Factory {
        override fun create(idempotencyTokenProvider: IdempotencyTokenProvider, screenParams: Me2MeDebitResultScreenParams) =
            Me2MeDebitResultInteractor(Me2meDebitResultRepository(api), idempotencyTokenProvider, screenParams, authProvider)
    }

    /**
     * Factory as a lambda: each result view model gets the shared interactor factory,
     * second-factor screens and router, plus its own analytics interactor.
     */
    private val resultViewModelFactory = Me2MeDebitResultViewModel.Factory { params ->
        Me2MeDebitResultViewModel(
            params, interactorFactory, twoFactorScreenProvider, router, object : NavigationHelper {},
            Me2MeDebitResultAnalyticsInteractor(sdkComponent.analyticsReporter)
        )
    }

    /**
     * Passed as a function reference to the confirmation view model. The fragment is built only
     * when the router shows the screen under the key "Me2MeDebitResult", with params stored in its
     * arguments bundle.
     */
    private fun resultScreen(params: Me2MeDebitResultScreenParams) = FragmentScreen("Me2MeDebitResult") {
        Me2MeDebitResultFragment(resultViewModelFactory, twoFactorScreenProvider).apply { arguments = params.toBundle() }
    }

    private val confirmViewModelFactory = TransferMe2MeConfirmViewModel.Factory { params ->
        TransferMe2MeConfirmViewModel(params, Me2MeDebitRepository(api), router, ::resultScreen)
    }

    /**
     * The flow's entry point; params go into the arguments bundle so the confirmation view model
     * can be rebuilt with them.
     */
    fun confirmFragment(params: TransferMe2MeConfirmScreenParams) =
        TransferMe2MeConfirmFragment(confirmViewModelFactory).apply { arguments = params.toBundle() }
}
