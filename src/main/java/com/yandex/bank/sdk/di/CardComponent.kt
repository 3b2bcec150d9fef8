package com.yandex.bank.sdk.di

import cardconfig.CardRemoteConfig
import cardopen.CommunicationFullScreenInfoBinding
import cardstates.CardFeature
import cardstates.CardsStatesFacadeInteractor
import com.yandex.bank.feature.card.internal.data.CardAgreementProviderImpl
import com.yandex.bank.feature.card.internal.data.CardApplicationsRepositoryImpl
import com.yandex.bank.feature.card.internal.interactors.CardIssueInteractor
import com.yandex.bank.feature.card.internal.network.CardApi
import com.yandex.bank.feature.card.internal.network.PciDssCardApi
import com.yandex.bank.feature.card.internal.presentation.carddeletion.CardDeletionViewModel
import com.yandex.bank.feature.card.internal.presentation.cardissue.CardIssueScreenArguments
import com.yandex.bank.feature.card.internal.presentation.cardissue.CardIssueViewModel
import com.yandex.bank.feature.card.internal.presentation.cardlanding.CardLandingViewModel
import com.yandex.bank.feature.card.internal.presentation.cardpin.CardPinCodeViewModel
import com.yandex.bank.feature.card.internal.repositories.CardRepository
import deeplinks.DeeplinkResolver
import navigation.Router
import screens.ScreensFactory

/**
 * The card screens' graph (landing, issue, PIN and deletion): applications and submission through the SDK's
 * network; each screen closes with the router it is given.
 */
internal class CardComponent(private val sdkComponent: SdkComponent) {

    private val api = sdkComponent.retrofit.create(CardApi::class.java)

    private val cardRepository = CardRepository(api, sdkComponent.retrofit.create(PciDssCardApi::class.java), CardRemoteConfig())

    private val applicationsRepository = CardApplicationsRepositoryImpl(api, cardRepository)

    private val cardIssueInteractor = CardIssueInteractor(applicationsRepository, cardRepository)

    val cardsStatesFacadeInteractor = CardsStatesFacadeInteractor()

    fun cardIssueViewModelFactory(router: Router) = object : CardIssueViewModel.Factory {
        override fun create(screenArguments: CardIssueScreenArguments) = CardIssueViewModel(
            cardIssueInteractor,
            cardsStatesFacadeInteractor,
            object : CardFeature {},
            sdkComponent.analyticsReporter,
            router,
            CardAgreementProviderImpl(sdkComponent.agreementsRepository, applicationsRepository),
            screenArguments
        )
    }

    fun cardLandingViewModel(router: Router, screensFactory: ScreensFactory, deeplinkResolver: DeeplinkResolver) =
        CardLandingViewModel(
            cardIssueInteractor,
            screensFactory,
            CommunicationFullScreenInfoBinding(deeplinkResolver),
            sdkComponent.analyticsReporter,
            router
        )

    /** The PIN screen closes through [router] once the PIN is set. */
    fun cardPinCodeViewModelFactory(router: Router) = CardPinCodeViewModel.Factory { params ->
        CardPinCodeViewModel(cardRepository, params) { router.exit() }
    }

    /** The deletion screen closes through [router], once the card is deleted or when the user leaves. */
    fun cardDeletionViewModelFactory(router: Router) = CardDeletionViewModel.Factory { params ->
        CardDeletionViewModel(cardRepository, params) { router.exit() }
    }
}
