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
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import networkutil.newRequestBuilder

/**
 * Needed for the KClass serializer() call, which kotlinx.serialization marks internal.
 */
@OptIn(InternalSerializationApi::class)
internal class LoginValidationRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory
) : AbstractBackendRequest<LoginValidationRequest.Params, LoginValidationRequest.Result, ErrorResult.ErrorList, String?>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    ResponseParser.create(LoginValidationRequest.Result::class.serializer()),
    resultTransformer
) {

    override fun getRequestFactory(): BackendRequestFactory<Params> {
        return requestFactory
    }

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery
    ) : BackendRequestFactory<Params> {

        override suspend fun createRequest(params: Params): a51.t_2 {
            return newRequestBuilder(
                requestCreator.forEnvironment(params.environment).baseUrl,
                VALIDATE_LOGIN_URL
            ).apply {
                addNonNullParameter("track_id", params.trackId)
                addNonNullParameter("login", params.login)

                // Shared query parameters are added after track_id and login.
                commonBackendQuery.applyTo(this)
            }.build()
        }
    }

    /**
     * A null result means the login passed validation; otherwise it holds the first error as text.
     */
    class ResultTransformer : BackendResultTransformer<Params, String?> {
        override fun transform(params: Params, result: NetworkResult<Any>): String? {
            return when (result) {
                is NetworkResult.Success -> {
                    // The parsed status is not inspected, so any success counts as a valid login.
                    null
                }

                is NetworkResult.Failure -> {
                    // Only the first error is reported; first() throws NoSuchElementException if
                    // the error list is empty.
                    with (result.value as ErrorResult.ErrorList) { value.first().toString() }
                }
            }
        }
    }


    data class Params(
        val environment: Environment,
        val trackId: String,
        val login: String
    )

    /**
     * status has no default, so a success response without it fails to parse.
     */
    @Serializable
    data class Result(
        val status: String
    )

    companion object {
        private const val VALIDATE_LOGIN_URL = "/1/bundle/validate/login/"
    }
}
