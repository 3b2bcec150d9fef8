/*
 * Submits the user code from a device-authorization flow to the backend and reports the outcome.
 * The nested RequestFactory turns Params into an OkHttp request against the environment's base
 * URL, and the base class is given that factory through requestFactory. run calls the inherited
 * execute, which returns the response decoded into Result by the serializer passed to the base
 * constructor. It then hands that outcome to backendReporter.
 */
package com.yandex.passport.internal.network.backend.requests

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
import kotlinx.serialization.serializer
import network.createRequestBuilder
import okhttp3.Request

/**
 * Api для подтверждения авторизации на устройстве по коду пользователя.
 */
internal class DeviceAuthorizationSubmitRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    private val backendReporter: BackendReporter,
    override val requestFactory: RequestFactory,
) : BaseBackendRequest<Params, Result>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    Result::class.serializer()
) {

    /**
     * The result is written as kotlin.Result because the nested Result class would otherwise
     * shadow it. The outcome from execute is returned unchanged, and both success and failure are
     * reported under DEVICE_AUTHORIZATION_SUBMIT.
     */
    override suspend fun run(params: Params): kotlin.Result<Result> =
        execute(params).also {
            backendReporter.report(it, ReportEvent.Backend.DEVICE_AUTHORIZATION_SUBMIT)
        }

    /**
     * environment selects the backend host, masterToken goes into the consumer authorization
     * header, and the other three values are sent as request parameters.
     */
    data class Params(
        val environment: Environment,
        val masterToken: String,
        val userCode: String,
        val clientId: String,
        val language: String,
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
            createRequestBuilder(
                requestCreator.create(params.environment).baseUrl,
                "/1/device/authorize/submit/"
            ).apply {
                // The master token is sent with the OAuth scheme in Ya-Consumer-Authorization, not
                // in the standard Authorization header.
                requestBuilder.header(
                    "Ya-Consumer-Authorization",
                    "OAuth ${params.masterToken}"
                )
                addParameter("code", params.userCode)
                addParameter("client_id", params.clientId)
                addParameter("language", params.language)
                // Runs after the request-specific parameters, so the shared backend parameters are
                // added to the same builder just before build.
                commonBackendQuery.prepare(this)
            }.build()
    }
}
