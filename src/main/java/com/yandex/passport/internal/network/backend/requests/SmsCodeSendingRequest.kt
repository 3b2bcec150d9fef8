/*
 * Asks the backend's send_code endpoint to send a confirmation code for a track, and reads the
 * answer as PhoneConfirmationResult. BaseBackendRequest runs it, and an error body throws its
 * first error. Params hold the track, an optional number and country, the display language, the
 * confirmation method and the SMS sign-in flag. They also carry extra application details, and all
 * of these go as parameters of one POST to the environment's backend. The common app query is
 * added last.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.ConfirmMethod
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.report.reporters.BackendReporter
import http.postRequestBuilder
import okhttp3.Request

/** Asks the backend to send a confirmation code to the phone of a track (or the track's own phone, when signing in by SMS). */
internal class SmsCodeSendingRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    private val requestFactory: RequestFactory,
) : BaseBackendRequest<SmsCodeSendingRequest.Params, PhoneConfirmationResult>(
    coroutineDispatchers, backendReporter, okHttpRequestUseCase, PhoneConfirmationResult.serializer()
) {
    override fun getRequestFactory() = requestFactory

    /**
     * phoneNumber and country are nullable and are passed to addParam as they are. authBySms tells
     * the backend the code is for signing in by SMS.
     */
    data class Params(
        val environment: Environment,
        val trackId: String,
        val phoneNumber: String?,
        val language: String,
        val country: String?,
        val applicationDetails: Map<String, String>,
        val confirmMethod: ConfirmMethod,
        val authBySms: Boolean,
    )

    class RequestFactory(private val requestCreator: RequestCreator, private val commonBackendQuery: CommonBackendQuery) :
        BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params): Request {
            // The base address depends on the environment, since RequestCreator prefixes a
            // non-production environment's name.
            val call = postRequestBuilder(requestCreator.create(params.environment).url, "/1/bundle/phone/send_code/")
            call.addParam("track_id", params.trackId)
            call.addParam("number", params.phoneNumber)
            call.addParam("display_language", params.language)
            call.addParam("country", params.country)
            // The method's value field is sent, not its name.
            call.addParam("confirm_method", params.confirmMethod.value)
            // The flag goes as the text "true" or "false".
            call.addParam("auth_by_sms", params.authBySms.toString())
            // Each application detail becomes a parameter under its own name, after the fixed
            // ones.
            params.applicationDetails.forEach { (name, value) -> call.addParam(name, value) }
            commonBackendQuery.execute(call)
            return call.build()
        }
    }
}
