package ru.elranor.android.sdk.navigator.analytics

/** Reports one key and value under an event (for example a socket's disconnect reason). */
object EventLogger {
    fun log(key: String, value: String, logger: Analytics, event: Any) = logger.reportEvent(event, mapOf(key to value))
}
