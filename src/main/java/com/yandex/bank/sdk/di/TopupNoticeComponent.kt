/*
 * Supplies the top-up notice screen's view-model factory. Each create call builds a new repository
 * over the SDK's Api and agreements and a new deeplink parser. The router, reporter and resolver
 * are shared.
 */
package com.yandex.bank.sdk.di

import android.content.Context
import com.yandex.bank.sdk.screens.notice.data.TopupNoticeRepository
import com.yandex.bank.sdk.screens.notice.presentation.TopupNoticeViewModel
import com.yandex.bank.sdk.screens.replenish.domain.entities.TopupValueEntity
import deeplinks.DeeplinkParser
import deeplinks.DeeplinkResolver
import navigation.Router

/** The top-up notice's graph: the notice comes from the SDK's server for its agreement; its button opens links with [deeplinkResolver]. */
internal class TopupNoticeComponent(sdkComponent: SdkComponent, router: Router, deeplinkResolver: DeeplinkResolver) {

    val viewModelFactory = object : TopupNoticeViewModel.ViewModelFactory {
        // The context arrives as a function and is passed on unresolved, so no context is read
        // while the view model is built.
        override fun create(topupValueEntity: TopupValueEntity, contextProvider: () -> Context) = TopupNoticeViewModel(
            router,
            TopupNoticeRepository(sdkComponent.api, sdkComponent.agreementsRepository),
            sdkComponent.analyticsReporter,
            DeeplinkParser(),
            topupValueEntity,
            contextProvider,
            deeplinkResolver
        )
    }
}
