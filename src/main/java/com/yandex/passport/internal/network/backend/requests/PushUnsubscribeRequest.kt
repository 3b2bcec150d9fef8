/*
 * Sends the backend request that unsubscribes one account from push notifications. The caller
 * passes an environment and a uid to execute, which wraps them into Params and hands them to the
 * inherited execute. For the base class, getRequestFactory returns the injected RequestFactory,
 * which builds the HTTP request. The reply is decoded with the PushUnsubscribeResponse serializer
 * given to the base constructor.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.RequestBuilder
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.network.backend.PushUnsubscribeResponse
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.serializer
import okhttp3.Request

@OptIn(InternalSerializationApi::class)
internal class PushUnsubscribeRequest internal constructor(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    private val requestFactory: RequestFactory,
) : BaseBackendRequest<PushUnsubscribeRequest.Params, PushUnsubscribeResponse>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    PushUnsubscribeResponse::class.serializer(),
) {

    suspend fun execute(environment: Environment, uid: Uid): Result<PushUnsubscribeResponse> {
        // Only packs the two arguments into Params so the inherited overload can do the work.
        return execute(Params(environment, uid))
    }

    data class Params(val environment: Environment, val uid: Uid)

    class RequestFactory constructor(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {

        override suspend fun createRequest(params: Params): Request {
            // The host comes from the environment's URL, so the same path is sent to a different
            // backend for each environment.
            return RequestBuilder(requestCreator.create(params.environment).url)
                .apply {
                    appendPath("/1/bundle/push/unsubscribe/")
                    // Sends the uid's numeric value as decimal text, so a uid of 123 becomes
                    // uid=123.
                    addParam("uid", params.uid.value.toString())
                    // Adds the shared query parameters after the path and uid, on the same
                    // builder.
                    commonBackendQuery.execute(this)
                }
                .build()
        }
    }

    override fun getRequestFactory(): BackendRequestFactory<Params> {
        return requestFactory
    }
}
