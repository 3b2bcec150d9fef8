package ru.elranor.utils.extensions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Re-emits each upstream value; any Throwable thrown during collection goes to onError and the
 * returned flow then completes normally.
 */
fun <T> Flow<T>.handleErrors(onError: (Throwable) -> Unit = {}): Flow<T> =
    flow {
        try {
            collect(
                ErrorHandlingCollector(collector = this)
            )
        } catch (e: Throwable) {
            onError(e)
        }
    }
