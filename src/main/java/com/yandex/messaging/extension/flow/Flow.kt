package com.yandex.messaging.extension.flow

import androidx.core.util.Consumer
import disposable.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformWhile

// Closes the previously emitted item before each new one is emitted.
fun <T : Disposable> Flow<T>.autoClosing(): Flow<T> = flow {
    // The last item is never closed here; it stays with the collector once the source completes.
    var previous: T? = null
    this@autoClosing.collect { item ->
        previous?.close()
        // Closing before emit means the collector never holds two open items at once.
        emit(item)
        previous = item
    }
}

/**
 * The returned Job cancels collection, after which the consumer gets no more values.
 */
fun <T : Any?> Flow<T>.launchIn(scope: CoroutineScope, consumer: Consumer<T>): Job =
    onEach {
        consumer.accept(it)
    }.launchIn(scope)

// Runs the action for the first value only and then stops collecting; nothing is emitted.
fun <T : Any?> Flow<T>.onFirst(action: suspend (T) -> Unit): Flow<T> = transformWhile { value ->
    action(value)
    false
}
