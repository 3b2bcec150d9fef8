/*
 * Uploads a new avatar for the account behind a master token. The nested factory builds a
 * multipart POST that carries the image bytes and an OAuth header. The BaseBackendRequest base
 * sends it through the retrying OkHttp use case and decodes the status and avatar URL into Result.
 * Params overrides equality because it holds a byte array.
 */
package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.PostRequestBuilder
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.common.url.CommonUrl
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.BackendRequestFactory
import com.yandex.passport.internal.network.backend.BaseBackendRequest
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class UpdateAvatarRequest(
    coroutineDispatchers: CoroutineDispatchers,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    backendReporter: BackendReporter,
    private val requestFactory: RequestFactory,
) : BaseBackendRequest<UpdateAvatarRequest.Params, UpdateAvatarRequest.Result>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    Result.serializer(),
) {
    /**
     * Gives the base class the injected factory used to build each upload request.
     */
    override fun backendRequestFactory() = requestFactory

    data class Params(
        val environment: Environment,
        val masterTokenValue: String,
        val avatarBody: ByteArray,
    ) {
        // Only the token and the body take part in equality; the environment does not.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Params

            if (masterTokenValue != other.masterTokenValue) return false
            // contentEquals compares the bytes themselves, whereas the array's own equals compares
            // references, so two separate copies of the same image would differ.
            if (!avatarBody.contentEquals(other.avatarBody)) return false

            return true
        }

        /**
         * This uses the same two fields as equals, so Params that are equal also hash alike
         * whatever their environment: hash = 31 * token hash + content hash of the bytes.
         */
        override fun hashCode(): Int {
            var result = masterTokenValue.hashCode()
            result = 31 * result + avatarBody.contentHashCode()
            return result
        }
    }

    @Serializable
    data class Result(
        val status: String,
        @SerialName("avatar_url")
        val avatarUrl: CommonUrl,
    )

    class RequestFactory(
        private val requestCreator: RequestCreator,
        private val commonBackendQuery: CommonBackendQuery,
    ) : BackendRequestFactory<Params> {

        override suspend fun createRequest(params: Params): Request {
            val request = PostRequestBuilder(requestCreator.baseUrl(params.environment).value).apply {
                addPath("/2/change_avatar/")
                // The master token is sent in the consumer authorization header as "OAuth "
                // followed by the token.
                headers["Ya-Consumer-Authorization"] = "OAuth ${params.masterTokenValue}"
                param("default", "true")
                // The image goes in a form part named file with the file name avatar.jpg, and it
                // is always labelled image/jpeg whatever bytes avatarBody holds.
                multipartBuilder.addFormDataPart(
                    "file",
                    "avatar.jpg",
                    params.avatarBody.toRequestBody("image/jpeg".toMediaType())
                )
            }
            // Shared backend parameters are applied to the builder before build(), so they are
            // part of the returned request.
            commonBackendQuery.process(request)
            return request.build()
        }
    }
}
