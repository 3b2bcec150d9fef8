/*
 * Error callback that ignores the YSError it receives and traces "failure" on the observer.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.YSError

internal class TraceFailureCallback(private val tracer: DiehardPollingEventsObserver) : (YSError) -> Unit {
    override fun invoke(error: YSError) {
        tracer.trace("failure")
    }
}
