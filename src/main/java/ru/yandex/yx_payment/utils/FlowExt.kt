package ru.yandex.yx_payment.utils

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * If the upstream flow throws, onError receives the exception and the flow completes normally
 * instead of rethrowing.
 */
fun <T> Flow<T>.handleErrors(onError: (Throwable) -> Unit): Flow<T> = flow {
    var downstreamError: Throwable? = null
    try {
        collect {
            try {
                emit(it)
            } catch (e: Throwable) {
                downstreamError = e
                throw e
            }
        }
    } catch (e: Throwable) {
        if (e === downstreamError || e is CancellationException) throw e
        onError(e)
    }
}
