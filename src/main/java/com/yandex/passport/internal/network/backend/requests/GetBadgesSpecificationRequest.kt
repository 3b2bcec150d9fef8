/*
 * Fetches the badges specification from the backend for one environment and turns the reply into a
 * ConfigResponse. The request factory resolves the base URL from the environment, appends the
 * fixed JSON path and lets the common query add its parameters before building. The base request
 * class runs the request through the retrying OkHttp use case and passes the response to the
 * parser. The parser decodes the body into the serializable Result tree and keeps the raw text
 * alongside it.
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
import com.yandex.passport.internal.network.response.ConfigResponse
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import com.yandex.passport.internal.network.backend.requests.Request
import okhttp3.Response
import java.io.IOException

internal class GetBadgesSpecificationRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    responseTransformer: ConfigResponseParser,
    requestFactory: RequestFactory,
) : BaseBackendRequest<GetBadgesSpecificationRequest.Params, ConfigResponse>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    responseTransformer,
) {

    /**
     * Exposes the injected factory so the base class can build the request from Params.
     */
    override val requestFactory: BackendRequestFactory<Params> = requestFactory

    data class Params(
        val environment: Environment
    )

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {

        override suspend fun createRequest(params: Params): Request {
            val baseUrl = requestCreator.create(params.environment).baseUrl
            val builder = RequestBuilder(baseUrl).apply {
                appendPath(url = "/1/badges-specification.json")
            }
            // This runs after the path is appended and before build, so whatever the common query
            // adds to the builder ends up in the built request.
            commonBackendQuery.execute(builder)
            return builder.build()
        }
    }

    internal class ConfigResponseParser :
        ResponseParser<ConfigResponse, ErrorResult.ErrorList> {
        @Throws(IOException::class)
        override fun parse(response: Response): NetworkResult<ConfigResponse, ErrorResult.ErrorList> {
            // use closes the response once the body is read, even when decoding throws. A
            // malformed body surfaces as an exception rather than an error result, since this
            // parser only ever returns Success.
            return response.use {
                val responseString = ResponseBodyReader.readBody(response)
                val result = jsonFormat.decodeFromString<Result>(responseString)
                // The raw JSON string is handed to ConfigResponse together with the decoded
                // Result.
                NetworkResult.Success(
                    ConfigResponse(result, responseString)
                )
            }
        }
    }

    /**
     * Top-level shape of the body; each property maps to the snake_case key given in its
     * SerialName.
     */
    @Serializable
    data class Result(
        @SerialName("badges_specification")
        val badgesSpecification: List<BadgeSpecification>,
        @SerialName("apps_configuration")
        val appsConfiguration: List<AppConfigurations>
    )

    /**
     * strings and icons are maps keyed by whatever keys the JSON objects carry, and each icon
     * entry holds a light and a dark URL.
     */
    @Serializable
    data class BadgeSpecification(
        val name: String,
        val strings: HashMap<String, String>,
        @SerialName("localized_icon_urls")
        val icons: HashMap<String, ThemedIcon>,
    )

    @Serializable
    data class ThemedIcon(
        val light: String,
        val dark: String
    )

    /**
     * package is backticked because it is a Kotlin keyword; badges holds names as plain strings.
     */
    @Serializable
    data class AppConfigurations(
        @SerialName("package")
        val `package`: String,
        val platform: String,
        val badges: List<String>
    )
}
