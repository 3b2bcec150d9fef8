/*
 * Requests an authorization code from the same endpoint as the cookie flow, but authenticates with
 * a master token. RequestFactory builds the request from Params, putting the token in an OAuth
 * Authorization header and adding client credentials only when they are given. BaseBackendRequest
 * performs the call and deserializes the body into Response with the supplied serializer. Unlike
 * the cookie variant, this class declares no result transformer of its own.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.credentials.ClientCredentials
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.report.reporters.BackendReporter
import httprequest.newRequestBuilder

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

internal class GetCodeByMasterTokenRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    override val requestFactory: RequestFactory
) : BaseBackendRequest<GetCodeByMasterTokenRequest.Params, GetCodeByMasterTokenRequest.Response>(
    coroutineDispatchers = coroutineDispatchers,
    backendReporter = backendReporter,
    okHttpRequestUseCase = okHttpRequestUseCase,
    responseSerializer = serializer<GetCodeByMasterTokenRequest.Response>()
) {

    /**
     * Only "expires_in" needs renaming, because the "code" and "status" keys already match the
     * property names.
     */
    @Serializable
    data class Response(
        val status: String,
        val code: String,
        @SerialName("expires_in") val expiresIn: Int
    )

    data class Params(
        val environment: Environment,
        val masterToken: MasterToken,
        val clientCredentials: ClientCredentials?
    )

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery
    ) : BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params) = run {
            val builder = newRequestBuilder(
                requestCreator.forEnvironment(params.environment).baseUrl,
                "/1/bundle/auth/oauth/code_for_am/"
            )
            // For a token whose value is abc, the header becomes "Authorization: OAuth abc".
            builder.requestBuilder.header("Authorization", "OAuth ${params.masterToken.value()}")

            // Either both credential parameters are added or neither is, so the request never
            // carries only one of them.
            params.clientCredentials?.let {
                builder.addFormParam("client_id", it.clientId())
                builder.addFormParam("client_secret", it.clientSecret())
            }
            commonBackendQuery.applyTo(builder)
            builder.build()
        }
    }
}
