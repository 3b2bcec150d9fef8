/*
 * Gets a master token from a session cookie and supplies it as the token step of
 * BaseAuthorizeByMasterTokenUseCase, which also receives the dispatchers and
 * fetchMasterAccountUseCase. Each call to getMasterToken reports a start event to AuthReporter and
 * then either success or error. All three events use the same track id and the fixed label
 * "by_cookie".
 */
package com.yandex.passport.internal.usecase.authorize

import com.yandex.passport.api.PassportSocialProviderCode
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.requests.token.GetMasterTokenByCookieRequest
import com.yandex.passport.internal.report.reporters.AuthReporter
import com.yandex.passport.internal.usecase.FetchAndSaveMasterAccountUseCase

internal class AuthByCookieUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    fetchMasterAccountUseCase: FetchAndSaveMasterAccountUseCase,
    private val getMasterTokenByCookieRequest: GetMasterTokenByCookieRequest,
    private val reporter: AuthReporter
) : BaseAuthorizeByMasterTokenUseCase<AuthByCookieUseCase.Params>(
    coroutineDispatchers,
    fetchMasterAccountUseCase
) {

    override suspend fun getMasterToken(params: Params): Result<MasterToken> {
        // The start event is sent before the request, so an attempt is logged even when the call
        // fails; a null trackId is passed along as is.
        reporter.reportStart(params.trackId, "by_cookie")
        // The cookie's own environment picks the backend. onSuccess and onFailure only observe, so
        // the caller gets the request's Result unchanged. An error without a message is reported
        // as the text "null".
        return getMasterTokenByCookieRequest
            .execute(GetMasterTokenByCookieRequest.Params(params.cookie.environment, params.cookie, params.trackId))
            .onSuccess { reporter.reportSuccess(params.trackId, "by_cookie") }
            .onFailure { reporter.reportError(params.trackId, "by_cookie", it.message.toString()) }
    }

    internal data class Params(
        val cookie: Cookie,
        override val analyticsFromValue: AnalyticsFromValue,
        val trackId: String?,
        val socialCode: PassportSocialProviderCode? = null,
        override val reloginUid: Uid? = null,
    ) : BaseAuthorizeByMasterTokenUseCase.AuthorizeParams {
        /**
         * Deriving the environment from the cookie keeps it equal to the one used for the token
         * request.
         */
        override val environment: Environment = cookie.environment
    }
}
