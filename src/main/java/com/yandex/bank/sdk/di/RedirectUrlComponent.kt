package com.yandex.bank.sdk.di

import com.yandex.bank.feature.redirect.url.internal.presentation.RedirectUrlParams
import com.yandex.bank.feature.redirect.url.internal.presentation.RedirectUrlViewModel
import com.yandex.bank.sdk.api.exceptions.NotAuthorizedException
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.Passport
import com.yandex.passport.api.PassportUid
import dependencies.AuthorizationProvider
import deeplinks.DeeplinkResolver
import navigation.Router
import sdkenvironment.SdkEnvironment

/**
 * The redirect screen's graph: the signed-in link comes from the sign-in SDK for the host's current
 * account; the screen closes with [router] and opens fallback links with [deeplinkResolver].
 */
internal class RedirectUrlComponent(sdkComponent: SdkComponent, router: Router, deeplinkResolver: DeeplinkResolver) {

    private val authorizationProvider = object : AuthorizationProvider {
        override suspend fun getAuthorizationUrl(url: String): Result<String> {
            val uid = sdkComponent.dependencies.tokenLoader.getTokenFlow().value
                ?: return Result.failure(NotAuthorizedException())
            val environment = when (sdkComponent.dependencies.environment) {
                SdkEnvironment.BlackBox -> KPassportEnvironment.TESTING
                SdkEnvironment.Production -> KPassportEnvironment.PRODUCTION
            }
            return Passport.createPassportApi(sdkComponent.context).getAuthorizationUrl {
                setUid(PassportUid.Factory.from(environment, uid))
                setReturnUrl(url)
                setTld("ru")
            }
        }
    }

    val viewModelFactory = object : RedirectUrlViewModel.Factory {
        override fun create(params: RedirectUrlParams) =
            RedirectUrlViewModel(params, authorizationProvider, router, deeplinkResolver, sdkComponent.remoteConfig)
    }
}
