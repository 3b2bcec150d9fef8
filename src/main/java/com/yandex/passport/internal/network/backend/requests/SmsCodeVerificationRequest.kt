/*
 * Sends an SMS confirmation code for a track to the backend, then turns the reply into Unit or a
 * thrown exception. The base request gets an HTTP request built from Params by RequestFactory and
 * runs it through the retrying OkHttp use case. It parses the body with the Result serializer or
 * the BackendErrorsResponse serializer, and passes the network result to ResultTransformer. On
 * success the status string in Result is parsed but dropped, because the transformer returns Unit.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.RequestBuilder
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendErrorsResponse
import com.yandex.passport.internal.network.backend.BackendResponseSerializer
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.throwBackendException
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import okhttp3.Request

class SmsCodeVerificationRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory
) : AbstractBackendRequest<SmsCodeVerificationRequest.Params, SmsCodeVerificationRequest.Result, BackendErrorsResponse, Unit>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    BackendResponseSerializer(serializer<Result>(), BackendErrorsResponse.serializer()),
    resultTransformer
) {
    /**
     * environment selects the backend base URL through RequestCreator; trackId and code are sent
     * unchanged as query parameters.
     */
    data class Params(
        val environment: Environment,
        val trackId: String,
        val code: String,
        val authBySms: Boolean
    )

    /**
     * Only the status field is read from a success body; the transformer never reads it.
     */
    @Serializable
    data class Result(
        val status: String
    )

    override fun getRequestFactory(): BackendRequestFactory<Params> = requestFactory

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery
    ) : BackendRequestFactory<Params> {

        override suspend fun createRequest(params: Params): Request {
            val uriCreator = requestCreator.create(params.environment)
            val requestBuilder = RequestBuilder(uriCreator.url)
            // Both endpoints take the same track_id and code parameters; authBySms only
            // selects the path.
            val url = if (params.authBySms) {
                "/1/bundle/phone/confirm_tracked_secure/commit/"
            } else {
                "/1/bundle/phone/confirm/commit/"
            }
            requestBuilder.appendPath(url)
            requestBuilder.addParam("track_id", params.trackId)
            requestBuilder.addParam("code", params.code)
            // Common parameters are added to the same builder after track_id and code, so this
            // call must come before build() for them to reach the request.
            commonBackendQuery.execute(requestBuilder)
            return requestBuilder.build()
        }
    }

    class ResultTransformer : BackendResultTransformer {
        override fun transform(params: Any, result: NetworkResult<Any, Any>): Any {
            return when (result) {
                is NetworkResult.Success -> Unit
                is NetworkResult.Failure -> {
                    // The cast relies on the serializer pair given to the base class, which
                    // decodes error bodies as BackendErrorsResponse; params is not used.
                    val errors = (result.value as BackendErrorsResponse).errors
                    // The first backend error is thrown; an empty list is an internal error.
                    for (error in errors) {
                        throwBackendException(error)
                    }
                    // error() throws an IllegalStateException, so the Failure branch never yields
                    // a value.
                    error("Internal error: Can't throw exception for error list $errors")
                }
            }
        }
    }
}
