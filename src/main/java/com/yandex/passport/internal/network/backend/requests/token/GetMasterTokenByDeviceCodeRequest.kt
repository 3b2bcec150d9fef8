/*
 * Exchanges a device code for a master token through the backend's /1/token endpoint.
 * RequestFactory builds the call from the environment's base URL and client credentials. Parser
 * decodes the response body into either a Result or an ErrorResponse. ResultTransformer turns that
 * outcome into a MasterToken or an exception. All three are handed to AbstractBackendRequest,
 * together with the dispatchers, the retrying OkHttp use case and the reporter.
 */
package com.yandex.passport.internal.network.backend.requests.token

import a51.t_2
import a51.w_2
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.common.network.ErrorResult.ErrorResponse
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.NetworkResultSerializer
import com.yandex.passport.common.network.RequestBuilder
import com.yandex.passport.common.network.ResponseBodyReader
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.credentials.MasterCredentialsProvider
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendErrorHandler
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.network.backend.transformers.AccessTokenResult
import com.yandex.passport.internal.network.exception.TokenResponseException
import com.yandex.passport.internal.report.reporters.BackendReporter
import java.io.IOException
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

internal class GetMasterTokenByDeviceCodeRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    responseTransformer: Parser,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory
) : AbstractBackendRequest<Params, Result, ErrorResponse, MasterToken>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    responseTransformer,
    resultTransformer
) {
    /**
     * Returns the injected factory to the base class, while the parser and transformer go to it
     * through the constructor.
     */
    override fun requestFactory(): BackendRequestFactory<Params> = requestFactory

    /**
     * environment picks both the client credentials and the base URL, and deviceCode is sent as
     * the code parameter.
     */
    data class Params(
        val environment: Environment,
        val deviceCode: String
    )

    /**
     * JSON keys are snake_case and mapped by SerialName. scope defaults to an empty string when
     * absent, but the other four fields are required, so a success body missing any of them fails
     * to decode.
     */
    @Serializable
    data class Result(
        @SerialName("access_token") val accessToken: String,
        @SerialName("expires_in") val expiresIn: Long,
        @SerialName("refresh_token") val refreshToken: String,
        @SerialName("token_type") val tokenType: String,
        @SerialName("scope") val scope: String = ""
    ) : AccessTokenResult {
        /**
         * Only the access token is exposed through AccessTokenResult; expiresIn, refreshToken and
         * tokenType are decoded but never read here.
         */
        override fun accessToken(): String = accessToken
    }

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
        private val masterCredentialsProvider: MasterCredentialsProvider
    ) : BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params): t_2 {
            // Credentials are looked up per environment, so each environment sends its own client
            // id and secret.
            val clientCredentials = masterCredentialsProvider.getCredentials(params.environment)
            val baseUrl = requestCreator.create(params.environment).baseUrl

            return RequestBuilder(baseUrl).apply {
                addPath("/1/token")
                addParameter("grant_type", "device_code")
                addParameter("client_id", clientCredentials.clientId)
                addParameter("client_secret", clientCredentials.clientSecret)
                addParameter("code", params.deviceCode)
                // Runs on the same builder after the token-specific parameters, so whatever it
                // adds becomes part of this request.
                commonBackendQuery.execute(this)
            }.build()
        }
    }

    class Parser : ResponseParser<Result, ErrorResponse> {
        @Throws(IOException::class)
        override fun parse(response: w_2): NetworkResult<Result, ErrorResponse> {
            // The whole body is read into a string before decoding; a read failure surfaces as the
            // declared IOException.
            val string = ResponseBodyReader.read(response)
            // One serializer handles both outcomes, producing a Success holding Result or a
            // Failure holding ErrorResponse.
            return jsonFormat.decodeFromString(
                NetworkResultSerializer(serializer<Result>(), serializer<ErrorResponse>()),
                string
            )
        }
    }

    class ResultTransformer : BackendResultTransformer<Params, Result, ErrorResponse> {
        override fun transform(
            requestParams: Params,
            networkResult: NetworkResult<Result, ErrorResponse>
        ): MasterToken {
            // On success, only the access token string becomes the master token.
            return when (networkResult) {
                is NetworkResult.Success -> MasterToken.MasterTokenFactory.create(networkResult.value.accessToken)
                is NetworkResult.Failure -> {
                    val (backendError, description) = networkResult.value
                    // INVALID_GRANT is split off so callers receive a TokenResponseException
                    // carrying the error name and description, rather than the generic handling.
                    if (backendError == BackendError.INVALID_GRANT) {
                        throw TokenResponseException(networkResult.value.backendError.toString(), description)
                    }
                    // Every other backend error goes to BackendErrorHandler.handle, whose result
                    // is the value of this branch.
                    BackendErrorHandler.handle(backendError)
                }
            }
        }
    }
}
