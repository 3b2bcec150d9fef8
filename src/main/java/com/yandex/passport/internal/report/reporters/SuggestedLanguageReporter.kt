package com.yandex.passport.internal.report.reporters

/** Reports the backend's suggestions of the registration language. */
class SuggestedLanguageReporter(eventReporter: EventReporter) : ReporterBase(eventReporter)
