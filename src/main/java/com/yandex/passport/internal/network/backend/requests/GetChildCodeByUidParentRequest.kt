/*
 * Requests an authorization code for a child account on behalf of a parent, authenticated by the
 * parent's master token, and turns the reply into a Code. The base request class is handed the
 * retrying HTTP use case, a parser built from Response's serializer and the result transformer.
 * Params goes to RequestFactory to build the HTTP request, and the resulting NetworkResult goes to
 * ResultTransformer. A success becomes a Code tied to the request's environment, and a failure
 * ends in a thrown exception instead of a returned value.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.common.network.ErrorResult
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.credentials.ClientCredentials
import com.yandex.passport.internal.entities.Code
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendErrorHandler
import com.yandex.passport.internal.network.backend.BackendParams
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import network.newRequestBuilder
import okhttp3.Request

class GetChildCodeByUidParentRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory,
) : AbstractBackendRequest<Params, Response, ErrorResult.ErrorList, Code>(
    coroutineDispatchers, backendReporter, okHttpUseCase,
    ResponseParser.create(Response.serializer()), resultTransformer
) {

    override fun requestFactory(): BackendRequestFactory<Params> {
        return requestFactory
    }

    data class Params(
        val masterToken: MasterToken,
        val environment: Environment,
        val clientCredentials: ClientCredentials?,
        val childUid: Uid,
    ) : BackendParams {
        /**
         * The master token given here is the same one RequestFactory puts in the
         * Ya-Consumer-Authorization header.
         */
        override fun authMasterToken(): MasterToken {
            return masterToken
        }
    }

    @Serializable
    data class Response(
        @SerialName("status")
        val status: String,
        @SerialName("authorization_code")
        val codeValue: String,
        @SerialName("expires_in")
        val expiresIn: Int = 600
    )

    class ResultTransformer : BackendResultTransformer<Params, Response, ErrorResult.ErrorList, Code> {
        override fun transform(params: Params, result: NetworkResult<*, *>): Code {
            // Success and Failure are the only branches, so any other NetworkResult type will not
            // compile here.
            return when (result) {
                is NetworkResult.Success<*> -> {
                    // The unchecked cast relies on the parser having been built from
                    // Response.serializer().
                    val response = result.result as Response
                    Code(params.environment, response.codeValue, response.expiresIn)
                }

                is NetworkResult.Failure<*> -> {
                    // An error of any other type fails here with ClassCastException before any
                    // backend error is thrown.
                    val failure = result.error as ErrorResult.ErrorList
                    // Only the first backend error is turned into an exception
                    failure.errors.firstOrNull()?.let { error ->
                        BackendErrorHandler.throwError(error as BackendError)
                    }
                    // Reached when the error list is empty, or if throwError returns without
                    // throwing.
                    throw IllegalStateException("Internal error: Can't throw exception for error list ${failure.errors}")
                }
            }
        }
    }

    class RequestFactory(
        val requestCreator: RequestCreator,
        val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params): Request {
            with(
                newRequestBuilder(
                    requestCreator.forEnvironment(params.environment).baseUrl,
                    "/1/bundle/family/get_neochild_code/"
                )
            ) {
                // The parent's master token is the credential, and the child is named only by
                // neochild_uid.
                builder.header("Ya-Consumer-Authorization", "OAuth ${params.masterToken.value}")
                // Client credentials are optional, so with null Params both client_id and
                // client_secret are left out.
                params.clientCredentials?.let {
                    addParam("client_id", it.clientId)
                    addParam("client_secret", it.clientSecret)
                }
                addParam("neochild_uid", params.childUid.value.toString())
                // Runs after the request-specific parameters and just before build, so the common
                // query parameters are added to every request this factory creates.
                commonBackendQuery.applyTo(this)
                return build()
            }
        }
    }
}
