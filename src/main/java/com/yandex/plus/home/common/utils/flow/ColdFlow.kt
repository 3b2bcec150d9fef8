package com.yandex.plus.home.common.utils.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Each collection of the returned Flow starts a new collect on this ColdFlow.
 */
public inline fun <T> ColdFlow<T>.asFlow(): Flow<T> {
    return flow { collect(this::emit) }
}
