package com.yandex.passport.internal.network.backend

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.common.network.NetworkResult
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.report.reporters.BackendReporter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** The track-style error body: {"status": "error", "errors": [...]}. */
@Serializable
class BackendErrorsResponse(val errors: List<BackendError>)

/**
 * A backend call whose answer is [R] as [responseParser] reads it; an error body throws the
 * first of its errors.
 */
abstract class BaseBackendRequest<P : Any, R : Any>(
    coroutineDispatchers: CoroutineDispatchers,
    backendReporter: BackendReporter,
    okHttpRequestUseCase: RetryingOkHttpUseCase,
    responseParser: ResponseParser<R, BackendErrorsResponse>,
) : AbstractBackendRequest<P, R, BackendErrorsResponse, R>(
    coroutineDispatchers,
    backendReporter,
    okHttpRequestUseCase,
    responseParser,
    BackendResultTransformer { _, result ->
        when (result) {
            is NetworkResult.Success -> result.value
            is NetworkResult.Failure -> (result.value as BackendErrorsResponse).errors.forEach(::throwBackendException)
                .let { throw IllegalStateException("error answer without errors") }
        }
    },
) {
    /** The answer read by [responseSerializer]. */
    constructor(
        coroutineDispatchers: CoroutineDispatchers,
        backendReporter: BackendReporter,
        okHttpRequestUseCase: RetryingOkHttpUseCase,
        responseSerializer: KSerializer<R>,
    ) : this(coroutineDispatchers, backendReporter, okHttpRequestUseCase, BackendResponseSerializer(responseSerializer, BackendErrorsResponse.serializer()))
}
