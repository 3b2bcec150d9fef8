/*
 * Checks a phone number with the backend and turns the answer into a PhoneValidationResult. The
 * request class hands a parser for Result and the ResultTransformer to AbstractBackendRequest, and
 * exposes the RequestFactory it was given. Params flow into RequestFactory, which builds the HTTP
 * request. The response is parsed into Result. ResultTransformer then maps a success to the
 * app-level result or hands the first backend error to BackendErrorHandler.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.ErrorResult
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.RequestBuilder
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.PhoneValidationResult
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendErrorHandler
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

/**
 * A request for /1/bundle/mobile/validate/phone_number/
 */
internal class ValidatePhoneNumberRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    resultTransformer: ResultTransformer,
    requestFactory: RequestFactory,
) : AbstractBackendRequest<
        ValidatePhoneNumberRequest.Params,
        ValidatePhoneNumberRequest.Result,
        ErrorResult.ErrorList,
        PhoneValidationResult
        >(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    ResponseParser.create(serializer<Result>()),
    resultTransformer,
) {

    // The factory is injected and exposed through the base class's overridden property, so the
    // base class can build the HTTP request from Params.
    override val requestFactory: BackendRequestFactory<Params> = requestFactory

    // trackId is nullable and is passed as is to the track_id query parameter; environment only
    // selects the base URL.
    internal data class Params(
        val environment: Environment,
        val trackId: String?,
        val phoneNumber: String,
    )

    // SerialName maps the backend's snake_case keys. status is parsed but never copied into
    // PhoneValidationResult.
    @Serializable
    internal data class Result(
        val status: String,
        @SerialName("phone_number") val phoneNumber: PhoneNumber,
        @SerialName("valid_for_call") val validForCall: Boolean,
        @SerialName("valid_for_flash_call") val validForFlashCall: Boolean,
    )

    // Only the international form of the number is read from the nested phone_number object.
    @Serializable
    internal data class PhoneNumber(
        val international: String,
    )

    class RequestFactory(
        val requestCreator: RequestCreator,
        val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {
        /**
         * The base URL is resolved per call from params.environment, so one factory instance
         * serves every environment.
         */
        override suspend fun createRequest(params: Params) =
            RequestBuilder(requestCreator.create(params.environment).baseUrl).run {
                path("/1/bundle/mobile/validate/phone_number/")
                parameter("track_id", params.trackId)
                parameter("phone_number", params.phoneNumber)
                parameter("validate_for_call", "true")
                // The shared backend query parameters are added through the same builder, so this
                // call must come before build() for them to reach the request.
                commonBackendQuery.execute(this)
                build()
            }
    }

    class ResultTransformer :
        BackendResultTransformer<Params, Result, ErrorResult.ErrorList, PhoneValidationResult> {
        override fun transform(
            params: Params,
            result: NetworkResult<Result, ErrorResult.ErrorList>,
        ): PhoneValidationResult = when (result) {
            is NetworkResult.Success -> {
                // On success, the international number and both validation flags are copied
                // straight from the parsed response.
                val value = result.value
                PhoneValidationResult(
                    phoneNumber = value.phoneNumber.international,
                    validForCall = value.validForCall,
                    validForFlashCall = value.validForFlashCall,
                )
            }

            is NetworkResult.Failure -> {
                // An empty error list leaves nothing to hand on, so error() throws
                // IllegalStateException instead.
                val errors = result.error.errors
                // Only the first reported backend error is turned into an exception
                val error = errors.firstOrNull()
                    ?: error("Internal error: Can't throw exception for error list $errors")
                BackendErrorHandler.handle(error)
            }
        }
    }
}
