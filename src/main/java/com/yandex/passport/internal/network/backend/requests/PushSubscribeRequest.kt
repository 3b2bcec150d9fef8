/*
 * Builds the request that subscribes an account to the sign-in service's pushes.
 * BaseBackendRequest runs it, reads the answer as PushUnsubscribeResponse and throws the first
 * error of an error body. The injected factory addresses the environment's backend and appends the
 * subscribe path. It then carries the master token in a consumer authorization header and adds the
 * common app_id and app_platform query.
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
import com.yandex.passport.internal.network.backend.PushUnsubscribeResponse
import com.yandex.passport.internal.report.reporters.BackendReporter
import okhttp3.Request

/** Subscribes the account signed in with a master token to the sign-in service's pushes for this application. */
internal class PushSubscribeRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    private val requestFactory: RequestFactory,
) : BaseBackendRequest<PushSubscribeRequest.Params, PushUnsubscribeResponse>(
    coroutineDispatchers, backendReporter, okHttpRequestUseCase, PushUnsubscribeResponse.serializer(),
) {
    /**
     * The environment picks the backend address. The master token is sent only in the header, not
     * as a parameter.
     */
    data class Params(val environment: Environment, val masterToken: MasterToken)

    override fun getRequestFactory(): BackendRequestFactory<Params> = requestFactory

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {
        /**
         * The path, header and query are set on one RequestBuilder inside apply, and build runs
         * only after all three.
         */
        override suspend fun createRequest(params: Params): Request = RequestBuilder(requestCreator.create(params.environment).url).apply {
            appendPath("/1/bundle/push/subscribe/")
            builder.header("Ya-Consumer-Authorization", "OAuth ${params.masterToken.value}")
            // The common query also tells the backend which application's pushes the subscription
            // is for.
            commonBackendQuery.execute(this)
        }.build()
    }
}
