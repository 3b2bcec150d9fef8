package com.yandex.eye.core.metrica

import android.os.Handler
import android.os.Looper
import java.util.LinkedList
import y90.EventReporter

class EyeMetricaReporterProxy : EventReporter {

    /**
     * All delegate calls must be performed only on the main
     * thread to be aligned with [handler]
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Only touched inside blocks posted to the main looper, so this unsynchronized list is never
     * accessed from two threads at once.
     */
    private val pendingCalls = LinkedList<(EventReporter) -> Unit>()

    var delegate: EventReporter? = null
        set(value) {
            field = value
            handler.post { delegate?.let { flushPending(it) } }
        }

    override fun sendEvent(event: String, params: Map<String, Any?>?) {
        dispatch { it.sendEvent(event, params) }
    }

    override fun sendEvent(event: String, value: String) {
        dispatch { it.sendEvent(event, value) }
    }

    override fun sendError(event: String, message: String?, throwable: Throwable?) {
        dispatch { it.sendError(event, message, throwable) }
    }

    override fun sendError(message: String, throwable: Throwable?) {
        dispatch { it.sendError(message, throwable) }
    }

    // Runs the call on the main thread, or queues it while no delegate is set
    private fun dispatch(command: (EventReporter) -> Unit) = handler.post {
        // Read once so the null check and the call see the same delegate.
        val reporter = delegate
        if (reporter != null) {
            flushPending(reporter)
            command.invoke(reporter)
        } else {
            pendingCalls.add(command)
        }
    }

    private fun flushPending(reporter: EventReporter) {
        while (pendingCalls.isNotEmpty()) {
            pendingCalls.poll()?.invoke(reporter)
        }
    }

}
