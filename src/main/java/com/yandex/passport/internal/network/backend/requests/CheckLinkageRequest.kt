/*
 * Asks the backend whether a child account is linked, or may be linked, to a parent account, and
 * turns the answer into a CheckLinkageResult. RequestFactory builds the request from Params.
 * ResponseTransformer decodes the response body into either a success Result or an ErrorBody.
 * ResultTransformer maps the success case to a linkage state and turns the failure case into an
 * exception. All three are passed to AbstractBackendRequest, which also receives the dispatchers,
 * the retrying OkHttp use case and the reporter.
 */
package com.yandex.passport.internal.network.backend.requests

import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.ErrorResult
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.NetworkResultSerializer
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.common.network.ResponseBodyReader
import com.yandex.passport.common.network.RequestBuilder
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.CheckLinkageResult
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.AbstractBackendRequest
import com.yandex.passport.internal.network.backend.BackendErrorHandler
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BackendResultTransformer
import com.yandex.passport.internal.network.backend.ResponseParser
import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.network.response.LinkageState
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.ArrayList
import java.util.HashSet

/**
 * The type arguments say that Params goes in, Result or ErrorResult.ErrorBody is decoded from the
 * response, and CheckLinkageResult comes out.
 */
internal class CheckLinkageRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    responseTransformer: ResponseTransformer,
    resultTransformer: ResultTransformer,
    private val requestFactory: RequestFactory,
) : AbstractBackendRequest<CheckLinkageRequest.Params, CheckLinkageRequest.Result, ErrorResult.ErrorBody, CheckLinkageResult>(
    coroutineDispatchers = coroutineDispatchers,
    backendReporter = backendReporter,
    okHttpRequestUseCase = okHttpRequestUseCase,
    responseTransformer = responseTransformer,
    resultTransformer = resultTransformer,
) {
    /**
     * Returns the factory injected through the constructor, so requests are always built by
     * RequestFactory.
     */
    override fun getRequestFactory(): BackendRequestFactory<CheckLinkageRequest.Params> = requestFactory

    /**
     * The parent token authorizes the call, the child token is the account being checked, and the
     * environment selects the base URL through RequestCreator.
     */
    data class Params(
        val parentMasterTokenValue: String,
        val childMasterTokenValue: String,
        val masterClientId: String,
        val environment: Environment,
    )

    /**
     * The SerialName values are the JSON keys. Parcelable is implemented by hand below, so the
     * read and write orders must stay in step.
     */
    @Serializable
    data class Result(
        @SerialName("status") val status: String,
        @SerialName("is_account_bound") val isAccountBound: Boolean,
        @SerialName("is_possible") val isPossible: Boolean,
        @SerialName("offer_delays") val offerDelays: List<Int>,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Fields are written in declaration order, with booleans stored as ints 1 or 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeString(status)
                writeInt(if (isAccountBound) 1 else 0)
                writeInt(if (isPossible) 1 else 0)
                // list size first, then the elements, as createFromParcel reads them
                writeInt(offerDelays.size)
                offerDelays.forEach { writeInt(it) }
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Result> {
                // Reads fields in the same order they were written. A null status makes the !!
                // operator throw. For example, offerDelays [3, 7] arrives as 2, 3, 7: the size 2
                // is read first, then two ints.
                override fun createFromParcel(source: Parcel): Result = Result(
                    status = source.readString()!!,
                    isAccountBound = source.readInt() != 0,
                    isPossible = source.readInt() != 0,
                    offerDelays = List(source.readInt()) { source.readInt() }
                )

                // Required by Parcelable.Creator, which needs an array factory; the slots start as
                // null.
                override fun newArray(size: Int): Array<Result?> = arrayOfNulls(size)
            }
        }
    }

    class ResponseTransformer : ResponseParser<Result, ErrorResult.ErrorBody> {
        @Throws(IOException::class)
        override fun transform(
            response: Response
        ): NetworkResult<Result, ErrorResult.ErrorBody> {
            // The whole body is read into a string before it is decoded.
            val rawBody = ResponseBodyReader.read(response)

            // NetworkResultSerializer combines both serializers, so one JSON decode yields either
            // Success with a Result or Failure with an ErrorBody.
            return jsonFormat.decodeFromString(
                NetworkResultSerializer(
                    serializer<Result>(),
                    serializer<ErrorResult.ErrorBody>()
                ),
                rawBody
            )
        }
    }

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {
        override suspend fun createRequest(params: Params): Request {
            // Starts from the environment's base URL, then adds the path, header and query
            // parameters.
            return RequestBuilder(requestCreator.create(params.environment).url).apply {
                appendPath("/1/does_profile_exist_by_token")
                // The parent master token goes in the header with an "OAuth " prefix, while the
                // child token goes in the "token" parameter.
                builder.header("Ya-Consumer-Authorization", "OAuth ${params.parentMasterTokenValue}")
                addParam("token", params.childMasterTokenValue)
                addParam("client_id", params.masterClientId)
                // The provider is always the literal "ya", whatever the Params contain.
                addParam("provider", "ya")
                // Applies the shared backend parameters to the same builder before build() is
                // called.
                commonBackendQuery.execute(this)
            }.build()
        }
    }

    class ResultTransformer : BackendResultTransformer {
        /**
         * The params argument is not used. The mapping depends only on the decoded network result.
         */
        override fun transform(
            params: Any,
            networkResult: NetworkResult<Any, Any>
        ): CheckLinkageResult {
            @Suppress("UNCHECKED_CAST")
            val result = networkResult as NetworkResult<Result, ErrorResult.ErrorBody>
            return when (result) {
                is NetworkResult.Success -> {
                    val value = result.value
                    // isAccountBound takes priority over isPossible. For example, true/true gives
                    // LINKED, false/true gives ALLOWED and false/false gives DENIED. The status
                    // field is ignored, and offersV1 and capabilities are always empty.
                    CheckLinkageResult(
                        linkageState = if (value.isAccountBound) LinkageState.LINKED
                        else if (value.isPossible) LinkageState.ALLOWED
                        else LinkageState.DENIED,
                        offerDelays = value.offerDelays,
                        offersV1 = ArrayList(),
                        capabilities = HashSet(),
                    )
                }
                is NetworkResult.Failure -> {
                    val errors = result.value.errors
                    // the first backend error is turned into an exception
                    for (error in errors) {
                        BackendErrorHandler.throwBackendError(error)
                    }
                    // This line is reached when the error list is empty, or when throwBackendError
                    // returns without throwing for every error.
                    throw IllegalStateException("Internal error: Can't throw exception for error list $errors")
                }
            }
        }
    }
}
