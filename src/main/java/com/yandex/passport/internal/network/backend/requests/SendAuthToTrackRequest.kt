/*
 * Prepares an authorization track on the backend, using the caller's master token, and reads back
 * a status string. Params holds the request inputs, and RequestFactory turns them into an HTTP
 * request for the x_token prepare path. run hands the base request to
 * UsingMasterTokenRequestUseCase and then reports whatever result comes back.
 */
package com.yandex.passport.internal.network.backend.requests

import a51.t_2
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.common.util.blockingGet
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendErrorConverter
import com.yandex.passport.internal.network.backend.BackendParams
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.report.BackendReportEvent
import com.yandex.passport.internal.report.reporters.BackendReporter
import com.yandex.passport.internal.usecase.UsingMasterTokenRequestUseCase
import http.newRequestBuilder
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

@OptIn(InternalSerializationApi::class)
internal class SendAuthToTrackRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    private val reporter: BackendReporter,
    requestFactory: RequestFactory,
    private val usingMasterTokenRequestUseCase: UsingMasterTokenRequestUseCase<Params, Result>,
) : AbstractBackendRequest<SendAuthToTrackRequest.Params, SendAuthToTrackRequest.Result>(
    coroutineDispatchers = coroutineDispatchers,
    reporter = reporter,
    okHttpRequestUseCase = okHttpRequestUseCase,
    responseSerializer = ResponseParser.from(SendAuthToTrackRequest.Result::class.serializer()),
    errorConverter = BackendErrorConverter(),
) {

    /**
     * Exposes the constructor's factory to the base class through its abstract property.
     */
    override val requestFactory: BackendRequestFactory<Params> = requestFactory

    /**
     * The base suspend run is wrapped in blockingGet because the runner lambda is invoked from
     * inside the use case. The report in also happens for both success and failure, since
     * reportResult receives the whole kotlin.Result.
     */
    override suspend fun run(params: Params): kotlin.Result<Result> = usingMasterTokenRequestUseCase(
        UsingMasterTokenRequestUseCase.Request(
            params = params,
            // The runner ignores its argument and runs the base request for the original params.
            createRequestRunner = { blockingGet { super.run(params) } },
        )
    ).also { result ->
        reporter.reportResult(result, BackendReportEvent.SendAuthToTrack)
    }

    /**
     * masterToken overrides the BackendParams member; extra is sent as the selected_2fa_picture
     * parameter.
     */
    data class Params(
        val environment: Environment,
        override val masterToken: MasterToken,
        val trackId: String,
        val uid: Uid,
        val extra: String?,
    ) : BackendParams

    /**
     * Only status is read from the response body, through the serializer given to the base class.
     */
    @Serializable
    data class Result(
        val status: String,
    )

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {

        override suspend fun createRequest(params: Params): t_2 {
            // The base URL depends on params.environment, and the path stays the same for every
            // environment.
            val requestBuilder = newRequestBuilder(
                requestCreator.createBaseUrl(params.environment).url,
                "/1/bundle/auth/x_token/prepare/",
            )
            // The master token goes in this header as an OAuth credential and is not sent as a
            // query parameter.
            requestBuilder.builder.header("Ya-Consumer-Authorization", "OAuth ${params.masterToken.value}")
            requestBuilder.param("track_id", params.trackId)
            // extra may be null; how a null value is treated depends on param.
            requestBuilder.param("selected_2fa_picture", params.extra)
            // Common backend query values are added after the request-specific parameters.
            commonBackendQuery.appendTo(requestBuilder)
            return requestBuilder.build()
        }
    }
}
