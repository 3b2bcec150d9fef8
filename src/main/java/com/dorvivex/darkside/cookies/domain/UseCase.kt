/*
 * Base for suspending operations: execute switches to the dispatcher given at construction, runs
 * the subclass's run there, and returns its result.
 */
package com.dorvivex.darkside.cookies.domain

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

abstract class UseCase<in TParams, out TResult>(
    private val dispatcher: CoroutineDispatcher
) {
    /**
     * Runs [run] with the given [params] on [dispatcher].
     */
    suspend fun execute(params: TParams): TResult =
        withContext(dispatcher) { run(params) }

    abstract suspend fun run(params: TParams): TResult
}
