/*
 * Base for use cases whose subclass flow from buildFlow runs upstream on the given dispatcher
 * through createFlow. Both subscribe variants collect that flow into a Consumer and return a
 * Disposable that cancels the collecting coroutine.
 */
package com.yandex.messaging.domain

import disposable.Disposable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import usecase.UseCase
import usecase.scopes
import androidx.core.util.Consumer

abstract class SimpleFlowUseCase<TParams, TResult>(
    val dispatcher: CoroutineDispatcher
) : UseCase<TParams, TResult> {

    fun subscribe(params: TParams, listener: Consumer<TResult>): Disposable {
        // Collection lasts until the flow completes or fails, or until the Disposable cancels the
        // job.
        val job = scopes().launch {
            createFlow(params).collect(ListenerCollector(listener))
        }
        return Disposable { job.cancel() }
    }

    /**
     * flowOn moves only upstream work to dispatcher, so listener runs in the collecting
     * coroutine's context.
     */
    override fun createFlow(params: TParams): Flow<TResult> =
        buildFlow(params)
            .flowOn(dispatcher)

    abstract fun buildFlow(params: TParams): Flow<TResult>

    // Same as above, but collects within the given scope.
    fun subscribe(params: TParams, scope: CoroutineScope, listener: Consumer<TResult>): Disposable {
        val job = scope.launch {
            createFlow(params).collect(ListenerCollector(listener))
        }
        return Disposable { job.cancel() }
    }
}
