/*
 * Checks a login with the backend for a given track and reports whether it is valid or why it is
 * not. validate builds Params from the track and runs execute inside runBlocking, so it blocks the
 * calling thread, and getOrThrow rethrows any failure. RequestFactory uses postRequestBuilder to
 * build the request from track_id, login and the shared backend query. ResultTransformer turns a
 * success into null and an error body into the first error's text, and validate then maps null to
 * VALID and any text to INVALID.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.network.ErrorResult
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.BackendResponseSerializer
import com.yandex.passport.internal.interaction.LoginValidationInteraction.ValidateLoginContainer
import com.yandex.passport.internal.interaction.LoginValidationInteraction.ValidateLoginResult
import com.yandex.passport.internal.report.reporters.BackendReporter
import com.yandex.passport.internal.ui.domik.BaseTrack
import http.postRequestBuilder
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import okhttp3.Request

/**
 * The opt-in is needed for the KClass.serializer() calls passed to BackendResponseSerializer.
 */
@OptIn(InternalSerializationApi::class)
class LoginValidationRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory
) : AbstractBackendRequest<LoginValidationRequest.Params, LoginValidationRequest.Result, ErrorResult.ErrorBody, String?>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    BackendResponseSerializer(LoginValidationRequest.Result::class.serializer(), ErrorResult.ErrorBody::class.serializer()),
    resultTransformer
) {

    override fun getRequestFactory(): BackendRequestFactory<Params> {
        return requestFactory
    }

    /** Asks the backend about [login] on the track's own track, blocking: VALID, or INVALID with the backend's word. */
    fun validate(track: BaseTrack, login: String): ValidateLoginContainer =
        runBlocking { execute(Params(track.environment, track.requireTrackId(), login)) }.getOrThrow()
            ?.let { ValidateLoginContainer(ValidateLoginResult.INVALID, it) } ?: ValidateLoginContainer(ValidateLoginResult.VALID)

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery
    ) : BackendRequestFactory<Params> {

        // Only track_id and login are sent, plus whatever commonBackendQuery adds to the builder.
        override suspend fun createRequest(params: Params): Request {
            return postRequestBuilder(
                requestCreator.create(params.environment).url,
                VALIDATE_LOGIN_URL
            ).apply {
                addParam("track_id", params.trackId)
                addParam("login", params.login)

                commonBackendQuery.execute(this)
            }.build()
        }
    }

    class ResultTransformer : BackendResultTransformer {
        override fun transform(params: Any, result: NetworkResult<Any, Any>): String? {
            return when (result) {
                is NetworkResult.Success -> {
                    // The Result body is not read: reaching Success alone means the login is
                    // accepted, and validate reads this null as VALID.
                    null
                }

                is NetworkResult.Failure -> {
                    // The first error's toString becomes the INVALID reason, so errors [a, b] give
                    // "a". If the list is empty, first() throws NoSuchElementException instead of
                    // returning a value.
                    with (result.value as ErrorResult.ErrorBody) { errors.first().toString() }
                }
            }
        }
    }


    /**
     * trackId comes from track.requireTrackId() when validate builds these params.
     */
    data class Params(
        val environment: Environment,
        val trackId: String,
        val login: String
    )

    /**
     * The success body declares only status, and ResultTransformer discards it.
     */
    @Serializable
    data class Result(
        val status: String
    )

    companion object {
        private const val VALIDATE_LOGIN_URL = "/1/bundle/validate/login/"
    }
}
