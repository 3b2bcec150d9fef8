/*
 * Builds the web page for deleting an account and wraps it in a web case. The page address starts
 * from the environment's frontend URL with a profile/delete path. It then gets mode, language,
 * theme, an optional origin and the common backend query parameters, and finally the environment's
 * return URL as retpath. That address is turned into an authorization URL for the account, and the
 * same return URL goes to the web case as its success URL. If the authorization URL cannot be
 * obtained, the caller gets null instead of a web case.
 */
package com.yandex.passport.internal.ui.challenge.delete

import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.common.ui.lang.UiLanguageProvider
import com.yandex.passport.common.url.CommonUrl
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.BaseUrlDispatcher
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.ui.util.ThemeUtils
import com.yandex.passport.internal.usecase.GetAuthorizationUrlUseCase
import com.yandex.passport.internal.ui.common.web.WebCaseNext
import logging.Logger

internal class DeleteForeverWebCaseFactory(
    private val getAuthorizationUrlUseCase: GetAuthorizationUrlUseCase,
    private val baseUrlDispatcher: BaseUrlDispatcher,
    private val commonBackendQuery: CommonBackendQuery,
    private val uiLanguageProvider: UiLanguageProvider,
    private val properties: PassportProperties
) {

    suspend fun createDeleteWebCase(uid: Uid): WebCaseNext<Boolean>? {
        val successUrl = baseUrlDispatcher.returnUrl(uid.environment)
        val origin = properties.origin
        val unconfirmedUrl = baseUrlDispatcher.frontendUrl(uid.environment, null).toUri()
            .buildUpon()
            .appendPath("profile")
            .appendPath("delete")
            .appendQueryParameter("mode", "app")
            .appendQueryParameter("lang", uiLanguageProvider.get().languageOf())
            .appendQueryParameter("theme", ThemeUtils.toQueryParameter(PassportTheme.FOLLOW_SYSTEM))
        // A null or blank origin leaves the parameter out instead of sending an empty value.
        if (!origin.isNullOrBlank()) unconfirmedUrl.appendQueryParameter("origin", origin)
        // The backend parameters go in before retpath, so retpath always ends up last in the
        // query.
        commonBackendQuery.appendQueryParameters(unconfirmedUrl)
        val url = CommonUrl.from(unconfirmedUrl.build())

        if (Logger.isEnabled()) Logger.log(LogLevel.DEBUG, null, "showWebView url = $url")
        // retpath is added by a second builder over the finished URL, so the debug log above shows
        // the address without it.
        val urlWithReturnPath = CommonUrl.from(
            url.toUri()
                .buildUpon()
                .appendQueryParameter("retpath", successUrl)
                .build()
        )

        // The early return passes a failed authorization lookup on to callers as null.
        val authUrl = requireAuthUrl(urlWithReturnPath, uid) ?: return null
        val webCase = DeleteWebCase(authUrl, successUrl)
        webCase.resultCallback.register { }
        return webCase

    }

    private suspend fun requireAuthUrl(unconfirmedUrl: CommonUrl, uid: Uid?): CommonUrl? {
        // A null uid gives null without calling the use case.
        if (uid == null) return null

        // The use case gets the account, the current UI language and the page address; getOrNull
        // turns a failed result into null.
        return getAuthorizationUrlUseCase.execute(
            GetAuthorizationUrlUseCase.Params(
                uid,
                uiLanguageProvider.get().languageOf(),
                unconfirmedUrl
            )
        ).getOrNull()
    }

}
