/*
 * Asks the backend to suggest a language for the mobile client. The nested factory turns Params
 * into a GET request. The BaseBackendRequest base sends that request through the retrying OkHttp
 * use case and decodes the reply with Result's serializer.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.GetRequestBuilder
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.Serializable
import okhttp3.Request

class SuggestedLanguageRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    private val requestFactory: RequestFactory,
) : BaseBackendRequest<SuggestedLanguageRequest.Params, SuggestedLanguageRequest.Result>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    Result.serializer(),
) {
    /**
     * Gives the base class the injected factory that builds each HTTP request from Params.
     */
    override fun getRequestFactory() = requestFactory

    /**
     * trackId and language may both be null, and environment selects the base URL through
     * RequestCreator.
     */
    data class Params(
        val environment: Environment,
        val trackId: String?,
        val language: String?,
    )

    @Serializable
    data class Result(
        val status: String,
        val language: String,
    )

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {

        override suspend fun createRequest(params: Params): Request {
            val request = GetRequestBuilder(requestCreator.create(params.environment).url).apply {
                addPath("/1/bundle/suggest/mobile_language/")
                // The accept-language header is set only when a language is given, so a null
                // language leaves the headers untouched.
                params.language?.let {
                    headers["Ya-Client-Accept-Language"] = it
                }
                query("language", params.language)
                query("track_id", params.trackId)
            }
            // This runs on the builder before build(), so anything it adds ends up in the returned
            // request.
            commonBackendQuery.process(request)
            return request.build()
        }
    }
}
