/*
 * Runs invocation on the operation executor inside a CardStateInteractorImpl and exposes its Task
 * as a promise settled on the results executor.
 */
package com.yandex.xplat.common

fun <T> asyncify(operationExecutor: TaskExecutor.OperationExecutor, resultsExecutor: TaskExecutor.ResultsExecutor,  invocation: () -> Task<T>): Promise<T> {
    val buildResult: ((Task<T>) -> Unit) -> Unit = { resolver: (Task<T>) -> Unit ->
        operationExecutor.submit(CardStateInteractorImpl(resolver, invocation))
    }
    return buildResult.toPromise(resultsExecutor.executor)
}
