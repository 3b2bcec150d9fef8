/*
 * Fetches an account's completion status from the backend's complete/status endpoint. `run` hands
 * the params to `UsingMasterTokenRequestUseCase` along with a callback that performs the actual
 * request through the base class. The base class gets its HTTP request from `RequestFactory` and
 * decodes the response into `Result` with the serializer passed to its constructor.
 * `RequestFactory` picks the base URL from the environment, adds the path, the token header and
 * optional query parameters, then lets `CommonBackendQuery` process the builder before building.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.GetRequestBuilder
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.common.util.runBlockingForResult
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BackendParams
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.report.reporters.BackendReporter
import com.yandex.passport.internal.usecase.UsingMasterTokenRequestUseCase
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import okhttp3.Request
import time.Timestamp

internal class CompleteStatusRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    private val requestFactory: RequestFactory,
    val usingMasterTokenRequestUseCase: UsingMasterTokenRequestUseCase<Params, Result>
) : BaseBackendRequest<CompleteStatusRequest.Params, CompleteStatusRequest.Result>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    serializer<CompleteStatusRequest.Result>(),
) {
    override suspend fun run(params: Params): kotlin.Result<Result> {
        return usingMasterTokenRequestUseCase.execute(
            UsingMasterTokenRequestUseCase.Params(params) {
                // `super.run` is needed here, since a plain `run` call would recurse into this
                // override; `runBlockingForResult` lets the non-suspending callback wait for the
                // suspending base call.
                runBlockingForResult { super.run(params) }
            }
        )
    }

    /**
     * The base class calls this to obtain the factory that turns `Params` into an OkHttp request.
     */
    override fun getRequestFactory(): BackendRequestFactory<Params> = requestFactory

    /**
     * masterToken reaches the backend only in the request's authorization header.
     */
    data class Params(
        override val masterToken: MasterToken,
        val environment: Environment,
        val locale: String?,
        val completionPostponedAt: Timestamp,
    ) : BackendParams

    @Serializable
    data class Result(
        val status: String,
        @SerialName("is_complete") val isComplete: Boolean,
        @SerialName("is_completion_available") val isCompletionAvailable: Boolean,
        @SerialName("is_completion_recommended") val isCompletionRecommended: Boolean,
        @SerialName("is_completion_required") val isCompletionRequired: Boolean,
        @SerialName("completion_url") val completionUrl: String? = null,
    )

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params): Request {
            val baseUrl = requestCreator.create(params.environment).url
            val requestBuilder = GetRequestBuilder(baseUrl)
            requestBuilder.addPath("/1/bundle/complete/status/")

            // The master token goes out as an OAuth credential in this header rather than as a
            // query parameter.
            requestBuilder.headers["Ya-Consumer-Authorization"] = "OAuth ${params.masterToken.value}"
            // A null locale leaves the `locale` parameter out entirely.
            params.locale?.let { requestBuilder.query("locale", it) }
            // Only sent when a postponement time is set
            params.completionPostponedAt.takeIf { it.value > 0 }?.let {
                requestBuilder.query("completion_postponed_at", it.toQueryValue().toString())
            }
            // Runs after all endpoint-specific parts are set, so the shared query processing sees
            // the finished builder just before `build`.
            commonBackendQuery.process(requestBuilder)
            return requestBuilder.build()
        }
    }
}
