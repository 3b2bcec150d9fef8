package com.yandex.messaging.domain

import disposable.Disposable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** One step of the messenger's logic, run on its own dispatcher whoever calls it. */
abstract class SuspendUseCase<TParams, TResult>(private val dispatcher: CoroutineDispatcher) {

    protected abstract suspend fun run(params: TParams): TResult

    suspend fun execute(params: TParams): TResult = withContext(dispatcher) { run(params) }

    /** Runs the step and hands its result to [callback] on the main thread, unless it fails or is closed first. */
    fun perform(params: TParams, callback: (TResult) -> Unit): Disposable {
        val scope = MainScope()
        scope.launch { runCatching { execute(params) }.onSuccess(callback) }
        return Disposable { scope.cancel() }
    }
}
