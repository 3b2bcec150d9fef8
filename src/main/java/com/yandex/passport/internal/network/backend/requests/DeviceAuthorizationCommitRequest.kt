/*
 * Commits a device authorization: it sends the user code, client id and language to the fixed
 * commit path, authorized by the account's master token. RequestFactory builds the OkHttp request
 * from Params. The base class executes it and reads the response into Result, which models only a
 * status. The run override adds a report step on top of the base execution, so every call through
 * run is recorded under DEVICE_AUTHORIZATION_COMMIT.
 */
package com.yandex.passport.internal.network.backend.requests

import builders.RequestBuilders
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.report.ReportEvent
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.Serializable
import okhttp3.Request

/**
 * backendReporter is kept as a property, not only passed to the base class, because run needs it
 * after the call finishes.
 */
internal class DeviceAuthorizationCommitRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    private val backendReporter: BackendReporter,
    override val requestFactory: RequestFactory
) : BaseBackendRequest<DeviceAuthorizationCommitRequest.Params, DeviceAuthorizationCommitRequest.Result>(
    coroutineDispatchers = coroutineDispatchers,
    backendReporter = backendReporter,
    okHttpRequestUseCase = okHttpRequestUseCase,
    kClazz = DeviceAuthorizationCommitRequest.Result::class.java
) {
    data class Params(
        val environment: Environment,
        val masterToken: String,
        val userCode: String,
        val clientId: String,
        val language: String
    )

    @Serializable
    data class Result(
        val status: String
    )

    class RequestFactory(val requestCreator: RequestCreator, val commonBackendQuery: CommonBackendQuery) :
        BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params): Request {
            // The commit path is joined to the base URL of the environment given in Params.
            val call = RequestBuilders.create(
                requestCreator.forEnvironment(params.environment).baseUrl,
                "/1/device/authorize/commit/"
            )
            // The header is only set when a value is present
            val authorization: String? = "OAuth ${params.masterToken}"
            if (authorization != null) {
                call.requestBuilder.e("Ya-Consumer-Authorization", authorization)
            }
            call.param("code", params.userCode)
            call.param("client_id", params.clientId)
            call.param("language", params.language)

            // The shared backend query is applied after the three form parameters and before
            // build, so it goes into the same request.
            commonBackendQuery.applyTo(call)
            return call.build()
        }
    }

    // Reports the outcome of the commit before handing it back
    override suspend fun run(params: Params): kotlin.Result<Result> {
        // The base run performs the network call and wraps success or failure in kotlin.Result.
        // That same value is reported and then returned unchanged.
        val result = super.run(params)
        backendReporter.reportResult(result, ReportEvent.Backend.DEVICE_AUTHORIZATION_COMMIT)
        return result
    }
}
