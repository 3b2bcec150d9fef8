/*
 * Sends a password sign-in POST and turns the backend reply into an AuthorizationResponse or a
 * typed exception. RequestFactory builds the form request, and the base class sends it through the
 * retrying OkHttp use case. On the way back, ResponseJsonTransformingSerializer reshapes the JSON
 * so that Response can decode it, and UserInfoSerializer parses the nested user object.
 * ResultTransformer then maps a success to tokens, or a failure to an exception. Along the way
 * AuthorizationReporter records Success or Failure inside the transformer, and Finished after the
 * whole run returns.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.Clock
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.common.network.ErrorResult
import com.yandex.passport.common.network.NetworkErrorResponse
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResponseSerializer
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.throwBackendException
import com.yandex.passport.internal.network.exception.CaptchaRequiredException
import com.yandex.passport.internal.network.exception.InvalidTotpException
import com.yandex.passport.internal.network.exception.OtpRequiredException
import com.yandex.passport.internal.network.response.AuthorizationResponse
import com.yandex.passport.internal.report.ErrorParam
import com.yandex.passport.internal.report.Events
import com.yandex.passport.internal.report.TrackIdParam
import com.yandex.passport.internal.report.reporters.AuthorizationReporter
import com.yandex.passport.internal.report.reporters.BackendReporter
import http.postRequestBuilder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer
import okhttp3.Request
import time.TimeSpan
import util.filterNotNullValues

class AuthorizeByPasswordRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory,
    private val authorizationReporter: AuthorizationReporter,
) : AbstractBackendRequest<AuthorizeByPasswordRequest.Params, AuthorizeByPasswordRequest.Response, AuthorizeByPasswordRequest.ErrorResponse, AuthorizationResponse>(
    coroutineDispatchers = coroutineDispatchers,
    backendReporter = backendReporter,
    okHttpRequestUseCase = okHttpRequestUseCase,
    responseTransformer = BackendResponseSerializer(
        ResponseJsonTransformingSerializer(),
        ErrorResponse.serializer(),
    ),
    resultTransformer = resultTransformer,
) {

    override fun getRequestFactory() = requestFactory

    /**
     * Finished is reported once super.run has returned, whatever the Result holds. This means it
     * comes after any Success or Failure event that the transformer reported during that run.
     */
    override suspend fun run(params: Params): Result<AuthorizationResponse> {
        val result = super.run(params)
        authorizationReporter.report(
            Events.PasswordAuth.Finished,
            TrackIdParam(params.trackId, 3),
        )
        return result
    }

    /**
     * Parameters of request:
     * @param trackId authentication track id
     * @param password user's password
     * @param avatarUrl optional, sent only when not null
     * @param captchaAnswer captcha answer, may be null
     * @param clientId client id of the issued client token
     * @param passwordSource password source
     */
    data class Params(
        val environment: Environment,
        val trackId: String,
        val password: String,
        val avatarUrl: String?,
        val captchaAnswer: String?,
        val clientId: String,
        val passwordSource: String,
    )

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {

        override suspend fun createRequest(params: Params): Request {
            val builder = postRequestBuilder(
                requestCreator.create(params.environment).url,
                "/1/bundle/mobile/auth/password/",
            )
            builder.addParam("track_id", params.trackId)
            builder.addParam("password", params.password)
            // avatar_url is left out of the form entirely when it is null, unlike captcha_answer,
            // which is always handed to addParam.
            params.avatarUrl?.let { builder.addParam("avatar_url", it) }
            builder.addParam("captcha_answer", params.captchaAnswer)
            builder.addParam("password_source", params.passwordSource)
            // The shared backend query parameters are added to the same builder, so this call must
            // stay before build() or the request would go out without them.
            commonBackendQuery.execute(builder)
            return builder.build()
        }
    }

    /**
     * Server response.
     */
    @Serializable
    data class Response(
        val status: String,
        @SerialName("x_token")
        val xToken: String? = null,
        @SerialName("access_token")
        val accessToken: String? = null,
        @Serializable(with = UserInfoSerializer::class)
        val userInfo: UserInfo,
    )

    class ResultTransformer(
        private val authorizationReporter: AuthorizationReporter,
    ) : BackendResultTransformer {

        /**
         * Both params and the network value arrive untyped and are cast to this request's own
         * types. A mismatched type fails with ClassCastException before any event is reported.
         */
        override fun transform(
            params: Any,
            networkResult: NetworkResult<Any, Any>,
        ): AuthorizationResponse {
            params as Params
            return when (networkResult) {
                is NetworkResult.Success -> {
                    (networkResult.value as Response).toAuthorizationResponse(params.clientId).also {
                        authorizationReporter.report(
                            Events.PasswordAuth.Success,
                            TrackIdParam(params.trackId, 3),
                        )
                    }
                }
                is NetworkResult.Failure -> {
                    throwOnError(networkResult.value as ErrorResponse, params.trackId)
                }
            }
        }

        /**
         * clientToken is null when the reply carries no access_token; otherwise the token is bound
         * to the clientId from the request parameters.
         */
        private fun Response.toAuthorizationResponse(clientId: String): AuthorizationResponse {
            return AuthorizationResponse(
                masterToken = MasterToken.from(xToken),
                userInfo = userInfo,
                clientToken = accessToken?.let { ClientToken(it, clientId = clientId) },
            )
        }

        private fun throwOnError(
            errorResponse: ErrorResponse,
            trackId: String,
        ): Nothing {
            // The branches are checked in order. For example, errors=[CAPTCHA_REQUIRED] with no
            // captcha_image_url skips the captcha branch and falls through to the later checks.
            // Only the first two branches assign a value here; the other two throw directly, so
            // Failure is reported only for the captcha and OTP cases.
            val exception: Throwable = when {
                BackendError.CAPTCHA_REQUIRED in errorResponse.errors && errorResponse.captchaImageUrl != null -> {
                    CaptchaRequiredException(
                        captchaUrl = errorResponse.captchaImageUrl,
                        trackId = trackId,
                    )
                }
                // single() requires exactly one error. A "rfc_totp" state with an empty or
                // multi-entry error list throws IllegalArgumentException instead of
                // OtpRequiredException.
                errorResponse.state == "rfc_totp" -> {
                    OtpRequiredException(
                        authMethod = errorResponse.errors.single().name,
                        trackId = trackId,
                    )
                }
                // This branch also relies on single(), so both invalid-OTP errors appearing
                // together would raise IllegalArgumentException instead.
                BackendError.RFC_OTD_INVALID in errorResponse.errors || BackendError.OTD_EMPTY in errorResponse.errors -> {
                    // Thrown without reporting the failure event.
                    throw InvalidTotpException(
                        authMethod = errorResponse.errors.single().name,
                        trackId = trackId,
                    )
                }
                else -> {
                    // Each error in turn is passed to throwBackendException. If none of those
                    // calls throws, the IllegalStateException below is raised, naming the whole
                    // list.
                    for (error in errorResponse.errors) {
                        throwBackendException(error)
                    }
                    throw IllegalStateException("Internal error: Can't throw exception for error list ${errorResponse.errors}")
                }
            }
            // toString() on a null message yields the text "null", so ErrorParam always receives a
            // string.
            authorizationReporter.report(
                Events.PasswordAuth.Failure,
                ErrorParam(exception.message.toString()),
                TrackIdParam(trackId, 3),
            )
            throw exception
        }
    }

    @Serializable
    data class ErrorResponse(
        val errors: List<BackendError>,
        val state: String? = null,
        @SerialName("captcha_image_url")
        val captchaImageUrl: String? = null,
        @SerialName("request_id")
        val requestId: String? = null,
    ) : ErrorResult {

        /**
         * The error list's own toString() becomes the error text; the second field is left null,
         * and the server's request_id is carried over.
         */
        override fun toNetworkErrorResponse(): NetworkErrorResponse {
            return NetworkErrorResponse(
                errors.toString(),
                null,
                requestId,
            )
        }
    }

    /**
     * Parses UserInfo from the raw JSON text rather than field by field, so that the current time
     * can be passed along. Encoding is delegated unchanged to the generated UserInfo serializer.
     */
    class UserInfoSerializer : KSerializer<UserInfo> {

        override fun serialize(encoder: Encoder, value: UserInfo) {
            UserInfo.serializer().serialize(encoder, value)
        }

        override fun deserialize(decoder: Decoder): UserInfo {
            // Decoding works only through a JsonDecoder. Any other decoder, or a null element,
            // ends in IllegalStateException.
            return (decoder as? JsonDecoder)?.decodeJsonElement()?.let {
                // The element is turned back into a JSON string for fromJson, with null as the
                // second argument and the clock's current milliseconds as the timestamp.
                UserInfo.fromJson(
                    it.toString(),
                    null,
                    TimeSpan(clock.currentTimeMillis()),
                )
            } ?: throw IllegalStateException("Can be deserialized only by JSON")
        }

        /**
         * The descriptor is borrowed from the generated UserInfo serializer, so the format sees
         * the same structure in both directions.
         */
        override val descriptor: SerialDescriptor = UserInfo.serializer().descriptor
        private val clock = Clock()
    }

    /**
     * Keeps status and tokens at the top level and moves every other field
     * into a nested "userInfo" object.
     */
    class ResponseJsonTransformingSerializer : JsonTransformingSerializer<Response>(Response.serializer()) {
        /**
         * Example: {"status":"ok","x_token":"a","uid":1} becomes
         * {"status":"ok","x_token":"a","userInfo":{"uid":1}}. A missing x_token or access_token
         * simply falls back to its null default. A missing status, however, fails decoding,
         * because status has no default.
         */
        override fun transformDeserialize(element: JsonElement): JsonElement {
            val json = element.jsonObject
            // Only keys that are actually present are kept. A key whose JSON value is null is kept
            // too, because it is read as JsonNull rather than a Kotlin null.
            val topLevelElements = listOf("status", "x_token", "access_token")
                .associateWith { json[it] }
                .filterNotNullValues()
                .toMutableMap()
            // Every key not kept at the top level, including any unknown ones, is moved into the
            // userInfo object.
            val userInfoElement = json.filterKeys { it !in topLevelElements.keys }
            topLevelElements["userInfo"] = JsonObject(userInfoElement)
            return JsonObject(topLevelElements)
        }
    }
}
