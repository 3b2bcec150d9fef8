/*
 * Passes each ILogger call straight to AppMetrica. logEvent and reportEvent report the same event
 * with its params, so here the two behave alike.
 */
package ru.yandex.mobile.gasstations.services.metrica

import io.appmetrica.analytics.AppMetrica
import logging.ILogger

/** The app's logger: events and errors go to AppMetrica. */
class AppLogger : ILogger {

    override fun logEvent(name: String, params: Map<String, Any?>) = AppMetrica.reportEvent(name, params)

    override fun reportEvent(name: String, params: Map<String, Any?>) = AppMetrica.reportEvent(name, params)

    override fun reportError(message: String, throwable: Throwable) = AppMetrica.reportError(message, throwable)
}
