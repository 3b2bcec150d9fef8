/*
 * Builds the POST request that authorizes by x-token with a master token and decodes the JSON
 * reply into Result. BaseBackendRequest gets the request factory from getRequestFactory, calls
 * createRequest with Params, sends the request through the retrying OkHttp use case and decodes
 * the body with Result.serializer().
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.common.url.Url2
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.report.reporters.BackendReporter
import http.postRequestBuilder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import okhttp3.Request

class AuthorizeByXTokenRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    private val requestFactory: RequestFactory
) : BaseBackendRequest<AuthorizeByXTokenRequest.Params, AuthorizeByXTokenRequest.Result>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    Result.serializer()
) {

    override fun getRequestFactory(): BackendRequestFactory<Params> = requestFactory

    /**
     * Everything createRequest needs: the environment picks the backend host, and the remaining
     * fields become the header and form parameters.
     */
    data class Params(
        val environment: Environment,
        val masterToken: MasterToken,
        val returnUrl: Url2,
        val yandexUidCookieValue: String?
    )

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery
    ) : BackendRequestFactory<Params> {

        override suspend fun createRequest(params: Params): Request {
            // The host comes from the environment's URL, and the bundle path is appended to it.
            val requestBuilder = postRequestBuilder(
                requestCreator.create(params.environment).url,
                "/1/bundle/auth/x_token/"
            )
            // The master token goes in a header with an "OAuth " prefix, so token value abc gives
            // "OAuth abc".
            val oauthToken = "OAuth ${params.masterToken.value}"
            requestBuilder.builder.header("Ya-Consumer-Authorization", oauthToken)
            requestBuilder.addParam("type", "x-token")
            requestBuilder.addParam("retpath", params.returnUrl.urlString)
            // The cookie value is nullable and is passed to addParam as it is.
            requestBuilder.addParam("yandexuid", params.yandexUidCookieValue)
            // The common query parameters are added after the request-specific ones and before
            // build, so the built request carries them.
            commonBackendQuery.execute(requestBuilder)
            return requestBuilder.build()
        }
    }

    /**
     * status and trackId have no defaults, so a reply without them fails to decode, while a
     * missing passport_host leaves host null.
     */
    @Serializable
    data class Result(
        val status: String,
        @SerialName("track_id")
        val trackId: String,
        @SerialName("passport_host")
        val host: String? = null
    )
}
