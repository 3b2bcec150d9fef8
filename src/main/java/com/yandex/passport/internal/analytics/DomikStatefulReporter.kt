package com.yandex.passport.internal.analytics

import com.yandex.passport.internal.report.ReportEvent
import com.yandex.passport.internal.report.reporters.EventReporter

/** Reports what happens on the sign-in screens, each event with the screen it happened on. */
class DomikStatefulReporter(private val eventReporter: EventReporter = EventReporter()) {

    enum class Screen(val value: String) { NONE("none"), SMS_CODE_ENTRY("sms_code_entry") }

    enum class Event(val value: String) {
        SMS_RETRIEVER_TRIGGERED("sms_retriever_triggered"),
        WEBAM_SMS_RECEIVED("webam_sms_received"),
    }

    fun reportScreenEvent(screen: Screen, event: Event) =
        eventReporter.report(ReportEvent("domik.${screen.value}.${event.value}"), emptyList())
}
