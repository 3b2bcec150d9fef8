/*
 * Fetches a device's experiment flags from the backend and wraps the decoded reply, together with
 * the server's clock, in an ExperimentsResponse. RequestFactory turns Params into a request from
 * the environment's base URL, the experiments path, the device id and the common query parameters.
 * The base request class sends that request through the retrying OkHttp use case.
 * ResponseTransformer then reads the Date header and decodes the body as a NetworkResult of Result
 * or an error list.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.ErrorResult
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.RequestBuilder
import com.yandex.passport.common.network.ResponseBodyReader
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.network.response.ExperimentsResponse
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import okhttp3.Request
import okhttp3.Response
import results.map
import kotlin.reflect.KType
import kotlin.reflect.typeOf

internal class ExperimentsRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    responseTransformer: ResponseTransformer,
    requestFactory: RequestFactory,
) : BaseBackendRequest<Params, ExperimentsResponse>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    responseTransformer,
) {

    /**
     * Hands the injected factory to the base class through its abstract property, so the base
     * request can build the request from Params.
     */
    override val requestFactory: BackendRequestFactory<Params> = requestFactory

    internal class ResponseTransformer : ResponseParser<ExperimentsResponse, ErrorResult.ErrorList> {
        override fun doTransform(response: Response): NetworkResult<ExperimentsResponse, ErrorResult.ErrorList> {
            // use closes the response whether decoding succeeds or throws.
            return response.use {
                // Server time in Unix seconds
                val serverDate = response.headers.getDate("Date")?.let {
                    // Date.time is in milliseconds; integer division truncates, so 1700000000999
                    // ms becomes "1700000000". A missing Date header leaves serverDate null.
                    val unixTime = (it.time / 1000)
                    unixTime.toString()
                }
                // The serializer is looked up by the full generic type, so the NetworkResult
                // wrapper and its Result or ErrorList payload are decoded in one pass.
                val typeOf: KType = typeOf<NetworkResult<Result, ErrorResult.ErrorList>>()
                val serializer = jsonFormat.serializersModule.serializer(typeOf) as KSerializer<NetworkResult<Result, ErrorResult.ErrorList>>
                val data: NetworkResult<Result, ErrorResult.ErrorList> =
                    jsonFormat.decodeFromString(serializer, ResponseBodyReader.read(response))
                // map wraps the decoded Result with the same serverDate read above.
                data.map { result ->
                    ExperimentsResponse(
                        result = result,
                        serverDate = serverDate
                    )
                }
            }
        }
    }

    internal class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params): Request {
            val createdRequest = requestCreator.create(params.environment)
            return RequestBuilder(createdRequest.baseUrl).run {
                addPath("/1/bundle/experiments/by_device_id/")
                addParam("device_id", params.deviceId)
                // Common backend query parameters are appended to the same builder after device_id
                // and before build().
                commonBackendQuery.appendTo(this)
                build()
            }
        }
    }

    data class Params(
        val environment: Environment,
        val deviceId: String,
    )

    /**
     * Mirrors the JSON body: a status string plus the list of experiments.
     */
    @Serializable
    data class Result(
        val status: String,
        val experiments: List<Experiment>,
    )

    /**
     * The passport field is read from the "PASSPORT" key of each experiment object.
     */
    @Serializable
    data class Experiment(
        val handler: String,
        @SerialName("PASSPORT") val passport: Passport,
    )

    @Serializable
    data class Passport(val flags: List<String>)
}
