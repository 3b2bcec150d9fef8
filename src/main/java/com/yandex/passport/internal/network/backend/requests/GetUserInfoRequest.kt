/*
 * Fetches an account's short profile from the backend with a master token, and can also ask for
 * the account's children and its completion status. RequestFactory builds an authorized GET
 * request. That request, the retrying OkHttp use case and both transformers are handed to the
 * inherited pipeline. ResponseTransformer throws NotModifiedException on 304; for other codes it
 * decodes either the profile or a backend error list and stamps the profile with the raw body,
 * ETag and clock time. ResultTransformer splits the flat Response into UserInfo, an optional
 * completion status and the member list, or throws the backend error. Both run and execute pass
 * the pipeline through usingMasterTokenRequestUseCase as a callback.
 */
package com.yandex.passport.internal.network.backend.requests

import android.os.Parcelable
import com.yandex.passport.common.Clock
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.GetRequestBuilder
import com.yandex.passport.common.network.NetworkResultSerializer
import com.yandex.passport.common.network.ResponseBodyReader
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.common.network.map
import com.yandex.passport.common.util.runBlockingForResult
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.Partitions
import com.yandex.passport.internal.entities.PartitionsSerializer
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendErrorsResponse
import com.yandex.passport.internal.network.backend.BackendParams
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.network.backend.throwBackendException
import com.yandex.passport.internal.network.exception.NotModifiedException
import com.yandex.passport.internal.report.reporters.BackendReporter
import com.yandex.passport.internal.usecase.UsingMasterTokenRequestUseCase
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import okhttp3.Request
import time.TimeSpan

/**
 * Params and Result type the inherited pipeline. usingMasterTokenRequestUseCase shares those two
 * types, because it is handed this request's own pipeline as its callback.
 */
