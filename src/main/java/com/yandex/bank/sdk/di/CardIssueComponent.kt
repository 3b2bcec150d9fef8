package com.yandex.bank.sdk.di

import cardconfig.CardRemoteConfig
import cardstates.CardFeature
import cardstates.CardsStatesFacadeInteractor
import com.yandex.bank.feature.card.internal.data.CardAgreementProviderImpl
import com.yandex.bank.feature.card.internal.data.CardApplicationsRepositoryImpl
import com.yandex.bank.feature.card.internal.interactors.CardIssueInteractor
import com.yandex.bank.feature.card.internal.network.CardApi
import com.yandex.bank.feature.card.internal.network.PciDssCardApi
import com.yandex.bank.feature.card.internal.presentation.cardissue.CardIssueScreenArguments
import com.yandex.bank.feature.card.internal.presentation.cardissue.CardIssueViewModel
import com.yandex.bank.feature.card.internal.repositories.CardRepository
import navigation.Router

/**
 * The card-issue screen's graph: applications and submission through the SDK's network, closing
 * with the SDK's [router].
 */
internal class CardIssueComponent(sdkComponent: SdkComponent, router: Router) {

    private val api = sdkComponent.retrofit.create(CardApi::class.java)

    private val cardRepository = CardRepository(api, sdkComponent.retrofit.create(PciDssCardApi::class.java), CardRemoteConfig())

    private val applicationsRepository = CardApplicationsRepositoryImpl(api, cardRepository)

    val viewModelFactory = object : CardIssueViewModel.Factory {
        override fun create(screenArguments: CardIssueScreenArguments) = CardIssueViewModel(
            CardIssueInteractor(applicationsRepository, cardRepository),
            sdkComponent.cardsStatesFacadeInteractor,
            object : CardFeature {},
            sdkComponent.analyticsReporter,
            router,
            CardAgreementProviderImpl(sdkComponent.agreementsRepository, applicationsRepository),
            screenArguments
        )
    }
}
