/*
 * Asks the backend for the status of a magic link identified by a track id. RequestFactory builds
 * a POST to the magic link status path on the backend for the chosen environment, adding the track
 * id and the shared query parameters. The base request sends it through the retrying OkHttp use
 * case and decodes the body with a serializer built from Result and ErrorBody. ResultTransformer
 * then maps a decoded Result into a MagicLinkStatusResponse, or turns a decoded error body into a
 * thrown backend error.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.ErrorResult
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.BackendErrorHandler
import com.yandex.passport.internal.network.backend.BackendResponseSerializer
import com.yandex.passport.internal.network.response.LiteDataNecessity
import com.yandex.passport.internal.network.response.LiteDataNecessityState
import com.yandex.passport.internal.network.response.MagicLinkStatusResponse
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import okhttp3.Request
import http.postRequestBuilder
import util.stateValue

class MagicLinkStatusRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory,
) : AbstractBackendRequest<MagicLinkStatusRequest.Params, MagicLinkStatusRequest.Result, ErrorResult.ErrorBody, MagicLinkStatusResponse>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    BackendResponseSerializer(serializer<Result>(), serializer<ErrorResult.ErrorBody>()),
    resultTransformer,
) {

    /**
     * Hands the injected factory to the base class, which uses it to build the OkHttp request from
     * Params.
     */
    override fun getRequestFactory(): BackendRequestFactory<Params> = requestFactory

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {

        override suspend fun createRequest(params: Params): Request {
            // The environment is resolved to a backend environment, whose url is the base that the
            // endpoint path is appended to.
            val backendEnvironment = requestCreator.create(params.environment)
            val endpoint = backendEnvironment.url
            return postRequestBuilder(endpoint, "/1/bundle/mobile/magic_link/status/").apply {
                addParam("track_id", params.trackId)
                // Runs after track_id is added and writes the shared backend parameters into the
                // same builder, so the built request carries both.
                commonBackendQuery.execute(this)
            }.build()
        }
    }

    /**
     * Input for one call: the environment picks the backend host and the track id names the magic
     * link flow being checked.
     */
    data class Params(
        val environment: Environment,
        val trackId: String,
    )

    /**
     * Decoded success body; when lite_data_necessity is absent, liteData defaults to an empty map,
     * so every later key lookup yields null instead of decoding failing.
     */
    @Serializable
    data class Result(
        val status: String,
        @SerialName("magic_link_confirmed") val magicLinkConfirmed: Boolean,
        @SerialName("lite_data_necessity") val liteData: HashMap<String, String> = hashMapOf(),
    )

    class ResultTransformer : BackendResultTransformer {

        override fun transform(
            params: Any,
            result: NetworkResult<Any, Any>,
        ): MagicLinkStatusResponse {
            return when (result) {
                is NetworkResult.Success -> {
                    // The cast holds because the serializer passed to the base class decodes
                    // success bodies with serializer<Result>().
                    val value = result.value as Result
                    // Each of the three keys is read from the map independently; a key missing
                    // from the response passes null into stateValue, and the backend key
                    // phone_number feeds the phone field.
                    MagicLinkStatusResponse(
                        magicLinkConfirmed = value.magicLinkConfirmed,
                        liteDataNecessity = LiteDataNecessity(
                            phone = LiteDataNecessityState.fromValue(stateValue(value.liteData["phone_number"])),
                            name = LiteDataNecessityState.fromValue(stateValue(value.liteData["name"])),
                            password = LiteDataNecessityState.fromValue(stateValue(value.liteData["password"])),
                        )
                    )
                }

                is NetworkResult.Failure -> {
                    // Matches the ErrorBody serializer; an empty errors list leads to the
                    // IllegalStateException below rather than a backend error.
                    val errors = (result.value as ErrorResult.ErrorBody).errors
                    // Only the first backend error is turned into an exception
                    val error = errors.firstOrNull()
                        ?: throw IllegalStateException("Internal error: Can't throw exception for error list $errors")
                    // throwBackendError has to return Nothing, because this branch must
                    // otherwise yield a MagicLinkStatusResponse. The failure path therefore never
                    // returns a value.
                    BackendErrorHandler.throwBackendError(error)
                }
            }
        }
    }
}
