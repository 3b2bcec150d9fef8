/*
 * Success callback that ignores its value and traces "success" on the observer.
 */
package com.yandex.xplat.payment.sdk

internal class TraceSuccessCallback(private val tracer: DiehardPollingEventsObserver) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        tracer.trace("success")
    }
}
