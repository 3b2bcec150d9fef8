/*
 * Forwards metrics events from the web-view bridge to an event reporter. The reporter is requested
 * once, on the first send, and if that request returns null, the null is kept and later events are
 * dropped.
 */
package com.yandex.plus.home.analytics

import com.yandex.plus.home.webview.bridge.OutMessage
import reporting.EventReporter
import webstat.WebEventSender

internal class MetricaWebEventSender internal constructor(
    private val reporterProvider: () -> EventReporter?
) : WebEventSender {

    private val reporter by lazy { reporterProvider.invoke() }

    override fun send(event: OutMessage.SendMetricsEvent) {
        reporter?.reportEvent(event.eventName, event.eventValue)
    }
}
