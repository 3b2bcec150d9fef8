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

    private companion object {
        val executor = Executors.newCachedThreadPool()
    }
}

/** Work to run off the main thread, as an interaction performs it. */
object Task {
    fun <T> executeAsync(work: Callable<T>) = TaskBuilder(work)
}
