/*
 * Asks the passport backend for a device code in a given environment and turns the reply into a
 * DeviceCode. RequestFactory builds a request to /1/device/code/ carrying the client id, device
 * name, client-bound flag and common query parameters. ResponseParser decodes the reply body as
 * either a success Result or an ErrorResult. ResultTransformer logs an analytics event and either
 * maps the success to DeviceCode or hands the backend error to BackendErrorHandler. These three
 * pieces are given to AbstractBackendRequest, and run adds outcome reporting around the base run.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.common.network.NetworkError
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.NetworkResultSerializer
import com.yandex.passport.common.network.ResponseBodyReader
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.analytics.AnalyticsEvents
import com.yandex.passport.internal.analytics.AnalyticsSink
import com.yandex.passport.internal.entities.DeviceCode
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendErrorHandler
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.report.ReportEvent
import com.yandex.passport.internal.report.reporters.BackendReporter
import com.yandex.passport.internal.credentials.MasterCredentialsProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import okhttp3.Request
import okhttp3.Response
import requestbuilder.RequestBuilderFactory

internal class GetDeviceCodeRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    private val backendReporter: BackendReporter,
    responseTransformer: ResponseParser,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory
) : AbstractBackendRequest<GetDeviceCodeRequest.Params, GetDeviceCodeRequest.Result, GetDeviceCodeRequest.ErrorResult, DeviceCode>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    responseTransformer,
    resultTransformer
) {
    // Every result, successful or not, is passed to the backend reporter.
    override suspend fun run(params: Params): kotlin.Result<DeviceCode> {
        // The also block passes the same kotlin.Result through unchanged, so reporting never
        // alters what callers receive.
        return super.run(params).also {
            backendReporter.reportResult(
                it,
                ReportEvent.Backend.GET_DEVICE_CODE
            )
        }
    }

    /**
     * Returns the injected factory, so requests for this class are built by
     * RequestFactory.createRequest below.
     */
    override fun getRequestFactory(): BackendRequestFactory<Params> = requestFactory

    /**
     * deviceName may be null, while clientBound is always sent, encoded as yes or no.
     */
    internal data class Params(
        val environment: Environment,
        val deviceName: String?,
        val clientBound: Boolean
    )

    /**
     * Mirrors the success JSON. Only verificationUrl has a default and may be missing from the
     * body; any other absent key makes decoding fail.
     */
    @Serializable
    data class Result(
        @SerialName("device_code")
        val deviceCode: String,
        @SerialName("user_code")
        val userCode: String,
        @SerialName("verification_url")
        val verificationUrl: String? = null,
        @SerialName("interval")
        val interval: Int,
        @SerialName("expires_in")
        val expiresIn: Int,
    )

    @Serializable
    data class ErrorResult(
        val error: BackendError,
        @SerialName("request_id")
        val requestId: String? = null
    ) : com.yandex.passport.common.network.ErrorResult {
        /**
         * The message is the backend error's string form and the second argument is always null.
         * requestId stays null when the response carried no request_id.
         */
        override fun toNetworkError(): NetworkError {
            return NetworkError(
                error.toString(),
                null,
                requestId
            )
        }
    }

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
        private val masterCredentialsProvider: MasterCredentialsProvider
    ) : BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params): Request {
            // Credentials are looked up for the same environment as the base URL, so the client id
            // matches the backend being called.
            val masterCredentials = masterCredentialsProvider.provide(params.environment)
            return RequestBuilderFactory.create(
                requestCreator.create(params.environment).baseUrl,
                "/1/device/code/"
            ).apply {
                // The client id is sent in decrypted form.
                addParam("client_id", masterCredentials.decryptedClientId())
                addParam("device_name", params.deviceName)
                // For example, clientBound = true sends client_bound=yes, and false sends
                // client_bound=no.
                addParam("client_bound", if (params.clientBound) "yes" else "no")
                // The shared query parameters are added after the request-specific ones, into the
                // same builder.
                commonBackendQuery.addParams(this)
            }.build()
        }
    }


    class ResponseParser :
        com.yandex.passport.internal.network.backend.ResponseParser<Result, ErrorResult> {
        override fun parse(response: Response): NetworkResult<Result, ErrorResult> {
            // The whole body is read and decoded with one serializer built from both shapes,
            // giving either a Success or a Failure.
            return jsonFormat.decodeFromString(
                NetworkResultSerializer(serializer<Result>(), serializer<ErrorResult>()),
                ResponseBodyReader.readBody(response)
            )
        }
    }

    class ResultTransformer(
        private val appAnalyticsTracker: AnalyticsSink
    ) : BackendResultTransformer<Params, Result, ErrorResult, DeviceCode> {
        override fun trackResult(
            params: Params,
            result: NetworkResult<Result, ErrorResult>
        ): DeviceCode {
            return when (result) {
                is NetworkResult.Success -> {
                    // The success event carries no extra parameters.
                    appAnalyticsTracker.trackEvent(
                        AnalyticsEvents.DeviceCodeEvent.SUCCESS,
                        emptyMap()
                    )
                    // The fields are copied one to one. interval and expiresIn stay plain Int
                    // values, with no unit conversion.
                    val successResult = result.value
                    DeviceCode(
                        successResult.deviceCode,
                        successResult.userCode,
                        successResult.verificationUrl,
                        successResult.interval,
                        successResult.expiresIn
                    )
                }

                is NetworkResult.Failure -> {
                    // The failure event is tracked before the error handler is called, with
                    // success "0" and the backend error's string form.
                    appAnalyticsTracker.trackEvent(
                        AnalyticsEvents.DeviceCodeEvent.FAILURE,
                        mapOf(
                            "success" to "0",
                            "error" to result.error.error.toString()
                        ),
                    )
                    // This call is the branch's value in place of a DeviceCode, so a failed reply
                    // never yields a DeviceCode.
                    BackendErrorHandler.throwBackendError(result.error.error)
                }
            }
        }
    }
}
