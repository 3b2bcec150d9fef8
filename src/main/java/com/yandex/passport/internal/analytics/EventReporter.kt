package com.yandex.passport.internal.analytics

import com.yandex.passport.internal.report.ReportEvent
import com.yandex.passport.internal.ui.EventError
import io.appmetrica.analytics.AppMetrica

/** Hands analytics events with their params to the application's metrics. */
class AnalyticsTracker {
    fun reportEvent(event: ReportEvent, params: Map<String, String>) = AppMetrica.reportEvent(event.name, params)
}

/** The sign-in screens' reporter of analytics events. */
class EventReporter(val analyticsTracker: AnalyticsTracker = AnalyticsTracker()) {

    /** A step of a sign-in screen passed [message]. */
    fun reportMessage(message: String) = analyticsTracker.reportEvent(ReportEvent("domik.message"), mapOf("message" to message))

    /** A sign-in screen met [error]. */
    fun reportError(error: EventError) = analyticsTracker.reportEvent(ReportEvent("domik.error"), mapOf("error" to error.errorCode))
}

/** The analytics events of the sign-in screens. */
object AnalyticsEvents {
    /** A master token was asked for with a web session's cookie. */
    val tokenByCookie = ReportEvent("token.by_cookie")

    object NativeToBrowser {
        val CHECKBOX_SHOWN = ReportEvent("native_to_browser.checkbox_shown")
    }
}
