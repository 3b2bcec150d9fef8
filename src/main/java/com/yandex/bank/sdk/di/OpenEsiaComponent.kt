/*
 * Builds the view models of the government sign-in web page. One EsiaInteractor on the SDK's
 * Retrofit instance is shared by every view model the factory creates. Each view model also gets
 * the router, the SDK's analytics reporter, the deeplink resolver and the scenario result
 * receiver. Its WebViewFeature is an empty object, which compiles only because every member of
 * that interface has a default.
 */
package com.yandex.bank.sdk.di

import com.yandex.bank.sdk.navigation.ScenarioResultReceiver
import com.yandex.bank.sdk.screens.upgrade.domain.EsiaApi
import com.yandex.bank.sdk.screens.upgrade.domain.EsiaInteractor
import com.yandex.bank.sdk.screens.upgrade.presentation.esia.OpenEsiaParams
import com.yandex.bank.sdk.screens.upgrade.presentation.esia.OpenEsiaViewModel
import deeplinks.DeeplinkResolver
import navigation.Router
import webview.WebViewFeature

/** The ESIA screen's graph: the page comes from the SDK's network; results go to [scenarioResultReceiver]. */
internal class OpenEsiaComponent(
    sdkComponent: SdkComponent,
    router: Router,
    deeplinkResolver: DeeplinkResolver,
    scenarioResultReceiver: ScenarioResultReceiver
) {
    private val interactor = EsiaInteractor(sdkComponent.retrofit.create(EsiaApi::class.java))

    val viewModelFactory = object : OpenEsiaViewModel.Factory {
        override fun create(params: OpenEsiaParams) = OpenEsiaViewModel(
            params, interactor, object : WebViewFeature {}, router, sdkComponent.analyticsReporter,
            deeplinkResolver, scenarioResultReceiver
        )
    }
}
