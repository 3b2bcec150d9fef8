package com.yandex.bank.sdk.di

import com.yandex.bank.feature.redirect.url.internal.presentation.RedirectUrlParams
import com.yandex.bank.feature.redirect.url.internal.presentation.RedirectUrlViewModel
import authorization.AuthorizationRepository
import com.yandex.bank.sdk.di.modules.features.RedirectUrlAuthorizationProvider
import com.yandex.passport.api.KPassportEnvironment
import deeplinks.DeeplinkResolver
import navigation.Router
import sdkenvironment.SdkEnvironment

/**
 * The redirect screen's graph: the signed-in link comes from the sign-in SDK for the host's current
 * account; the screen closes with [router] and opens fallback links with [deeplinkResolver].
 */
internal class RedirectUrlComponent(sdkComponent: SdkComponent, router: Router, deeplinkResolver: DeeplinkResolver) {

    private val authorizationProvider = RedirectUrlAuthorizationProvider(
        sdkComponent.dependencies.tokenLoader::getTokenFlow,
        AuthorizationRepository(
            sdkComponent.context,
            when (sdkComponent.dependencies.environment) {
                SdkEnvironment.BlackBox -> KPassportEnvironment.TESTING
                SdkEnvironment.Production -> KPassportEnvironment.PRODUCTION
            }
        )
    )

    val viewModelFactory = object : RedirectUrlViewModel.Factory {
        override fun create(params: RedirectUrlParams) =
            RedirectUrlViewModel(params, authorizationProvider, router, deeplinkResolver, sdkComponent.remoteConfig)
    }
}
