/*
 * Exchanges a session cookie for a master token. RequestFactory turns Params into a POST that
 * carries the cookie in headers and the master client credentials as parameters.
 * ResponseTransformer decodes the JSON body into a success-or-error NetworkResult.
 * ResultTransformer maps that result to a MasterToken or throws. The base request class is handed
 * the dispatchers, reporter, retrying OkHttp use case and both transformers, and gets the factory
 * through getRequestFactory.
 */
package com.yandex.passport.internal.network.backend.requests.token

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.common.network.ErrorResult
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.NetworkResultSerializer
import com.yandex.passport.common.network.ResponseBodyReader
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.analytics.AnalyticsEvents
import com.yandex.passport.internal.analytics.AnalyticsTracker
import com.yandex.passport.internal.credentials.MasterCredentialsProvider
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendErrorHandler
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.network.backend.transformers.AccessTokenResult
import com.yandex.passport.internal.network.exception.TokenResponseException
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import http.postRequestBuilder
import java.io.IOException
import okhttp3.Request
import okhttp3.Response

/**
 * Backend request typed as Params in, Result or ErrorBody decoded, MasterToken out.
 */
internal class GetMasterTokenByCookieRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    responseTransformer: ResponseTransformer,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory,
) : AbstractBackendRequest<GetMasterTokenByCookieRequest.Params, GetMasterTokenByCookieRequest.Result, ErrorResult.ErrorBody, MasterToken>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    responseTransformer,
    resultTransformer,
) {

    /**
     * Hands the base class the injected factory, so request building stays in RequestFactory.
     */
    override fun getRequestFactory(): BackendRequestFactory<Params> {
        return requestFactory
    }

    /**
     * trackId is optional and is only sent when non-null.
     */
    internal data class Params(
        val environment: Environment,
        val cookie: Cookie,
        val trackId: String?,
    )

    /**
     * @param status ignored
     */
    @Serializable
    internal data class Result(
        val status: String,
        @SerialName("access_token")
        override val accessToken: String,
    ) : AccessTokenResult

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
        private val masterCredentialsProvider: MasterCredentialsProvider,
    ) : BackendRequestFactory<Params> {

        /**
         * Reads the master client credentials for the requested environment and resolves a session
         * id before building anything, so a cookie without one fails here and no request is sent.
         */
        override suspend fun createRequest(params: Params): Request {
            val masterCreds = masterCredentialsProvider.getClientCredentials(params.environment)
            val cookie = params.cookie
            // Lookup order: the explicit sessionId, then findSessionId() on the cookie. If both
            // are null, error() throws IllegalStateException.
            val sessionId = cookie.sessionId ?: cookie.findSessionId() ?: error("missed sessionid for cookies")

            val builder = postRequestBuilder(
                requestCreator.create(params.environment).url,
                "/1/bundle/oauth/token_by_sessionid"
            ).apply {
                builder.header("Ya-Client-Host", cookie.host())
                // This header carries the whole cookie; with none, the session cookie alone.
                builder.header("Ya-Client-Cookie", cookie.cookies ?: "Session_id=$sessionId")
                addParam("client_id", masterCreds.clientId)
                addParam("client_secret", masterCreds.clientSecret)
                // With trackId = null no track_id parameter is added at all, rather than an empty
                // one.
                params.trackId?.let { addParam("track_id", it) }
            }

            // Runs on the builder before build(), so whatever the common query adds ends up in the
            // built Request.
            commonBackendQuery.execute(builder)
            return builder.build()
        }
    }

    class ResponseTransformer : ResponseParser<Result, ErrorResult.ErrorBody> {
        @Throws(IOException::class)
        override fun transform(response: Response): NetworkResult<Result, ErrorResult.ErrorBody> {
            // The body is read as text and decoded with one serializer that knows both the success
            // shape and the error shape, which yields either a Success holding Result or a Failure
            // holding ErrorBody.
            return jsonFormat.decodeFromString(
                NetworkResultSerializer(serializer<Result>(), serializer<ErrorResult.ErrorBody>()),
                ResponseBodyReader.read(response),
            )
        }

    }

    class ResultTransformer(
        private val appAnalyticsTracker: AnalyticsTracker,
    ) : BackendResultTransformer {
        /**
         * The signature is untyped, so params and result.value are cast. A value of another type
         * throws ClassCastException.
         */
        override fun transform(params: Any, result: NetworkResult<Any, Any>): Any {
            params as Params

            // Reported before the outcome is inspected, so the event fires for successes and
            // backend failures alike.
            appAnalyticsTracker.reportEvent(AnalyticsEvents.tokenByCookie, mapOf())

            return when (result) {

                is NetworkResult.Success -> {
                    (result.value as Result).let {
                        // The access_token string from the response is what becomes the master
                        // token.
                        MasterToken.from(it.accessToken)
                    }
                }

                is NetworkResult.Failure -> {
                    (result.value as ErrorResult.ErrorBody).let { body ->
                        val backendError = body.backendError

                        when {

                            // With no error list, the single backendError field decides what is
                            // thrown.
                            body.errors.isEmpty() -> {
                                when (backendError) {
                                    // An invalid grant becomes TokenResponseException, with the
                                    // error as its code and the backend description as its
                                    // message.
                                    BackendError.INVALID_GRANT -> {
                                        throw TokenResponseException(
                                            code = backendError.toString(),
                                            message = body.description
                                        )
                                    }

                                    else -> BackendErrorHandler.handle(backendError!!.value)
                                }
                            }

                            else -> {
                                // the first listed error decides the exception
                                for (listedError in body.errors) {
                                    // The handler is expected to throw, so the loop normally ends
                                    // on its first element.
                                    BackendErrorHandler.handle(listedError.value)
                                }
                                // Reached only if the handler returned for every listed error, so
                                // a Failure never yields a value from this branch.
                                error("Internal error: Can't throw exception for error list ${body.errors}")
                            }
                        }
                    }
                }
            }
        }

    }
}
