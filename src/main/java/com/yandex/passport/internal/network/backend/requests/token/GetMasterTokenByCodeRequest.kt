/*
 * Exchanges an authorization code for a master token at the backend token endpoint. Params go into
 * RequestFactory, which builds the HTTP request. ResponseTransformer decodes the response body
 * into either a Result or an ErrorResponse. ResultTransformer then turns a success into a
 * MasterToken and passes a failure's message to BackendErrorHandler. The parent class receives the
 * dispatchers, reporter, retrying OkHttp use case and both transformers, while this class itself
 * supplies only the request factory.
 */
package com.yandex.passport.internal.network.backend.requests.token

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.ErrorResult.ErrorResponse
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.NetworkResultSerializer
import com.yandex.passport.common.network.RequestBuilder
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.common.network.ResponseBodyReader
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendErrorHandler
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.network.backend.transformers.AccessTokenResult
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import okhttp3.Request
import okhttp3.Response

internal class GetMasterTokenByCodeRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    responseTransformer: GetMasterTokenByCodeRequest.ResponseTransformer,
    resultTransformer: GetMasterTokenByCodeRequest.ResultTransformer,
    private val requestFactory: GetMasterTokenByCodeRequest.RequestFactory
) : AbstractBackendRequest<GetMasterTokenByCodeRequest.Params, GetMasterTokenByCodeRequest.Result, ErrorResponse, MasterToken>(
         coroutineDispatchers,
         backendReporter,
         okHttpRequestUseCase,
         responseTransformer,
         resultTransformer,
     ){

    /**
     * The parent class gets its request builder through this override, which is why the factory is
     * kept as a constructor property.
     */
    override fun getRequestFactory(): BackendRequestFactory<GetMasterTokenByCodeRequest.Params> = requestFactory

    internal class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {
        /**
         * The host comes from the environment's URL. The endpoint path and the authorization_code
         * grant parameters are added first, and commonBackendQuery then adds its shared parameters
         * to the same builder before build().
         */
        override suspend fun createRequest(params: Params): Request {
            val baseUrl = requestCreator.create(params.environment).url
            val builder = RequestBuilder(baseUrl)
            builder.appendPath("/1/token")
            builder.addParam("grant_type", "authorization_code")
            builder.addParam("client_id", params.masterClientId)
            builder.addParam("client_secret", params.masterClientSecret)
            builder.addParam("code", params.codeValue)
            builder.addParam("code_verifier", params.codeVerifier)
            commonBackendQuery.execute(builder)
            return builder.build()
        }
    }

    internal class ResponseTransformer : ResponseParser<Result, ErrorResponse> {
        override fun transform(
            response: Response
        ): NetworkResult<GetMasterTokenByCodeRequest.Result, ErrorResponse> {
            // The whole body is read as a string. NetworkResultSerializer then decides whether it
            // decodes as a Result or an ErrorResponse. Malformed JSON makes decodeFromString throw
            // rather than return a Failure.
            val string = ResponseBodyReader.read(response)
            return jsonFormat.decodeFromString(
                NetworkResultSerializer(
                    resultSerializer = serializer<Result>(),
                    errorSerializer = serializer<ErrorResponse>(),
                ),
                string
            )
        }
    }

    internal class ResultTransformer : BackendResultTransformer {
        override fun transform(
            params: Any,
            networkResult: NetworkResult<Any, Any>
        ): Any {
            // The cast holds only because this transformer is paired with ResponseTransformer
            // above, whose output is always NetworkResult<Result, ErrorResponse>.
            @Suppress("UNCHECKED_CAST")
            val result = networkResult as NetworkResult<Result, ErrorResponse>
            return when (result) {
                is NetworkResult.Success -> {
                    val value = result.value
                    // Only access_token becomes the master token. The decoded expires_in,
                    // refresh_token and token_type are not used here.
                    MasterToken.from(value.accessToken)
                }

                is NetworkResult.Failure -> {
                    val error = result.value
                    // The error's message is handed to BackendErrorHandler.handle, and whatever
                    // that call yields becomes this transform's result.
                    BackendErrorHandler.handle(error.message)
                }
            }
        }
    }

    /**
     * codeVerifier may be null, for a code that comes without a verifier. It is still passed to
     * addParam as the code_verifier value.
     */
    data class Params(
        val environment: Environment,
        val masterClientId: String,
        val masterClientSecret: String,
        val codeValue: String,
        val codeVerifier: String?,
    )

    /**
     * access_token is the only field without a default, so a body that lacks it fails to decode.
     * For example, {"access_token":"x"} decodes with expiresIn 0 and refreshToken and tokenType
     * null.
     */
    @Serializable
    internal data class Result(
        @SerialName("access_token") override val accessToken: String,
        @SerialName("expires_in") val expiresIn: Long = 0,
        @SerialName("refresh_token") val refreshToken: String? = null,
        @SerialName("token_type") val tokenType: String? = null,
    ) : AccessTokenResult
}
