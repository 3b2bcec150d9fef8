package com.yandex.passport.internal.network.backend

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.NetworkResultSerializer
import com.yandex.passport.common.network.ResponseBodyReader
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.network.exception.BackendErrorException
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import okhttp3.Request
import okhttp3.Response

fun interface BackendRequestFactory<P> {
    suspend fun createRequest(params: P): Request
}

/** Reads a response into the backend's answer or its error body. */
fun interface ResponseParser<R, E> {
    fun transform(response: Response): NetworkResult<R, E>
}

/** Turns the answer to a request with the given params into the request's result, or throws. */
fun interface BackendResultTransformer {
    fun transform(params: Any, result: NetworkResult<Any, Any>): Any?
}

/** Reads a JSON body with [resultSerializer], or with [errorSerializer] when it is an error body. */
class BackendResponseSerializer<R, E>(resultSerializer: KSerializer<R>, errorSerializer: KSerializer<E>) : ResponseParser<R, E> {
    private val serializer = NetworkResultSerializer(resultSerializer, errorSerializer)

    override fun transform(response: Response): NetworkResult<R, E> = jsonFormat.decodeFromString(serializer, ResponseBodyReader.read(response))
}

/** Throws the exception that the backend's [error] stands for. */
fun throwBackendException(error: BackendError) {
    throw BackendErrorException(error)
}

object BackendErrorHandler {
    /** The backend refused with [error]: throws it as a [BackendErrorException]. */
    fun handle(error: String): Nothing = throwBackendError(BackendError.from(error))

    fun throwBackendError(error: BackendError): Nothing = throw BackendErrorException(error)
}

/**
 * One call of the sign-in backend: the request made from [P], the answer parsed into [R] or the
 * error body [E], and the result [T] made from either. Failures are reported and returned.
 */
abstract class AbstractBackendRequest<P : Any, R : Any, E : Any, T>(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val backendReporter: BackendReporter,
    private val okHttpRequestUseCase: RetryingOkHttpUseCase,
    private val responseTransformer: ResponseParser<R, E>,
    private val resultTransformer: BackendResultTransformer,
) {
    abstract fun getRequestFactory(): BackendRequestFactory<P>

    open suspend fun execute(params: P): Result<T> = run(params)

    @Suppress("UNCHECKED_CAST")
    open suspend fun run(params: P): Result<T> = withContext(coroutineDispatchers.io) {
        runCatching {
            val request = getRequestFactory().createRequest(params)
            val answer = responseTransformer.transform(okHttpRequestUseCase.execute(request))
            resultTransformer.transform(params, answer as NetworkResult<Any, Any>) as T
        }.onFailure { backendReporter.reportFailure(this@AbstractBackendRequest::class.java.simpleName, it) }
    }
}

/** The params of a request made with an account's master token. */
interface BackendParams {
    val masterToken: MasterToken
}
