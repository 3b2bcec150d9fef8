/*
 * Builds the backend call that fetches a list of suggested countries for an optional track.
 * Callers pass a Params with the environment and track id, and the injected RequestFactory turns
 * it into an OkHttp request. The base class runs that request and gets the Result serializer to
 * read the response. getRequestFactory hands it the factory.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.RequestBuilder
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import okhttp3.Request

internal class CountrySuggestionRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    private val requestFactory: RequestFactory
) : BaseBackendRequest<CountrySuggestionRequest.Params, CountrySuggestionRequest.Result>(
    coroutineDispatchers, backendReporter, okHttpRequestUseCase, CountrySuggestionRequest.Result.serializer()
) {
    override fun getRequestFactory() = requestFactory

    /**
     * Inputs for one call: the environment picks the base URL and trackId goes out as the track_id
     * parameter.
     */
    data class Params(
        val environment: Environment,
        val trackId: String?
    )

    /**
     * The JSON key "country" is mapped onto the countries list, so renaming the property keeps the
     * wire name.
     */
    @Serializable
    data class Result(
        val status: String,
        @SerialName("country") val countries: List<String>
    )

    class RequestFactory(val requestCreator: RequestCreator, val commonBackendQuery: CommonBackendQuery) :
        BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params): Request {
            // The path is appended to the base URL of the environment chosen in Params.
            val call = RequestBuilder(requestCreator.create(params.environment).url)
            call.appendPath("/1/suggest/country/")
            call.addParam("track_id", params.trackId)
            // The shared backend query parameters are added after the track id and just before
            // build, so they go into the same request.
            commonBackendQuery.execute(call)

            return call.build()
        }
    }
}
