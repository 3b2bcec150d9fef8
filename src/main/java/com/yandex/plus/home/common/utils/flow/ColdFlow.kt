package com.yandex.plus.home.common.utils.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Each collection of the returned Flow starts a new collect on this ColdFlow.
 */
public inline fun <T> ColdFlow<T>.asFlow(): Flow<T> {
    return flow { collect(this::emit) }
}

/**
 * Holds the values sent before anyone collects, and hands them out in order; collection ends when
 * the flow is closed.
 */
public class ColdFlow<T> {
    private val channel = kotlinx.coroutines.channels.Channel<T>(kotlinx.coroutines.channels.Channel.UNLIMITED)

    public fun tryEmit(value: T): Boolean = channel.trySend(value).isSuccess

    public fun close() {
        channel.close()
    }

    public suspend fun collect(collector: suspend (T) -> Unit) {
        for (value in channel) collector(value)
    }
}
