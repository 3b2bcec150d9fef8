/*
 * Builds the stories screen. The fragment gets one view-model factory, and each create call wires
 * a new StoriesViewModel with a fresh state mapper and a fresh interactor over the SDK's Api. The
 * context, router and reporter are shared.
 */
package com.yandex.bank.sdk.di

import com.yandex.bank.feature.stories.api.StoriesScreensParams
import com.yandex.bank.feature.stories.internal.StoriesInteractor
import com.yandex.bank.feature.stories.internal.screens.StoriesFragment
import com.yandex.bank.feature.stories.internal.screens.StoriesViewModel
import deeplinks.DeeplinkResolver
import navigation.Router
import storiesui.StoriesStateMapper

/** The stories screen's graph: its pages come through the SDK's Api, its buttons open links with [deeplinkResolver]. */
internal class StoriesComponent(sdkComponent: SdkComponent, router: Router, deeplinkResolver: DeeplinkResolver) {

    private val viewModelFactory = object : StoriesViewModel.Factory {
        override fun create(params: StoriesScreensParams) = StoriesViewModel(
            params, StoriesStateMapper(), StoriesInteractor(sdkComponent.api), deeplinkResolver,
            sdkComponent.context, router, sdkComponent.analyticsReporter
        )
    }

    /**
     * A getter, so every read makes a new fragment; all of them share the one factory, which
     * builds a view model per call from the params the fragment passes.
     */
    val fragment get() = StoriesFragment(viewModelFactory)
}
