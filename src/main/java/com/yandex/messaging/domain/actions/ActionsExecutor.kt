/*
 * Runs Actions in a scope and checks each new one against every action still running. A conflict
 * cancels the new action. Otherwise afterPrevious is called with each running action, and perform
 * then runs in a child job. The result or error of perform completes a deferred that execute
 * awaits.
 */
package com.yandex.messaging.domain.actions

import action.Action
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ActionsExecutor(
    val scope: CoroutineScope
) {

    /**
     * Running jobs mapped to their actions, in insertion order; an entry is removed in finally
     * once its job ends.
     */
    val jobs = LinkedHashMap<Job, Action<*>>()

    suspend fun <R> execute(action: Action<R>): R {
        val deferred = CompletableDeferred<R>()
        // An inactive scope fails fast with CancellationException instead of launching.
        if (!scope.isActive) {
            deferred.completeExceptionally(CancellationException())
            return deferred.await()
        }
        scope.launch {
            var job: Job? = null
            try {
                // A conflicting running action cancels the new one; others are passed to it.
                for ((otherJob, other) in jobs) {
                    if (action.conflictsWith(other)) {
                        deferred.completeExceptionally(CancellationException())
                        return@launch
                    }
                    action.afterPrevious(other)
                }
                job = launch {
                    try {
                        deferred.complete(action.perform())
                    } catch (ce: CancellationException) {
                        deferred.completeExceptionally(ce)
                    } catch (t: Throwable) {
                        deferred.completeExceptionally(t)
                    }
                }
                jobs[job] = action
                job.join()
            } finally {
                job?.let { jobs.remove(it) }
            }
        }
        return deferred.await()
    }
}
