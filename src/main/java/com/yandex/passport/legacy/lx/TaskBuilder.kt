package com.yandex.passport.legacy.lx

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** A started background task; once cancelled, its result reaches no one. */
class CancellableTask internal constructor() {
    @Volatile
    var isCancelled = false
        private set

    fun cancel() {
        isCancelled = true
    }
}

/** Runs [work] off the main thread and hands its result or failure to the main thread. */
class TaskBuilder<T>(private val work: Callable<T>) {

    fun subscribe(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit): CancellableTask {
        val task = CancellableTask()
        val main = Handler(Looper.getMainLooper())
        executor.execute {
            val result = runCatching { work.call() }
            main.post {
                if (!task.isCancelled) result.fold(onSuccess, onError)
            }
        }
        return task
    }

    fun execute(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) = subscribe(onSuccess, onError)

    private companion object {
        val executor = Executors.newCachedThreadPool()
    }
}

/** Work to run off the main thread, as an interaction performs it. */
object Task {
    fun interface Callable<T> : java.util.concurrent.Callable<T>

    fun <T> executeAsync(work: java.util.concurrent.Callable<T>) = TaskBuilder(work)
}
