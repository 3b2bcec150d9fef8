/*
 * Sends a POST to the backend's /1/bundle/complete/submit/ endpoint, authorized by the account's
 * master token, and turns the reply into a SocialRegistrationResponse. The superclass is given the
 * dispatchers, reporter, retrying HTTP use case, a parser built from Result's serializer, and the
 * ResultTransformer, and getRequestFactory hands it the RequestFactory that builds the okhttp
 * Request from Params. A parsed Result becomes the response, and a failure carrying an ErrorList
 * is turned into a thrown backend error.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.exception.InvalidTokenException
import com.yandex.passport.common.network.ErrorResult
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendErrorHandler
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.ResponseParser
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import network.RequestBuilders
import okhttp3.Request

class SocialRegistrationStartRequest(
    coroutineDispatchers: com.yandex.passport.common.coroutine.CoroutineDispatchers,
    okHttpRequestUseCase: com.yandex.passport.common.network.RetryingOkHttpUseCase,
    backendReporter: com.yandex.passport.internal.report.reporters.BackendReporter,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory
) : AbstractBackendRequest<SocialRegistrationStartRequest.Params, SocialRegistrationStartRequest.Result, ErrorResult.ErrorList, com.yandex.passport.internal.network.response.SocialRegistrationResponse>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    ResponseParser.SerializerLookup.create(serializer<SocialRegistrationStartRequest.Result>()),
    resultTransformer
) {
    data class Params(
        val environment: com.yandex.passport.internal.Environment,
        val masterToken: com.yandex.passport.common.account.MasterToken,
        val language: String?
    )

    /**
     * status and trackId have no defaults, so a reply missing either cannot be decoded into
     * Result; the transformer never reads status.
     */
    @Serializable
    data class Result(
        val status: String,
        val account: Account? = null,
        @SerialName("track_id") val trackId: String,
        val state: String = ""
    )

    @Serializable
    data class Account(
        val person: Person? = null
    )

    @Serializable
    data class Person(
        val firstname: String? = null,
        val lastname: String? = null
    )

    override fun getRequestFactory(): BackendRequestFactory<Params> {
        return requestFactory
    }

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery
    ) : BackendRequestFactory<Params> {
        @Throws(InvalidTokenException::class)
        override suspend fun createRequest(params: Params): Request {
            val requestBuilder = RequestBuilders.post(
                requestCreator.forEnvironment(params.environment).baseUrl,
                "/1/bundle/complete/submit/"
            )
            // The language header is sent only when language is non-null; a null language simply
            // leaves it off.
            params.language?.let { language ->
                requestBuilder.builder.header("Ya-Client-Accept-Language", language)
            }
            // The header value is the literal prefix "OAuth " followed by the master token's
            // value.
            requestBuilder.builder.header("Ya-Consumer-Authorization", "OAuth " + params.masterToken.getValue())
            requestBuilder.addParam("can_handle_neophonish", "true")
            // The shared backend query parameters are added last, after this request's own header
            // and parameter.
            commonBackendQuery.applyTo(requestBuilder)
            return requestBuilder.build()
        }
    }

    class ResultTransformer : BackendResultTransformer<Params, com.yandex.passport.internal.network.response.SocialRegistrationResponse> {
        override fun transform(
            params: Params,
            result: NetworkResult<*>
        ): com.yandex.passport.internal.network.response.SocialRegistrationResponse {
            return when (result) {
                is NetworkResult.Success<*> -> {
                    // The cast holds because the parser was created from Result's serializer.
                    val response = result.value as Result
                    // The name fields fall back to null at any missing level, so a reply without
                    // account yields null first and last names, and a missing state yields an
                    // empty string.
                    com.yandex.passport.internal.network.response.SocialRegistrationResponse(
                        response.trackId,
                        response.account?.person?.firstname,
                        response.account?.person?.lastname,
                        response.state
                    )
                }

                is NetworkResult.Failure<*> -> {
                    // The cast matches the ErrorList error type declared for this request.
                    val errors = (result.error as ErrorResult.ErrorList).errors
                    // The handler always throws for the first backend error.
                    for (error in errors) {
                        BackendErrorHandler.throwBackendError(error)
                    }
                    // Reached only when the loop throws nothing, for example when errors is an
                    // empty list.
                    throw IllegalStateException("Internal error: Can't throw exception for error list $errors")
                }
            }
        }
    }
}
