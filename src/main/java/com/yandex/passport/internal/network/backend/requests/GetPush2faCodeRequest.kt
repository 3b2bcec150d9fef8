/*
 * Asks the backend for a push two-factor code tied to a track. The class hands its RequestFactory
 * and Result's serializer to BaseBackendRequest, together with the dispatchers, reporter and
 * retrying OkHttp use case it receives. The factory turns Params into an OkHttp request: the base
 * URL for the environment, a fixed path, the master token as an OAuth credential and the track id
 * as a query parameter.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.RequestBuilder
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.Serializable
import okhttp3.Request

internal class GetPush2faCodeRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    private val requestFactory: RequestFactory,
) : BaseBackendRequest<GetPush2faCodeRequest.Params, GetPush2faCodeRequest.Result>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    Result.serializer(),
) {

    override fun getRequestFactory(): BackendRequestFactory<Params> = requestFactory

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {

        /**
         * Builds the request in a fixed order: base URL, path, authorization header, track_id,
         * then the shared backend query. The common query runs last, so it sees the builder with
         * everything specific to this endpoint already set.
         */
        override suspend fun createRequest(params: Params): Request {
            val baseUrl = requestCreator.create(params.environment).url
            val requestBuilder = RequestBuilder(baseUrl)
            requestBuilder.appendPath("/1/bundle/push/2fa/get_code/")
            // The master token goes in a consumer authorization header as "OAuth <token>", not in
            // the standard Authorization header.
            val authorization: String? = "OAuth ${params.masterToken.value}"
            if (authorization != null) {
                requestBuilder.builder.header("Ya-Consumer-Authorization", authorization)
            }
            requestBuilder.addParam("track_id", params.trackId)
            commonBackendQuery.execute(requestBuilder)
            return requestBuilder.build()
        }
    }

    /**
     * The environment is the master token's account's; the secondary constructor targets
     * Environment.PRODUCTION.
     */
    data class Params(
        val environment: Environment,
        val masterToken: MasterToken,
        val trackId: String,
    ) {
        constructor(
            masterToken: MasterToken,
            trackId: String,
        ) : this(Environment.PRODUCTION, masterToken, trackId)
    }

    /**
     * Only status is required in the response JSON. If otp is absent, it decodes to null through
     * its default value.
     */
    @Serializable
    data class Result(
        @JvmField val status: String,
        @JvmField val otp: String? = null,
    )
}
