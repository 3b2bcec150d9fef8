/*
 * Writes one log line under a fixed tag for each lifecycle callback of whatever owner it observes.
 * Each line is the owner's simple class name followed by the callback name, such as
 * "<ClassName>.onStart".
 */
package com.yandex.plus.pay.ui.core.internal.log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger

/**
 * Callbacks arrive in lifecycle order, not declaration order, so the log reads onCreate, onStart,
 * onResume and then onPause, onStop, onDestroy.
 */
internal class LogLifecycleObserver(
    private val tag: LogTag,
    private val logger: Logger,
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        logger.log(tag, "${owner::class.java.simpleName}.onCreate")
    }

    override fun onPause(owner: LifecycleOwner) {
        logger.log(tag, "${owner::class.java.simpleName}.onPause")
    }

    override fun onStop(owner: LifecycleOwner) {
        logger.log(tag, "${owner::class.java.simpleName}.onStop")
    }

    override fun onResume(owner: LifecycleOwner) {
        logger.log(tag, "${owner::class.java.simpleName}.onResume")
    }

    override fun onStart(owner: LifecycleOwner) {
        logger.log(tag, "${owner::class.java.simpleName}.onStart")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        logger.log(tag, "${owner::class.java.simpleName}.onDestroy")
    }
}
