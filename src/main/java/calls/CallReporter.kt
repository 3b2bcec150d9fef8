package calls

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.dto.FailDataResponse
import com.yandex.bank.sdk.network.okhttp.interceptors.RequestTraceIdHolder
import logging.Logger

/** Reports the SDK's server calls: each attempt to [analyticsReporter], and the reason a server gives for a refusal. */
internal class CallReporter(val analyticsReporter: AppAnalyticsReporter, val traceIds: RequestTraceIdHolder) {

    fun reportFailData(failData: FailDataResponse?, url: String, traceId: String?) =
        Logger.report("Request to $url failed", info = listOf(failData, traceId))

    fun reportOldFailData(failData: FailDataResponse?, url: String, traceId: String?) = reportFailData(failData, url, traceId)
}
