package amountanalytics

import com.yandex.bank.sdk.di.SdkComponent

/** The amount step's events: its limits loaded or not, the time until then, and each new state shown. */
internal class AmountAnalyticsInteractor(val analytics: SdkComponent.Analytics) {

    var lastState: Any? = null
    val screenParams: Map<String, Any?> = emptyMap()
    val durationTracker = DurationTracker()

    fun logLimitsLoadingResult(isSuccess: Boolean, error: String?) =
        analytics.reporter.reportEvent("transfer.amount_available.loaded", mapOf("success" to isSuccess, "error" to error))

    fun trackState(state: Any, params: Map<String, Any?>) =
        analytics.reporter.reportEvent("transfer.amount.state", params + ("state" to state.javaClass.simpleName))

    inner class DurationTracker {
        private val startedAt = System.currentTimeMillis()

        fun track() = analytics.reporter.reportEvent("transfer.amount.shown", mapOf("duration_ms" to System.currentTimeMillis() - startedAt))
    }
}
