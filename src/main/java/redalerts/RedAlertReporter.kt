package redalerts

import reporting.EventReporter

/** Reports the red alerts that the host shows and the user taps. */
class RedAlertReporter(private val eventReporter: () -> EventReporter)
