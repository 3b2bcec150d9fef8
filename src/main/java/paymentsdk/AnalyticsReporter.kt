package paymentsdk

import com.yandex.xplat.common.ParamsMap
import com.yandex.xplat.common.Promise
import com.yandex.xplat.payment.sdk.AnalyticsContext

/** Where the payment SDK's screens send their analytics events. */
fun interface AnalyticsReporter {
    fun report(event: AnalyticsContext.Event)

    fun reportEvent(event: AnalyticsContext.Event) = report(event)

    /** Reports [event] now, and its outcome ("<name>_success" or "<name>_failed" with the error) once [promise] settles. */
    fun <T> trackPromise(event: AnalyticsContext.Event, promise: Promise<T>): Promise<T> = promise.also {
        report(event)
        it.subscribe(
            { report(AnalyticsContext.event(event.name + "_success", event.params)) },
            { e -> report(AnalyticsContext.event(event.name + "_failed", ParamsMap().putOptionalString("error", e.message))) },
        )
    }
}
