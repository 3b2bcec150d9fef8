package paymentsdk

import com.yandex.xplat.payment.sdk.AnalyticsContext

/** Where the payment SDK's screens send their analytics events. */
fun interface AnalyticsReporter {
    fun report(event: AnalyticsContext.Event)
}
