/*
 * Fetches login suggestions for a registration track from the backend and hands back only the list
 * of logins. execute trims the first and last names and passes a new Params to the inherited run,
 * which gets its request from getRequestFactory. RequestFactory builds the URL from the
 * environment's base URL, the suggest path, the request's own parameters and the shared backend
 * query. The serializer decodes the reply as either Result or BackendErrorsResponse, and
 * ResultTransformer turns a Result into LoginSuggestions and a BackendErrorsResponse into a thrown
 * exception.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.BackendErrorsResponse
import com.yandex.passport.internal.network.backend.BackendResponseSerializer
import com.yandex.passport.internal.network.backend.throwBackendException
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import com.yandex.passport.common.network.RequestBuilder
import okhttp3.Request

/**
 * The four type arguments are the params, the decoded success body, the decoded error body and the
 * value handed back to callers. The serializer passed to the base class pairs the two body types,
 * so it can decode either outcome.
 */
class LoginSuggestionsRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory
) : AbstractBackendRequest<LoginSuggestionsRequest.Params, LoginSuggestionsRequest.Result, BackendErrorsResponse, LoginSuggestionsRequest.LoginSuggestions>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    BackendResponseSerializer(serializer<Result>(), BackendErrorsResponse.serializer()),
    resultTransformer
) {

    // First and last name are trimmed before the request is executed.
    override suspend fun execute(params: Params): kotlin.Result<LoginSuggestions> {
        // A new Params is built rather than changing the caller's object. For example, a firstName
        // of " Ann " is sent as "Ann", and a null name stays null because of the safe call.
        return run(
            Params(
                params.environment,
                params.trackId,
                params.login,
                params.language,
                params.firstName?.trim(),
                params.lastName?.trim()
            )
        )
    }

    override fun getRequestFactory(): BackendRequestFactory<Params> {
        return requestFactory
    }

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery
    ) : BackendRequestFactory<Params> {

        override suspend fun createRequest(params: Params): Request {
            // The suggest path is appended to the base URL that requestCreator returns for
            // params.environment, so the target depends on the environment.
            return RequestBuilder(requestCreator.create(params.environment).url).apply {
                appendPath(SUGGEST_LOGIN_URL)
                addParam("track_id", params.trackId)
                addParam("login", params.login)
                addParam("language", params.language)
                addParam("firstname", params.firstName)
                addParam("lastname", params.lastName)

                // This runs after the request-specific parameters, on the same builder, so the
                // shared backend query parameters are added to this request too.
                commonBackendQuery.execute(this)
            }.build()
        }
    }

    class ResultTransformer : BackendResultTransformer {
        override fun transform(params: Any, result: NetworkResult<Any, Any>): LoginSuggestions {
            return when (result) {
                is NetworkResult.Success -> {
                    // The cast matches the success serializer given to the base class. Only logins
                    // is kept, and status is dropped.
                    val serverResult = result.value as Result
                    LoginSuggestions(serverResult.logins)
                }

                is NetworkResult.Failure -> {
                    val errorList = result.value as BackendErrorsResponse
                    // The first error in the list is turned into a thrown exception.
                    errorList.errors.forEach {
                        throwBackendException(it)
                    }
                    // This is reached only if forEach finishes without throwing, for example when
                    // errors is empty, so the Failure branch never returns a value.
                    throw IllegalStateException("Internal error: Can\'t throw exception for error list ${errorList.errors}")
                }
            }
        }
    }

    data class Params(
        val environment: Environment,
        val trackId: String,
        val login: String?,
        val language: String,
        val firstName: String?,
        val lastName: String?
    )

    /**
     * This is the value callers receive, and it holds the backend's login list exactly as decoded.
     */
    data class LoginSuggestions(val logins: List<String>)

    /**
     * status is decoded from the success body but is never read in this file.
     */
    @Serializable
    data class Result(
        val status: String,
        val logins: List<String>
    )

    companion object {
        private const val SUGGEST_LOGIN_URL = "/1/suggest/login/"
    }
}
