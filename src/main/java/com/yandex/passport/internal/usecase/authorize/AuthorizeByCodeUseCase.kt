/*
 * Exchanges a one-time authorization code for a master token and supplies it as the token step of
 * BaseAuthorizeByMasterTokenUseCase. getMasterToken first takes the code's environment. It looks
 * up this client's id and secret for that environment from MasterCredentialsProvider, then sends
 * them with the code value and an optional verifier to GetMasterTokenByCodeRequest. Unlike the
 * cookie flow, this one reports no analytics events.
 */
package com.yandex.passport.internal.usecase.authorize

import com.yandex.passport.api.PassportSocialProviderCode
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.entities.Code
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.credentials.MasterCredentialsProvider
import com.yandex.passport.internal.network.backend.requests.token.GetMasterTokenByCodeRequest
import com.yandex.passport.internal.usecase.FetchAndSaveMasterAccountUseCase

internal class AuthorizeByCodeUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    fetchMasterAccountUseCase: FetchAndSaveMasterAccountUseCase,
    private val getMasterTokenByCodeRequest: GetMasterTokenByCodeRequest,
    private val masterCredentialsProvider: MasterCredentialsProvider
) : BaseAuthorizeByMasterTokenUseCase<AuthorizeByCodeUseCase.Params>(
    coroutineDispatchers,
    fetchMasterAccountUseCase
) {

    override suspend fun getMasterToken(params: Params): Result<MasterToken> {
        val environment = params.code.environment
        // Credentials are chosen per environment, so the code is always exchanged with the client
        // pair of the environment it was issued for.
        val credentials = masterCredentialsProvider.getClientCredentials(environment)
        // The request's Result is returned as is; a null codeVerifier is forwarded unchanged.
        return getMasterTokenByCodeRequest.execute(
            GetMasterTokenByCodeRequest.Params(
                environment = environment,
                masterClientId = credentials.clientId,
                masterClientSecret = credentials.clientSecret,
                codeValue = params.code.value,
                codeVerifier = params.codeVerifier
            )
        )
    }

    data class Params(
        val code: Code,
        val codeVerifier: String?,
        override val analyticsFromValue: AnalyticsFromValue,
        val socialCode: PassportSocialProviderCode? = null
    ) : BaseAuthorizeByMasterTokenUseCase.AuthorizeParams {
        /**
         * reloginUid is fixed to null here and cannot be set by callers, so this flow never marks
         * a re-login of a known uid.
         */
        override val reloginUid: Uid? = null
        /**
         * The environment comes from the code, matching the one getMasterToken uses.
         */
        override val environment: Environment = code.environment
    }
}
