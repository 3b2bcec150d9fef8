/*
 * Exchanges a master token for a client token through the backend's /1/token endpoint. Three
 * nested helpers plug into AbstractBackendRequest: RequestFactory builds the HTTP request from
 * Params, ResponseTransformer decodes the body into a success Result or an ErrorResponse, and
 * ResultTransformer turns that NetworkResult into a ClientToken or passes the error on to
 * BackendErrorHandler. The dispatchers, the retrying OkHttp use case and the reporter go straight
 * to the base class.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.ErrorResult
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.RequestBuilder
import com.yandex.passport.common.network.ResponseBodyReader
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.credentials.ClientCredentials
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendErrorHandler
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.report.reporters.BackendReporter
import com.yandex.passport.common.network.NetworkResultSerializer
import okhttp3.Request
import okhttp3.Response
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

internal class GetClientTokenByMasterTokenRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    responseTransformer: ResponseTransformer,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory
) : AbstractBackendRequest<GetClientTokenByMasterTokenRequest.Params, GetClientTokenByMasterTokenRequest.Result, ErrorResult.ErrorResponse, ClientToken>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    responseTransformer,
    resultTransformer
) {

    /**
     * Hands the constructor-injected factory to the base class through its override hook.
     */
    override fun getRequestFactory() = requestFactory

    data class Params(
        val environment: Environment,
        val masterToken: MasterToken,
        val clientCredentials: ClientCredentials,
        val applicationPackageName: String?,
        val applicationVersion: String?
    )

    /**
     * Success body of the token endpoint. Because expiresIn defaults to null, a response without
     * expires_in still decodes, but access_token, token_type and uid must be present.
     */
    @Serializable
    data class Result(
        @SerialName("access_token")
        val accessToken: String,
        @SerialName("expires_in")
        val expiresIn: Long? = null,
        @SerialName("token_type")
        val tokenType: String,
        val uid: Long
    )

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery
    ) : BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params): Request {
            // Only the base URL depends on the environment. The path and parameters are the same
            // for every environment.
            val baseUrl = requestCreator.create(params.environment).url
            return RequestBuilder(baseUrl).apply {
                appendPath("/1/token")
                // The master token is sent as access_token with grant_type x-token, together with
                // the client's id and secret.
                addParam("grant_type", "x-token")
                addParam("access_token", params.masterToken.value)
                addParam("client_id", params.clientCredentials.clientId)
                addParam("client_secret", params.clientCredentials.clientSecret)
                // Runs on this same builder, so the common query parameters are added after the
                // request-specific ones.
                commonBackendQuery.execute(this)
            }.build()
        }
    }

    class ResponseTransformer : ResponseParser<Result, ErrorResult.ErrorResponse> {
        override fun transform(response: Response): NetworkResult<Result, ErrorResult.ErrorResponse> {
            val body = ResponseBodyReader.read(response)
            // Decodes the body into a NetworkResult, using the Result serializer for success and
            // the ErrorResponse serializer for failure.
            return jsonFormat.decodeFromString(
                NetworkResultSerializer(
                    serializer<Result>(),
                    serializer<ErrorResult.ErrorResponse>()
                ), body
            )
        }
    }

    class ResultTransformer : BackendResultTransformer {
        override fun transform(params: Any, result: NetworkResult<Any, Any>): Any {
            // Throws ClassCastException if anything other than Params arrives. After this cast,
            // params is smart-cast in the branches below.
            params as Params
            return when (result) {
                is NetworkResult.Success -> {
                    val response = result.value as Result
                    // Keeps only the access token and the requesting client id. The response's
                    // expiresIn, tokenType and uid are dropped.
                    ClientToken(response.accessToken, params.clientCredentials.clientId)
                }
                is NetworkResult.Failure -> {
                    val errorResponse = result.value as ErrorResult.ErrorResponse
                    // The failure's message goes to BackendErrorHandler, and whatever handle
                    // returns becomes this transform's result.
                    BackendErrorHandler.handle(errorResponse.message)
                }
            }
        }
    }
}