internal class GetUserInfoRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    responseTransformer: ResponseTransformer,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory,
    val usingMasterTokenRequestUseCase: UsingMasterTokenRequestUseCase<Params, Result>
) : AbstractBackendRequest<GetUserInfoRequest.Params, GetUserInfoRequest.Response, BackendErrorsResponse, GetUserInfoRequest.Result>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    responseTransformer,
    resultTransformer
) {

    /**
     * The inherited pipeline gets its request builder here, which is the RequestFactory passed
     * into the constructor.
     */
    override fun getRequestFactory(): BackendRequestFactory<Params> = requestFactory

    /**
     * The params and a callback are passed to the master-token use case, and whatever that use
     * case returns is the result. The inherited network pipeline runs only inside the callback, so
     * what is done with the token before or after a call is left to the use case.
     */
    override suspend fun run(params: Params): kotlin.Result<Result> = usingMasterTokenRequestUseCase(
        UsingMasterTokenRequestUseCase.Params(params) {
            // super.run is a suspend function. runBlockingForResult lets the plain lambda call it
            // and hand its kotlin.Result back to the use case.
            runBlockingForResult { super.run(params) }
        }
    )

    /**
     * Overriding execute to call run means both entry points go through the master-token use case
     * instead of straight into the inherited pipeline.
     */
    override suspend fun execute(params: Params): kotlin.Result<Result> = run(params)

    /**
     * Null optional fields and false flags add nothing to the request. For example, eTag = null
     * sends no If-None-Match, and needChildren = false sends no need_children query.
     */
    data class Params(
        override val masterToken: MasterToken,
        val environment: Environment,
        val needChildren: Boolean,
        val needCompletionStatus: Boolean,
        val language: String?,
        val eTag: String?
    ) : BackendParams

    /**
     * completeStatus is null whenever the response carried no status. members is empty when the
     * response listed none or they were not requested.
     */
    @Serializable
    data class Result(
        @SerialName("user_info")
        val userInfo: UserInfo,
        @SerialName("complete_status")
        val completeStatus: CompleteStatusRequest.Result? = null,
        val members: List<GetChildrenInfoRequest.Member> = emptyList()
    )

    /**
     * Response is a flat mirror of the JSON body. uid, display_name, primary_alias_type and
     * avatar_url have no defaults, so kotlinx.serialization fails decoding when any of them is
     * absent. All other keys fall back to the defaults given here.
     */
    @Parcelize
    @Serializable
    data class Response(
        // Not part of the JSON; filled in by ResponseTransformer
        @Transient
        val body: String? = null,
        @Transient
        val eTag: String? = null,
        @Transient
        val retrievalTime: Long = 0,

        // UserInfo
        @SerialName("uid")
        val uidValue: Long,
        @SerialName("display_name")
        val displayName: String,
        @SerialName("normalized_display_login")
        val normalizedDisplayLogin: String? = null,
        @SerialName("primary_alias_type")
        val primaryAliasType: Int,
        @SerialName("native_default_email")
        val nativeDefaultEmail: String? = null,
        @SerialName("avatar_url")
        val avatarUrl: String,
        @SerialName("is_avatar_empty")
        val isAvatarEmpty: Boolean = false,
        @SerialName("social_provider")
        val socialProviderCode: String? = null,
        @SerialName("has_password")
        val hasPassword: Boolean = false,
        @SerialName("yandexoid_login")
        val yandexoidLogin: String? = null,
        @SerialName("is_beta_tester")
        val isBetaTester: Boolean = false,
        @SerialName("has_plus")
        val hasPlus: Boolean = false,
        @SerialName("has_music_subscription")
        val hasMusicSubscription: Boolean = false,
        @SerialName("firstname")
        val firstName: String? = null,
        @SerialName("lastname")
        val lastName: String? = null,
        val birthday: String? = null,
        @SerialName("x_token_issued_at")
        val xTokenIssuedAt: Int = 0,
        @SerialName("display_login")
        val displayLogin: String? = null,
        @SerialName("public_id")
        val publicId: String? = null,
        @SerialName("is_child")
        val isChild: Boolean = false,
        @SerialName("machine_readable_login")
        val machineReadableLogin: String? = null,
        @SerialName("is_2fa_enabled")
        val is2faEnabled: Boolean = false,
        @SerialName("is_sms_2fa_enabled")
        val isSms2faEnabled: Boolean = false,
        @SerialName("is_rfc_2fa_enabled")
        val isRfc2faEnabled: Boolean = false,
        @Serializable(PartitionsSerializer::class)
        val partitions: Partitions = Partitions.empty(),
        @SerialName("picture_login_forbidden")
        val isPictureLoginForbidden: Boolean = false,
        @SerialName("is_xtoken_trusted")
        val isXtokenTrusted: Boolean = false,
        @SerialName("plus_card")
        val hasPlusCard: Boolean = false,
        @SerialName("pro_card")
        val hasProCard: Boolean = false,
        @SerialName("has_family")
        val hasFamily: Boolean = false,
        @SerialName("drive_user")
        val isDriveUser: Boolean = false,
        @SerialName("is_taxi_company_bound")
        val isTaxiCompanyBound: Boolean = false,
        val status: String? = null,
        @SerialName("is_complete")
        val isComplete: Boolean = false,
        @SerialName("is_completion_available")
        val isCompletionAvailable: Boolean = false,
        @SerialName("is_completion_recommended")
        val isCompletionRecommended: Boolean = false,
        @SerialName("is_completion_required")
        val isCompletionRequired: Boolean = false,
        @SerialName("completion_url")
        val completionUrl: String? = null,
        val members: List<GetChildrenInfoRequest.Member> = emptyList()
    ) : Parcelable

    /**
     * RequestFactory turns Params into an OkHttp GET for the short account info endpoint of the
     * chosen environment.
     */
    class RequestFactory(
        val requestCreator: RequestCreator,
        val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {

        override suspend fun createRequest(params: Params): Request {
            // The base URL comes from requestCreator for params.environment, so the same Params
            // can target different backends.
            val tBuilder = GetRequestBuilder(requestCreator.create(params.environment).url).apply {
                addPath("/1/bundle/account/short_info/")
                // The master token travels only in this header, in the form "OAuth <token>".
                headers["Authorization"] = "OAuth ${params.masterToken.value}"
                // With a cached ETag the server may answer 304, which ResponseTransformer turns
                // into NotModifiedException instead of a result.
                params.eTag?.let { headers["If-None-Match"] = it }
                params.language?.let { query("language", it) }
                // The avatar size is fixed and does not depend on Params.
                query("avatar_size", "islands-300")
                // Only the value "true" is ever sent for either flag. A false flag leaves its
                // parameter out entirely.
                if (params.needChildren) {
                    query("need_children", "true")
                }
                if (params.needCompletionStatus) {
                    query("need_completion_status", "true")
                }
            }
            // The shared backend query parameters are added after this request's own ones and
            // before build, so they land in the built Request.
            commonBackendQuery.process(tBuilder)
            return tBuilder.build()
        }
    }

    class ResponseTransformer(
        private val clock: Clock
    ) : ResponseParser<Response, BackendErrorsResponse> {

        override fun transform(response: okhttp3.Response): NetworkResult<Response, BackendErrorsResponse> {
            // The code is checked before the body is read, because a 304 carries no body to
            // decode. It becomes an exception, not a NetworkResult.Failure.
            if (response.code == 304) throw NotModifiedException
            val body = ResponseBodyReader.read(response)
            // NetworkResultSerializer decodes the body as either a Response or a
            // BackendErrorsResponse. map touches only the success case and copies in the raw body
            // string, the ETag header (null if the header is missing) and the current clock time
            // in milliseconds.
            return jsonFormat.decodeFromString(NetworkResultSerializer(Response.serializer(), BackendErrorsResponse.serializer()), body).map { data ->
                data.copy(
                    body = body,
                    eTag = response.header("ETag"),
                    retrievalTime = clock.currentTimeMillis(),
                )
            }
        }
    }

    class ResultTransformer(
    ) : BackendResultTransformer {

        /**
         * params is not used here. The cast is unchecked, and it holds because ResponseTransformer
         * produces this exact NetworkResult type.
         */
        override fun transform(params: Any, networkResult: NetworkResult<Any, Any>): Any {
            @Suppress("UNCHECKED_CAST")
            val result = networkResult as NetworkResult<Response, BackendErrorsResponse>
            // On success, fields UserInfo keeps are copied one by one. Status and completion
            // fields feed completeStatus, members passes straight through, and body, eTag and
            // retrievalTime are attached through copyWithBody with the time wrapped in TimeSpan.
            return when (result) {
                is NetworkResult.Success -> {
                    // retrievalTime is when the response was parsed, not when the request was
                    // sent. the body kept holds the whole response, including fields UserInfo does
                    // not keep.
                    Result(
                        userInfo = UserInfo(
                                uidValue = result.value.uidValue,
                                displayName = result.value.displayName,
                                normalizedDisplayLogin = result.value.normalizedDisplayLogin,
                                primaryAliasType = result.value.primaryAliasType,
                                nativeDefaultEmail = result.value.nativeDefaultEmail,
                                avatarUrl = result.value.avatarUrl,
                                isAvatarEmpty = result.value.isAvatarEmpty,
                                socialProviderCode = result.value.socialProviderCode,
                                hasPassword = result.value.hasPassword,
                                yandexoidLogin = result.value.yandexoidLogin,
                                isBetaTester = result.value.isBetaTester,
                                hasPlus = result.value.hasPlus,
                                hasMusicSubscription = result.value.hasMusicSubscription,
                                firstName = result.value.firstName,
                                lastName = result.value.lastName,
                                birthday = result.value.birthday,
                                xTokenIssuedAt = result.value.xTokenIssuedAt,
                                displayLogin = result.value.displayLogin,
                                publicId = result.value.publicId,
                                isChild = result.value.isChild,
                                machineReadableLogin = result.value.machineReadableLogin,
                                is2faEnabled = result.value.is2faEnabled,
                                isSms2faEnabled = result.value.isSms2faEnabled,
                                isRfc2faEnabled = result.value.isRfc2faEnabled,
                                partitions = result.value.partitions,
                                isPictureLoginForbidden = result.value.isPictureLoginForbidden,
                                isXtokenTrusted = result.value.isXtokenTrusted,
                                hasPlusCard = result.value.hasPlusCard,
                                hasProCard = result.value.hasProCard,
                                hasFamily = result.value.hasFamily,
                                isDriveUser = result.value.isDriveUser,
                                isTaxiCompanyBound = result.value.isTaxiCompanyBound,
                            ).copyWithBody(result.value.body, result.value.eTag, TimeSpan(result.value.retrievalTime)),
                        completeStatus = result.value.status?.let {
                            // completeStatus is built only when status is present. For example, a
                            // response with is_complete = true but no status key still yields
                            // completeStatus = null.
                            CompleteStatusRequest.Result(
                                status = it,
                                isComplete = result.value.isComplete,
                                isCompletionAvailable = result.value.isCompletionAvailable,
                                isCompletionRecommended = result.value.isCompletionRecommended,
                                isCompletionRequired = result.value.isCompletionRequired,
                                completionUrl = result.value.completionUrl
                            )
                        },
                        members = result.value.members
                    )
                }

                is NetworkResult.Failure -> {
                    // errors is the list decoded from the BackendErrorsResponse body.
                    val errors = result.value.errors
                    // The first error is turned into its exception and thrown
                    for (error in errors) {
                        throwBackendException(error)
                    }
                    // This line is reached only if no throwBackendException call threw, for
                    // example when the errors list is empty. The error list is included in the
                    // message.
                    throw IllegalStateException("Internal error: Can't throw exception for error list $errors")
                }
            }
        }
    }
}
