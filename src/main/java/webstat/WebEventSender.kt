package webstat

import com.yandex.plus.home.webview.bridge.OutMessage

/** Passes the page's own metrics events on. */
interface WebEventSender {
    fun send(event: OutMessage.SendMetricsEvent)
}
