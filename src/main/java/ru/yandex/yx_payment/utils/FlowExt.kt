package ru.yandex.yx_payment.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * If an exception is thrown, onError receives it and the flow completes normally instead of
 * rethrowing.
 */
fun <T> Flow<T>.handleErrors(onError: (Throwable) -> Unit): Flow<T> = flow {
    try {
        collect {
            emit(it)
        }
    } catch (e: Throwable) {
        onError(e)
    }
}
