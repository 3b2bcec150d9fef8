/*
 * Exchanges a track id for a master token with a POST to the forward-by-track exchange path on the
 * host of the chosen environment. The constructor passes the base class the dispatchers, the
 * reporter, the retrying OkHttp use case, a serializer that pairs Result with
 * ErrorResult.ErrorBody, and the transformer. getRequestFactory hands the base class the
 * RequestFactory that builds each OkHttp request from Params. RequestFactory takes the client
 * credentials and the URL from the same environment, so they always match. MasterTokenTransformer
 * turns a success into a MasterToken and turns a failure into a thrown backend error.
 */
package com.yandex.passport.internal.network.backend.requests.token

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.ErrorResult
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.credentials.MasterCredentialsProvider
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendResponseSerializer
import com.yandex.passport.internal.network.backend.BackendErrorHandler
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.transformers.AccessTokenResult
import com.yandex.passport.internal.report.reporters.BackendReporter

import http.postRequestBuilder

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

import okhttp3.Request

@OptIn(InternalSerializationApi::class)
class GetMasterTokenByTrackIdRequest(
        coroutineDispatchers: CoroutineDispatchers,
        okHttpRequestUseCase: RetryingOkHttpUseCase,
        backendReporter: BackendReporter,
        resultTransformer: MasterTokenTransformer,
        requestFactory: RequestFactory
) : AbstractBackendRequest<GetMasterTokenByTrackIdRequest.Params, GetMasterTokenByTrackIdRequest.Result, ErrorResult.ErrorBody, MasterToken>(
        coroutineDispatchers,
        backendReporter,
        okHttpRequestUseCase,
        BackendResponseSerializer(Result::class.serializer(), ErrorResult.ErrorBody::class.serializer()),
        resultTransformer,
) {

    private val requestFactory = requestFactory

    /**
     * Returns the injected factory, so every call gets the same instance.
     */
    override fun getRequestFactory(): BackendRequestFactory<Params> {
        return requestFactory
    }

    /**
     * environment picks both the host and the client credentials, and trackId becomes the track_id
     * form field.
     */
    data class Params(
        val environment: Environment,
        val trackId: String
    )

    /**
     * Decoded from a successful body, where the JSON key token fills accessToken; status is
     * decoded, but the transformer reads only accessToken.
     */
    @Serializable
    data class Result(
        val status: String,
        @SerialName("token") override val accessToken: String,
    ) : AccessTokenResult

    class MasterTokenTransformer : BackendResultTransformer {
        /**
         * params and result arrive untyped, so each branch casts: a success value must implement
         * AccessTokenResult, which Result does.
         */
        override fun transform(params: Any, result: NetworkResult<Any, Any>): MasterToken {
            return when (result) {
                is NetworkResult.Success -> {
                    // Only the access token string is kept, wrapped as a MasterToken.
                    MasterToken.from((result.value as AccessTokenResult).accessToken)
                }

                is NetworkResult.Failure -> {
                    // The cast matches the ErrorResult.ErrorBody error type this request declares
                    // to its base class.
                    val errors = (result.value as ErrorResult.ErrorBody).errors
                    // Throws for the first error in the list; only an empty list gets past the loop.
                    for (error in errors) {
                        BackendErrorHandler.throwBackendError(error)
                    }
                    // Reached only when the failure body carries an empty list, e.g. errors = [];
                    // error() then throws IllegalStateException.
                    error("Internal error: Can't throw exception for error list $errors")
                }
            }
        }
    }

    class RequestFactory(
            private val requestCreator: RequestCreator,
            private val commonBackendQuery: CommonBackendQuery,
            private val masterCredentialsProvider: MasterCredentialsProvider
    ) : BackendRequestFactory<Params> {
        /**
         * Builds a form POST whose URL and credentials both come from params.environment.
         */
        override suspend fun createRequest(params: Params): Request {
            val passportCredentials = masterCredentialsProvider.getClientCredentials(params.environment)

            val requestBuilder = postRequestBuilder(
                    requestCreator.create(params.environment).url,
                    "/1/bundle/auth/forward_by_track/exchange"
            )

            // The client id and secret identify the app, and track_id names the track that is
            // exchanged.
            requestBuilder.addParam("client_id", passportCredentials.clientId)
            requestBuilder.addParam("client_secret", passportCredentials.clientSecret)
            requestBuilder.addParam("track_id", params.trackId)

            // Runs after the form fields are added and before build(), so anything it adds to the
            // builder goes into the sent request; if it ran after build(), those additions would
            // be lost.
            commonBackendQuery.execute(requestBuilder)

            // Each call returns a new Request built from a fresh builder.
            return requestBuilder.build()
        }
    }
}
