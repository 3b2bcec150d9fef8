/*
 * Builds an OAuth authorization URL for the selected account, hands it to
 * GetAuthorizationUrlUseCase together with that account's uid and the current UI locale, and
 * returns that call's Result. The selected uid's environment decides the OAuth host, the cancel
 * backpath and the app-link base of the redirect URI. The work runs on the background dispatcher
 * passed to UseCase. When the Result is a failure, the client token for the same uid is dropped
 * through ClientTokenDroppingInteractor.
 */
package com.yandex.passport.internal.usecase

import android.net.Uri
import com.dorvivex.darkside.cookies.domain.UseCase
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.common.account.CommonEnvironment
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.ui.lang.LanguageParser
import com.yandex.passport.common.ui.lang.UiLanguageProvider
import com.yandex.passport.common.url.Url
import com.yandex.passport.internal.core.tokens.ClientTokenDroppingInteractor
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.BaseUrlDispatcher
import logging.Logger

internal class ScopeUrlUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val getAuthorizationUrlUseCase: GetAuthorizationUrlUseCase,
    private val uiLanguageProvider: UiLanguageProvider,
    private val baseUrlDispatcher: BaseUrlDispatcher,
    private val clientTokenDroppingInteractor: ClientTokenDroppingInteractor,
) : UseCase<ScopeUrlUseCase.Params, Result<Url>>(coroutineDispatchers.background) {

    override suspend fun run(params: Params): Result<Url> {
        if (Logger.isEnabled()) {
            Logger.log(
                LogLevel.DEBUG,
                null,
                "selectedUid " + params.selectedUid + " environment " + params.selectedUid.environment
            )
        }
        val uid = params.selectedUid
        // The locale read here goes into the downstream params. The URL's language parameter comes
        // from a second currentLocale() read, reduced by LanguageParser.languageOf.
        val language = uiLanguageProvider.currentLocale()
        val environment = params.selectedUid.environment
        // Uri.Builder percent-encodes each query value, so the nested redirect_uri and backpath
        // URLs travel as single encoded parameters.
        val authorizationUrl = Uri.Builder()
            .scheme("https")
            .authority(
                when (environment) {
                    // Only PRODUCTION maps to the production host. Every other environment value,
                    // testing ones included, falls to the test host.
                    CommonEnvironment.PRODUCTION -> "oauth.yandex.ru"
                    else -> "oauth-test.yandex.ru"
                }
            )
            .appendPath("authorize")
            .appendQueryParameter("client_id", params.clientId)
            .appendQueryParameter("response_type", params.responseType)
            .appendQueryParameter("force_confirm", params.forceConfirm.toString())
            .appendQueryParameter("origin", "yandex_auth_sdk_android")
            .appendQueryParameter("language", LanguageParser.languageOf(uiLanguageProvider.currentLocale()))
            .appendQueryParameter(
                "redirect_uri",
                baseUrlDispatcher.appLinkUrl(
                    com.yandex.passport.internal.sloth.EnvironmentMapper.toEnvironment(environment),
                    params.clientId,
                )
                    .toUri()
                    .buildUpon()
                    .appendPath("auth")
                    .appendPath("finish")
                    .appendQueryParameter("app_platform", "android").build().toString()
            )
            .appendQueryParameter(
                "backpath", when (environment) {
                    // Picked by the same environment rule as the host. It carries status=cancel
                    // and error=access_denied, and is sent as the backpath parameter.
                    CommonEnvironment.PRODUCTION -> "https://passport.yandex.ru/am/finish?status=cancel&error=access_denied"
                    else -> "https://passport-test.yandex.ru/am/finish?status=cancel&error=access_denied"
                }
            )
            .appendQueryParameter("app_id", params.callerAppId)
            .appendQueryParameter("app_platform", "android")
            .build()
        // onFailure only adds a side effect, so the Result, success or failure, is returned
        // unchanged to the caller.
        return getAuthorizationUrlUseCase.a(
            GetAuthorizationUrlUseCase.Params(
                uid,
                language,
                Url.from(authorizationUrl),
            )
        ).onFailure {
            // The client token is dropped when the authorization URL can't be obtained.
            clientTokenDroppingInteractor.drop(uid)
        }
    }

    /**
     * selectedUid supplies both the account and, through its environment, every host choice above.
     * callerAppId is nullable and is passed straight into the app_id parameter.
     */
    data class Params(
        val selectedUid: Uid,
        val clientId: String,
        val responseType: String,
        val forceConfirm: Boolean,
        val callerAppId: String?,
    )

}
