/*
 * Small coroutine helpers: a shared flow that buffers emissions without limit, extensions that
 * launch flow collection in a given scope and return its Job for cancellation, and a parallel map
 * over an iterable.
 */
package com.yandex.plus.home.common.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * With no replay and an unbounded extra buffer, emit never suspends while subscribers exist; with
 * no subscribers, emitted values are dropped.
 */
public fun <T> suspendBuffer(): MutableSharedFlow<T> =
    MutableSharedFlow(0, Int.MAX_VALUE, BufferOverflow.SUSPEND)

public fun <T> Flow<T>.collectInScope(scope: CoroutineScope, collector: suspend (T) -> Unit): Job =
    scope.launch {
        collect(collector)
    }

/**
 * collectLatest cancels the running collector block when a newer value arrives.
 */
public fun <T> Flow<T>.collectLatestInScope(scope: CoroutineScope, collector: suspend (T) -> Unit): Job =
    scope.launch {
        collectLatest(collector)
    }

/** Maps every element in its own coroutine of [scope] and waits for all, keeping the order. */
public suspend fun <T, R> Iterable<T>.mapAsync(scope: CoroutineScope, transform: suspend (T) -> R): List<R> =
    map { scope.async { transform(it) } }.awaitAll()
