package com.yandex.passport.internal.interaction

import com.yandex.passport.legacy.lx.CancellableTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

/** Work a screen's model starts; the model hands it its scope when it adds it, so the work ends with the model. */
abstract class Interaction {
    lateinit var scope: CoroutineScope

    /** A background [task] started outside [scope] ends with it too: its result then reaches no one. */
    fun addTask(task: CancellableTask) {
        scope.coroutineContext.job.invokeOnCompletion { task.cancel() }
    }
}
