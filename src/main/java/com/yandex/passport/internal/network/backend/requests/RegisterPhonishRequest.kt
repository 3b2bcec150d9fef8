/*
 * Registers a phonish account with a POST request and turns the reply into tokens plus user info.
 * RequestFactory posts the track id and the shared query parameters to the register path.
 * ResponseTransformer reads the body once and decodes it either as a success Result or as
 * BackendErrorsResponse. On success it builds a RegisterPhonishResult, parsing UserInfo from the
 * same body text along with the ETag header and the current clock time. The only state the
 * transformer holds is the clock.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.Clock
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.NetworkResultSerializer
import com.yandex.passport.common.network.ResponseBodyReader
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BackendErrorsResponse
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.report.reporters.BackendReporter
import java.io.IOException
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import com.yandex.passport.common.network.map
import http.postRequestBuilder
import okhttp3.Request
import okhttp3.Response
import time.TimeSpan

/**
 * The base class receives a ResponseTransformer rather than a plain serializer, because one reply
 * has to produce both the tokens and UserInfo.
 */
internal class RegisterPhonishRequest constructor(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    responseTransformer: ResponseTransformer,
    private val requestFactory: RequestFactory,
) : BaseBackendRequest<RegisterPhonishRequest.Params, RegisterPhonishRequest.RegisterPhonishResult>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    responseTransformer,
) {

    /**
     * trackId may be null, and it is passed to addParam unchanged.
     */
    data class Params(
        val environment: Environment,
        val trackId: String?,
    )

    /**
     * The value returned to callers. clientToken is null whenever the reply has no access_token
     * field.
     */
    data class RegisterPhonishResult(
        val status: String,
        val masterToken: String,
        val clientToken: String?,
        val userInfo: UserInfo
    )

    /**
     * The JSON shape of the success body. x_token is read into masterToken, and access_token is
     * optional, defaulting to null.
     */
    @Serializable
    data class Result(
        val status: String,
        @SerialName("x_token") val masterToken: String,
        @SerialName("access_token") val clientToken: String? = null
    )

    /**
     * Builds the POST request for the phonish registration path on the environment's host.
     */
    class RequestFactory constructor(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params): Request {
            return postRequestBuilder(requestCreator.create(params.environment).url, "/1/bundle/mobile/register/phonish/")
                .apply {
                    // Sends the track id as track_id, alongside the shared parameters added on the
                    // next line.
                    addParam("track_id", params.trackId)
                    commonBackendQuery.execute(this)
                }
                .build()
        }
    }

    class ResponseTransformer constructor(
        private val clock: Clock,
    ) : ResponseParser<RegisterPhonishResult, BackendErrorsResponse> {

        /**
         * An IOException from reading the body propagates to the caller.
         */
        @Throws(IOException::class)
        override fun transform(response: Response): NetworkResult<RegisterPhonishResult, BackendErrorsResponse> {
            // The body is read into a string once, because an OkHttp body stream can be consumed
            // only once and this text is parsed twice.
            val responseString = ResponseBodyReader.read(response)
            // The serializer chooses between the success Result and BackendErrorsResponse. map
            // converts the success value, and UserInfo.fromJson reuses the whole body text, the
            // ETag header (null when it is missing) and clock.currentTimeMillis() as a TimeSpan.
            return jsonFormat.decodeFromString(NetworkResultSerializer(Result.serializer(), BackendErrorsResponse.serializer()), responseString)
                .map { result ->
                    RegisterPhonishResult(
                        result.status,
                        result.masterToken,
                        result.clientToken,
                        UserInfo.fromJson(responseString, response.header("ETag", null), TimeSpan(clock.currentTimeMillis()))
                    )
                }
        }
    }

    /**
     * Returns the injected factory, so every call builds its request the same way.
     */
    override fun getRequestFactory(): BackendRequestFactory<Params> {
        return requestFactory
    }
}
