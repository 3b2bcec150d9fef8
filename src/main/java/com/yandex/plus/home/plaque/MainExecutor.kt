package com.yandex.plus.home.plaque

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Executor that posts every command to the main looper. */
class MainExecutor : Executor {

    /**
     * The Handler is created on the first execute, not at construction.
     */
    val handler = lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * post is asynchronous, so the command runs later even when called on the main thread.
     */
    override fun execute(command: Runnable) {
        handler.value.post(command)
    }
}
