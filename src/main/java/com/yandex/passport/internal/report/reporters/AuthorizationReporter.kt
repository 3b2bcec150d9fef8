package com.yandex.passport.internal.report.reporters

/** Reports the steps of signing in. */
class AuthorizationReporter(eventReporter: EventReporter) : ReporterBase(eventReporter)
