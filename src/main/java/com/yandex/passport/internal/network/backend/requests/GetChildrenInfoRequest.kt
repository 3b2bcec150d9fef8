/*
 * Requests the family's children info from the backend for the account that holds a master token,
 * and decodes the JSON reply into a status and a list of members. The call goes through
 * BaseBackendRequest, which gets a kotlinx serializer for Result. Both execute and run pass the
 * base call and the params to UsingMasterTokenRequestUseCase. RequestFactory turns Params into the
 * OkHttp request: the environment chooses the base URL, and the master token goes into an
 * authorization header.
 */
package com.yandex.passport.internal.network.backend.requests

import android.os.Parcelable
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.RequestBuilder
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.common.util.runBlockingForResult
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.network.backend.BackendParams
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.report.reporters.BackendReporter
import com.yandex.passport.internal.usecase.UsingMasterTokenRequestUseCase
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import okhttp3.Request

/**
 * Получает информацию о детях.
 */
class GetChildrenInfoRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    private val requestFactory: RequestFactory,
    private val usingMasterTokenRequestUseCase: UsingMasterTokenRequestUseCase<Params, Result>
) :
    BaseBackendRequest<GetChildrenInfoRequest.Params, GetChildrenInfoRequest.Result>(
        coroutineDispatchers,
        backendReporter,
        okHttpRequestUseCase,
        serializer<GetChildrenInfoRequest.Result>(),
    ) {

    /**
     * Gives the base class the injected RequestFactory, so the HTTP request is always built by
     * createRequest below.
     */
    override fun getRequestFactory(): BackendRequestFactory<Params> = requestFactory

    override suspend fun execute(params: Params): kotlin.Result<Result> {
        // Failures of the request are captured into a failed kotlin.Result instead of being
        // thrown, and the master-token use case receives both the params and this block.
        val request = UsingMasterTokenRequestUseCase.Params(params) {
            // super.run does the actual backend call in the base class, and runBlockingForResult
            // runs it as a blocking block that the use case can call.
            runBlockingForResult { super.run(params) }
        }
        return usingMasterTokenRequestUseCase.execute(request)
    }

    override suspend fun run(params: Params): kotlin.Result<Result> {
        // Uses the same wrapping as execute, so a call through either entry point reaches the
        // master-token use case with these params.
        val request = UsingMasterTokenRequestUseCase.Params(params) {
            runBlockingForResult { super.run(params) }
        }
        return usingMasterTokenRequestUseCase.execute(request)
    }

    /**
     * Параметры запроса.
     */
    data class Params(
        /**
         * Мастер-токен.
         */
        override val masterToken: MasterToken,
        val environment: Environment
    ) : BackendParams

    /**
     * status and members have no defaults, so a reply that lacks either one fails to deserialize.
     */
    @Serializable
    data class Result(
        /**
         * Статус выгрузки информации о детях.
         */
        val status: String,

        /**
         * Список о детях из Дома.
         */
        val members: List<Member>
    )

    /**
     * Parcelable as well as serializable, so decoded members can be put into Android bundles and
     * intents as they are.
     */
    @Serializable
    @Parcelize
    data class Member(
        /**
         * uid ребенка.
         */
        @SerialName("uid") val uid: Long,

        /**
         * Флаг, указывающий, является ли аккаунт ребенка учетной записью ребенка.
         */
        @SerialName("is_child") val isChild: Boolean,

        /**
         *  флаг, указывающий, есть ли у ребенка подписка на Яндекс.Плюс.
         */
        @SerialName("has_plus") val hasPlus: Boolean,

        /**
         * Имя аккаунта ребенка (логин).
         */
        @SerialName("display_login") val displayLogin: String = "",

        /**
         * Имя ребенка.
         */
        @SerialName("display_name") val displayName: String = "",

        /**
         * Имя публичного аккаунта ребенка.
         */
        @SerialName("public_name") val publicName: String = "",

        @SerialName("avatar_url") val avatarUrl: String? = null
    ) : Parcelable

    /**
     * Builds one GET-style request per call, and keeps no state beyond its two helpers.
     */
    class RequestFactory(
        val requestCreator: RequestCreator,
        val commonBackendQuery: CommonBackendQuery
    ) : BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params): Request {
            // The environment in Params chooses the host, so the same token sent to another
            // environment goes to a different base URL.
            val baseUrl = requestCreator.create(params.environment).url
            val requestBuilder = RequestBuilder(baseUrl)

            requestBuilder.appendPath("/1/bundle/family/children_info/")
            // The master token is sent with the OAuth scheme, so a token value v becomes the
            // header value "OAuth v".
            val oAuthToken = "OAuth ${params.masterToken.value}"
            requestBuilder.builder.header("Ya-Consumer-Authorization", oAuthToken)
            // Asks the backend for avatar URLs at the islands-300 size, which fills
            // Member.avatarUrl when the reply includes it.
            requestBuilder.addParam("avatar_size", "islands-300")
            // Lets commonBackendQuery add its shared parts to the same builder. It must run before
            // build, or those parts would be missing from the request.
            commonBackendQuery.execute(requestBuilder)
            return requestBuilder.build()
        }
    }
}
