package com.yandex.messaging.analytics.msgsent

import android.os.SystemClock

/** Times each outgoing message from when it is stored until the server's answer or its copy comes back. */
class SendMessageTimeProfiler {
    val registry = Registry()

    /** One message's timing: its payload id and when it was stored. */
    class Measurement(val payloadId: String, val startedAt: Long) {
        fun elapsed() = SystemClock.elapsedRealtime() - startedAt
    }

    /** The timings still running, by the message's internal id. */
    class Registry {
        val measurements = HashMap<Long, Measurement>()
    }

    fun startMeasurement(payloadId: String, internalId: Long) {
        registry.measurements[internalId] = Measurement(payloadId, SystemClock.elapsedRealtime())
    }
}
