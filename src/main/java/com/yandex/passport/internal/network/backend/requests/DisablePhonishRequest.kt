/*
 * Asks the backend to disable authorization by x-token for a phonish account. The base class gets
 * the nested RequestFactory through the getRequestFactory override. The factory builds the request
 * URL from the environment's URL and a fixed path. It puts the master token into the consumer
 * authorization header and applies the common backend query. The response body is decoded into
 * Result with the generated Result.serializer().
 */
package com.yandex.passport.internal.network.backend.requests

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

/**
 * Api для отключения авторизации phonish-аккаунта по x-токену.
 */
internal class DisablePhonishRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    private val requestFactory: RequestFactory,
) : BaseBackendRequest<DisablePhonishRequest.Params, DisablePhonishRequest.Result>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    Result.serializer()
) {
    /**
     * This override is the only way the base class reaches the injected factory.
     */
    override fun getRequestFactory(): BackendRequestFactory<Params> = requestFactory


    /**
     * Only the target environment and the master token are needed, because the endpoint takes no
     * other request-specific parameters.
     */
    data class Params(
        val environment: Environment,
        val masterToken: String,
    )

    @Serializable
    data class Result(
        val status: String
    )

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {

        override suspend fun createRequest(params: Params): Request =
            RequestBuilder(requestCreator.create(params.environment).url).apply {
                // Appended to the URL from requestCreator for the chosen environment.
                appendPath("/1/bundle/account/phonish/disable_auth_by_xtoken")
                builder.header(
                    "Ya-Consumer-Authorization",
                    "OAuth ${params.masterToken}"
                )
                // Applied to the same RequestBuilder after the header is set, so the shared
                // backend query is part of the request before build.
                commonBackendQuery.execute(this)
            }.build()
    }
}
