/*
 * Writes one log line for each lifecycle event of any owner it observes, under the tag given at
 * construction. Each line is the owner's simple class name, a dot and the event name, so a resumed
 * owner of class MainActivity yields "MainActivity.onResume".
 */
package com.yandex.plus.pay.ui.common.api.log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger

/**
 * Callbacks arrive only after the observer is added to an owner's lifecycle.
 */
internal class LogLifecycleObserver(
    private val logTag: LogTag,
    private val logger: Logger,
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        logger.log(logTag, "${owner.javaClass.simpleName}.onCreate")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        logger.log(logTag, "${owner.javaClass.simpleName}.onDestroy")
    }

    override fun onPause(owner: LifecycleOwner) {
        logger.log(logTag, "${owner.javaClass.simpleName}.onPause")
    }

    override fun onResume(owner: LifecycleOwner) {
        logger.log(logTag, "${owner.javaClass.simpleName}.onResume")
    }

    override fun onStart(owner: LifecycleOwner) {
        logger.log(logTag, "${owner.javaClass.simpleName}.onStart")
    }

    override fun onStop(owner: LifecycleOwner) {
        logger.log(logTag, "${owner.javaClass.simpleName}.onStop")
    }
}
