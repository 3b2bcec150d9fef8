/*
 * Reads the payload stored under a process tag from the backend's track storage. Unlike requests
 * that pass a serializer to BaseBackendRequest, this one extends AbstractBackendRequest with its
 * own two transformers. RequestFactory builds the authorized GET-style request.
 * ResponseTransformer decodes the body into a NetworkResult that holds either a Result or an
 * ErrorResponse. ResultTransformer then unwraps that NetworkResult. None of the nested classes
 * keep state, so the base class can call them for each request.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.ErrorResult
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.NetworkResultSerializer
import com.yandex.passport.common.network.RequestBuilder
import com.yandex.passport.common.network.ResponseBodyReader
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendErrorHandler
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.Serializable
import okhttp3.Request
import okhttp3.Response

internal class GetTrackPayloadRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    responseTransformer: ResponseTransformer,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory,
) : AbstractBackendRequest<
    GetTrackPayloadRequest.Params,
    GetTrackPayloadRequest.Result,
    ErrorResult.ErrorResponse,
    GetTrackPayloadRequest.Result,
    >(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    responseTransformer,
    resultTransformer,
) {

    override fun getRequestFactory(): BackendRequestFactory<Params> = requestFactory

    /**
     * Has no default environment, so callers must always pass one. The master token must belong to
     * that environment's backend.
     */
    data class Params(
        val environment: Environment,
        val processTag: String,
        val masterToken: MasterToken
    )

    /**
     * payload has no default value, so the response must contain it. Each key and value is decoded
     * as a string.
     */
    @Serializable
    data class Result(
        @JvmField val payload: Map<String, String>,
    )

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {

        /**
         * Works the same way as the push code request, except that the track is identified by
         * process_tag rather than a track id. The shared backend query is applied after the
         * endpoint-specific path, header and parameter.
         */
        override suspend fun createRequest(params: Params): Request {
            val baseUrl = requestCreator.create(params.environment).url
            val requestBuilder = RequestBuilder(baseUrl)
            requestBuilder.appendPath("/1/track_storage/get/")
            val authorization: String? = "OAuth ${params.masterToken.value}"
            if (authorization != null) {
                requestBuilder.builder.header("Ya-Consumer-Authorization", authorization)
            }
            requestBuilder.addParam("process_tag", params.processTag)
            commonBackendQuery.execute(requestBuilder)
            return requestBuilder.build()
        }
    }

    class ResponseTransformer : ResponseParser<Result, ErrorResult.ErrorResponse> {

        /**
         * Reads the whole body into a string once, then decodes it with a serializer that pairs
         * Result, for success, with ErrorResponse, for failure. How unknown keys or malformed JSON
         * are treated depends on the shared jsonFormat configuration.
         */
        override fun transform(response: Response): NetworkResult<Result, ErrorResult.ErrorResponse> {
            val responseString = ResponseBodyReader.read(response)
            val resultSerializer = NetworkResultSerializer(Result.serializer(), ErrorResult.ErrorResponse.serializer())
            return jsonFormat.decodeFromString(resultSerializer, responseString)
        }
    }

    /**
     * Success hands back the decoded Result unchanged. Failure passes the backend error body to
     * BackendErrorHandler, which throws it.
     */
    class ResultTransformer : BackendResultTransformer {

        /**
         * params is not used. Both casts depend on the result having come from
         * ResponseTransformer, whose NetworkResult can only carry a Result on success or an
         * ErrorResponse on failure.
         */
        override fun transform(params: Any, result: NetworkResult<Any, Any>): Result {
            return when (result) {
                is NetworkResult.Success -> result.value as Result
                is NetworkResult.Failure -> BackendErrorHandler.handle((result.value as ErrorResult.ErrorResponse).message)
            }
        }
    }
}
