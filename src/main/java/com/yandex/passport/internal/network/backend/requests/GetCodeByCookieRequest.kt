/*
 * Exchanges a session cookie for a short-lived authorization code at the backend endpoint. The
 * caller fills Params, and RequestFactory turns them into an HTTP request that carries the cookie
 * in headers and the client credentials as form parameters. AbstractBackendRequest runs that
 * request through the retrying OkHttp use case and parses the JSON body into Result.
 * ResultTransformer then maps a success to a Code and throws on a failure. Params.environment
 * selects the base URL, the client credentials and the environment stored in the returned Code.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.ErrorResult
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.credentials.MasterCredentialsProvider
import com.yandex.passport.internal.entities.Code
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.network.backend.throwBackendError
import com.yandex.passport.internal.report.reporters.BackendReporter
import httprequest.newRequestBuilder

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

internal class GetCodeByCookieRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    resultTransformer: ResultTransformer,
    override val requestFactory: RequestFactory
) : AbstractBackendRequest<GetCodeByCookieRequest.Params, GetCodeByCookieRequest.Result, ErrorResult.ErrorList, Code>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    ResponseParser.create(serializer<GetCodeByCookieRequest.Result>()),
    resultTransformer
) {

    /**
     * JSON body of a successful reply, with "code" and "expires_in" mapped to Kotlin names; status
     * is parsed but never copied into Code.
     */
    @Serializable
    data class Result(
        val status: String,
        @SerialName("code") val codeValue: String,
        @SerialName("expires_in") val expiresIn: Int
    )

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
        private val masterCredentialsProvider: MasterCredentialsProvider
    ) : BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params) = run {
            // Credentials are looked up per environment, so one Params.environment value drives
            // both the host and the client_id/client_secret that are sent.
            val clientCredentials = masterCredentialsProvider.provide(params.environment)
            // Fails with IllegalStateException before any network call when the cookie has no
            // cookie string to send.
            val cookie = checkNotNull(params.cookie.cookies())
            val builder = newRequestBuilder(
                requestCreator.forEnvironment(params.environment).baseUrl,
                "/1/bundle/auth/oauth/code_for_am/"
            )
            // The cookie travels in custom headers rather than a Cookie header, together with the
            // host the cookie belongs to.
            builder.requestBuilder.header("Ya-Client-Cookie", cookie)
            builder.requestBuilder.header("Ya-Client-Host", params.cookie.host())
            builder.addFormParam("client_id", clientCredentials.clientId())
            builder.addFormParam("client_secret", clientCredentials.clientSecret())
            commonBackendQuery.applyTo(builder)
            builder.build()
        }
    }

    class ResultTransformer : BackendResultTransformer<Params, Result, ErrorResult.ErrorList, Code> {
        override fun transform(params: Params, result: NetworkResult<Result, ErrorResult.ErrorList>): Code = when (result) {
            is NetworkResult.Success -> {
                val successResult = result.value
                // The environment comes from the request params, not the response, so the code
                // stays tied to the environment it was requested from.
                Code(params.environment, successResult.codeValue, successResult.expiresIn)
            }
            is NetworkResult.Failure -> {
                val errors = result.error.errors
                // Each entry is handed to throwBackendError, and the first one that throws ends
                // the transform.
                errors.forEach { e ->
                    throwBackendError(e)
                }
                // This is reached only when the list is empty or no entry made throwBackendError
                // throw, so a failure never returns normally from transform.
                error("Internal error: Can't throw exception for error list $errors")
            }
        }
    }

    data class Params(
        val environment: Environment,
        val cookie: Cookie
    )

}
