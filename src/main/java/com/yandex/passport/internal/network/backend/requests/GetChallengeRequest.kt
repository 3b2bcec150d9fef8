/*
 * Asks the backend's "/external-score" endpoint to score a session for an account and app, and
 * decodes the verdict: action, tags with URLs, reason, risk and rule scores, status and a
 * transaction id. The class hands BaseBackendRequest the Result serializer and its RequestFactory.
 * The factory picks a requester for the environment in Params, puts the JSON-encoded Params in the
 * body, adds the path and the common backend query, then builds the OkHttp request.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.JsonRequestBuilder
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.common.url.CommonUrl
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.report.reporters.BackendReporter
import com.yandex.passport.internal.serialization.UuidSerializer
import java.util.UUID
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.encodeToString
import kotlinx.serialization.serializer
import okhttp3.Request

internal class GetChallengeRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    private val requestFactory: RequestFactory
) : BaseBackendRequest<GetChallengeRequest.Params, GetChallengeRequest.Result>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    serializer<GetChallengeRequest.Result>()
) {

    @Serializable
    internal data class Params(
        @Transient
        val environment: Environment = Environment.DEFAULT,
        @EncodeDefault
        val os: String = "android",
        @SerialName("os_version")
        val osVersion: String,
        @SerialName("appID")
        val appId: String,
        @SerialName("app_version")
        val appVersion: String,
        @SerialName("am_version")
        val passportVersion: String,
        val uid: String,
        @SerialName("retpath")
        val returnUrl: CommonUrl,
        @SerialName("token")
        val clientTokenString: String,
        @EncodeDefault
        @SerialName("extid")
        @Serializable(with = UuidSerializer::class)
        val extUuid: UUID = UUID.randomUUID(),
    )

    /**
     * No field has a default, so a response missing any of these keys fails to decode.
     */
    @Serializable
    internal data class Result(
        val action: String,
        val tags: List<Tag>,
        val reason: String,
        @SerialName("risk_score")
        val riskScore: Int,
        @SerialName("rule_score")
        val ruleScore: Int,
        val status: String,
        @SerialName("tx_id")
        val txId: String,
    )

    @Serializable
    internal data class Tag(
        val url: CommonUrl
    )

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery
    ) : BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params): Request {
            val requester = requestCreator.createRequester(params.environment)
            // The body is produced by encoding Params with the requester's own Json instance, so
            // the serial names above fix the field names sent.
            val builder = JsonRequestBuilder(requester.baseUrl) { requester.json.encodeToString(params) }
            builder.addPath("/external-score")
            commonBackendQuery.applyTo(builder)
            return builder.build()
        }
    }

    /**
     * Returns the injected factory, so BaseBackendRequest builds every call through
     * RequestFactory.createRequest.
     */
    override fun getRequestFactory(): BackendRequestFactory<Params> = requestFactory
}
